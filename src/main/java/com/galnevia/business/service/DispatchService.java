/*
 * Routes a command request to a public method on the runtime class whose name equals the request's
 * action name and which takes a Map and a CommandRequest, passing the request data and the request
 * itself. Before the call, actions registered through addAction are checked against the current
 * display flag. Exceptions from lookup, the access check or the action are caught, logged and
 * turned into a failed response carrying the exception message.
 */
package com.galnevia.business.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatcher 的基类 Service是无状态的,如果有状态就会出现问题。
 * 如果用有状态的，则应该为Prototype.
 *  
 */

public class DispatchService extends AbstractService {
    //日志对象
    protected ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    //需要进行权限判断的动作集合
    private Map actionAccessMap = new HashMap();

    /**
     * @function 函数功能描述:业务分发器,将请求分发到不同的Action
     * @return CommandResponse
     */
    public CommandResponse service(Command po) throws CommandException {
        CommandResponse response = new CommandResponse();
        CommandRequest req = (CommandRequest) po;
        String actionName = req.getActionName();

        try {
            try {
                //获得要执行的动作对象
                Method method = this.getClass().getMethod(actionName, new Class[] { Map.class , CommandRequest.class});

                //该方法不存在
                if (method == null) {
                    throw new CommandException("“" + actionName
                                               + "”命令不存在！");
                }
				
                //进行权限检查
                Integer requiredFlag = (Integer) actionAccessMap.get(actionName);
                // Only actions registered with addAction are checked; any other resolvable action
                // runs with no access check.
                if (requiredFlag != null) {
                    // Required level 3 with display flag 2 throws here, and the outer catch turns
                    // that into a failed response.
                    checkAccess(requiredFlag.intValue(), this.getDisplayFlag());
                }
                //执行调用动作方法
                response.setData((HashMap) method.invoke(this,
                                                         new Object[] { req.getData(),req}));

            } catch (SecurityException e) {
                throw new CommandException("“" + actionName + "”命令无法访问！");
            } catch (NoSuchMethodException e) {
                throw new CommandException("“" + actionName
                                           + "”命令不存在！");
            } catch (IllegalArgumentException e) {
                throw new CommandException("“" + actionName + "”参数有误！");
            } catch (IllegalAccessException e) {
                throw new CommandException("“" + actionName + "”命令无法访问！");
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The action's own exception is unwrapped so the caller sees its message instead
                // of the reflection wrapper's.
                Throwable target = e.getTargetException();
                if (target instanceof Exception) {
                    throw (Exception) target;
                }
                // Throwables that are not Exceptions, such as Errors, are wrapped with the
                // original as cause so the outer catch can still handle them.
                CommandException ce = new CommandException(target.getMessage());
                ce.initCause(target);
                throw ce;
            }
        } catch (Exception e) {
        	// Failures are reported through the response rather than thrown, so callers must read
        	// the fail flag.
        	e.printStackTrace();
            logError(actionName, e);
            response.setFailFlag(true);
            response.setRetMsg(e.getMessage());
        }

        return response;
    }

    /**
     * Default action: a request whose action name is "action" resolves here and gets an empty map.
     */
    public HashMap action(Map po, CommandRequest req) throws CommandException  {
        return new HashMap();
    }

    /**
     * 为特定动作增加访问权限
     * @param action		动作名
     * @param accessFlag	用户级别
     */
    protected void addAction(String action, int accessFlag) {
        // Registering the same action again replaces its earlier level.
        actionAccessMap.put(action, new Integer(accessFlag));
    }

    /**
     * 进行权限判断
     * @param requiredFlag	该动作需要的权限等级
     * @param currentFlag	用户拥有的权限等级
     * @throws CommandException
     */
    private void checkAccess(int requiredFlag, int currentFlag) throws CommandException {
        // Equal levels pass; only a lower current level is refused.
        if (currentFlag < requiredFlag) {
            throw new CommandException("您没有权限访问该方法！");
        }
    }

    /**
     * 将一些常用的异常类型转为CommandException
     * @param e
     * @return CommandException
     */
    protected CommandException convertException(Exception e) throws CommandException {
        // Keeps the original message and sets it as cause, and returns the result instead of
        // throwing it.
        CommandException ce = new CommandException(e.getMessage());
        ce.initCause(e);
        return ce;
    }

    /**
     * 记录错误的函数
     * @param action
     * @param e
     */
    protected void logError(String action, Exception e) {
        // The exception is passed along so the log keeps its stack trace.
        log.error("Error accur while processing action " + action
                  + "! Message is: " + e.getMessage() + ".", e);
    }
}
