/*
 * Runs a command according to the INVOKEMETHOD configuration parameter, which is read from
 * Environment on every call. preCondition and postCondition hand their argument back unchanged.
 * Only the value "JavaBean" executes anything, through NoEJBServiceBean; "LocalEJB", "RemoteEJB"
 * and any other value return a null response.
 */
package com.galnevia.web.controller;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.deployservice.NoEJBServiceBean;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;

/**
 * <p>Title:处理器</p>
 *根据配置参数INVOKEMETHOD来确定调用方式
 */
public class TranService
{

    public static ILogger log = LoggerManager.getInstance()
            .create(TranService.class.getName());

    /**
     * @param command Command
     * @return Command
     */
    public Command preCondition(Command command)
    {
        // TranUtil casts the result back to CommandRequest, which holds because the argument is
        // returned as is.
        return command;
    }

    /**
     * @param command Command
     * @return CommandResponse
     */
    public CommandResponse doProcess(Command command) throws CommandException
    {
        CommandResponse response = null;
        String invokeType = "";
        try
        {
            invokeType = Environment.getInstance()
                    .getParameter("INVOKEMETHOD").getValue();

            // A null value aborts; an unrecognised non-null value passes this check and then
            // matches no branch below, so null is returned.
            if (invokeType == null)
            {
                log.error("远程调用invokemethod没有对应的调用");
                throw new CommandException("invokemethod没有正确配置");
            }

        }
        catch (SystemConfigException e)
        {
            log.error("远程调用出现错误", e);
            throw new CommandException(e.getMessage());
        }

        try
        {
            if (invokeType.equals("LocalEJB"))
            {
                // 本地EJB方式不做处理，返回null
            }
            else if (invokeType.equals("JavaBean"))
            {
                // The only branch that produces a response.
                response = new NoEJBServiceBean().execute(command);
            }
            else if (invokeType.equals("RemoteEJB"))
            {
                log.debug("实现ejb远程调用");
            }
        }
        catch (CommandException e)
        {
            log.error("远程调用错误", e);
            // Only the message is carried into the new exception, so the original stack trace
            // survives only in the log.
            throw new CommandException(e.getMessage());
        }

        return response;
    }

    /**
     * @param command Command
     * @return CommandResponse
     */
    public CommandResponse postCondition(Command command)
    {
        // The argument must be a CommandResponse or null, or the cast throws ClassCastException; a
        // null from doProcess passes through as null.
        return (CommandResponse) command;
    }
}
