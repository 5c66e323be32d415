/*
 * Runs a Command through a fresh ServiceManager and turns its ServiceManagerException into a
 * CommandException.
 */
package com.galnevia.business.deployservice;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.business.service.ServiceManagerException;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;

public class NoEJBServiceBean
{

    private ILogger log = LoggerManager.getInstance().create(NoEJBServiceBean.class.getName());
    
    
    /**
     * 执行命令
     */
    public CommandResponse execute(Command command) throws CommandException{
        ServiceManager srv = new ServiceManager();
        try
        {
            return srv.execute(command);
        } catch(ServiceManagerException e)
        {
            // The full exception is logged here because only its message is passed on in the
            // CommandException; the cause itself is not chained.
            log.error("调用ServiceManager错误",e);
            throw new CommandException(e.getMessage());
        }
    }
}
