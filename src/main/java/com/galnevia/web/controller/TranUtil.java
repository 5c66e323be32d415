/*
 * Builds a CommandRequest from request data, a service name, a command id, the caller's UserInfo
 * and eight integer context ids held on this helper. It then passes the request through
 * TranService's preCondition, doProcess and postCondition in that order and returns the resulting
 * CommandResponse. The context ids start at 0 and are changed through the setters, so one instance
 * puts the same ids into every request it builds until they are set again. Both doProcess
 * overloads catch failures from the service chain and return a response marked failed, with the
 * exception message as its return message, instead of rethrowing.
 */
package com.galnevia.web.controller;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;

/**
 * <p>Description:工具类</p>
 */
public class TranUtil
{

    /**
     * One logger per instance, named after this class; it records service failures and, in the
     * ActionForm variant, the command and service names at debug level.
     */
    private ILogger log = LoggerManager.getInstance()
            .create(TranUtil.class.getName());
    //项目 
    private int projectId = 0;
    //部门
    private int departmentId = 0;
    //合同 
    private int contractId = 0;
    //任务类型
    private int taskId = 0;
    //人力 
    private int resTeamId = 0;
    //阶段
    private int phaseId = 0;
    //周期对象id
    private int objectId = 0;
    //wbs中的关键字
    private int workItemID = 0;

    /**
     * CommandResponse doProcess
     * 以Map作为请求数据（null与HashMap原样传递，其他Map复制为HashMap）
     * @throws CommandException
     */
    public CommandResponse doProcess(Map data, String serviceName,
            String command, UserInfo userInfo) throws CommandException
    {
        // The command argument becomes the request's sid and serviceName becomes its action name,
        // so swapping the two arguments changes which service handles the call.
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.setSid(command);
        // A null map stays null and a HashMap is passed on as the same object, so changes the
        // service makes to it are visible to the caller; any other Map, such as a TreeMap, is
        // first copied into a new HashMap.
        commandRequest.setData(data == null || data instanceof HashMap ? (HashMap) data : new HashMap(data));
        commandRequest.setActionName(serviceName);
        commandRequest.setUserInfo(userInfo);
        // Each context id is read from this helper's fields at call time, so a setter must run
        // before doProcess for its value to reach the request.
        commandRequest.setProjectId(projectId);
        commandRequest.setDepartmentId(departmentId);
        commandRequest.setContractId(contractId);
        commandRequest.setTaskId(taskId);
        commandRequest.setResTeamId(resTeamId);
        commandRequest.setPhaseId(phaseId);
        commandRequest.setObjectId(objectId);
        commandRequest.setWorkItemID(workItemID);
        // Created before the try so that the catch blocks have a response to mark failed when the
        // chain throws before a response comes back.
        CommandResponse commandResponse = new CommandResponse();

        //呈现前置处理--执行呈现前置处理，如果出现异常报错，且前置，后置调用不支持数据追加
        try
        {
        	TranService tranService = new TranService();
        	// The request returned by preCondition replaces the one built above, and that returned
        	// request is what doProcess receives.
        	commandRequest = (CommandRequest) tranService.preCondition(commandRequest);
            commandResponse = new TranService().doProcess(commandRequest);
            // The caller gets whatever postCondition returns, not the response from doProcess
            // directly.
            commandResponse = tranService.postCondition(commandResponse);
        }
        catch (CommandException e)
        {
            log.error("调用TranService出现错误:" + e.getMessage());
            // The message is put into the response, so a service failure reaches the caller as a
            // failed response rather than as a thrown CommandException, even though the method
            // declares one.
            commandResponse.setRetMsg(
                    " <p>        " + e.getMessage());
            commandResponse.setFailFlag(true);

        }
        catch (Exception e)
        {
            // Other exceptions are logged with their stack trace, while the CommandException
            // branch above logs only the message.
            log.error("调用TranService错误", e);
            commandResponse.setRetMsg(
                    " <p>          " + e.getMessage());
            commandResponse.setFailFlag(true);
        }
        return commandResponse;
    }

    /**
     * CommandResponse doProcess
     * 以ActionForm作为请求数据，放入key为formbean的HashMap中
     * @throws CommandException
     */
    public CommandResponse doProcess(ActionForm formBean, String serviceName,
            String command, UserInfo userInfo)  throws CommandException
    {
        CommandRequest commandRequest = new CommandRequest();
        log.debug("请求类名称:" + command + " ||| 请求动作名称:" + serviceName);
        commandRequest.setSid(command);
        //构造hashmap
        HashMap map = new HashMap();
        // The form bean is wrapped under the key formbean, so a service reading this request must
        // fetch it by that key.
        map.put("formbean", formBean);
        commandRequest.setData(map);
        commandRequest.setActionName(serviceName);
        commandRequest.setUserInfo(userInfo);
        commandRequest.setProjectId(projectId);
        commandRequest.setDepartmentId(departmentId);
        commandRequest.setContractId(contractId);
        commandRequest.setTaskId(taskId);
        commandRequest.setResTeamId(resTeamId);
        // As in the HashMap variant, phaseId and workItemID are set here, so the request
        // carries this helper's values for them.
        commandRequest.setPhaseId(phaseId);
        commandRequest.setObjectId(objectId);
        commandRequest.setWorkItemID(workItemID);
        CommandResponse commandResponse = new CommandResponse();

        //呈现前置处理--执行呈现前置处理，如果出现异常报错，且前置，后置调用不支持数据追加
        try
        {
        	TranService tranService = new TranService();
        	commandRequest = (CommandRequest) tranService.preCondition(commandRequest);
            commandResponse = new TranService().doProcess(commandRequest);
            commandResponse = tranService.postCondition(commandResponse);

        }
        catch (CommandException e)
        {
            log.error("调用TranService错误", e);
            // Here the CommandException is logged with its stack trace, and the message is
            // prefixed with a newline and a tab instead of the paragraph tag used by the Map
            // variant.
            commandResponse.setRetMsg(" \n\t        " + e.getMessage());
            commandResponse.setFailFlag(true);
        }
        catch (Exception e)
        {
            log.error("调用出现的未知错误", e);
            // Unexpected exceptions get a fixed prefix before their message, which keeps them
            // apart from CommandException failures in the returned text.
            commandResponse.setRetMsg("未知的错误信息:" + e.getMessage());
            commandResponse.setFailFlag(true);
        }
        return commandResponse;
    }

    /**
     * The accessors do no checks, so a zero or negative id is copied into the request exactly as
     * set.
     */
    public int getProjectId()
    {
        return projectId;
    }


    public int getContractId()
    {
        return contractId;
    }


    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public int getDepartmentId()
    {
        return departmentId;
    }

    public void setDepartmentId(int departmentId)
    {
        this.departmentId = departmentId;
    }

    public void setProjectId(int projectId)
    {
        this.projectId = projectId;
    }

    public int getResTeamId()
    {
        return resTeamId;
    }

    public void setResTeamId(int resTeamId)
    {
        this.resTeamId = resTeamId;
    }

    public int getTaskId()
    {
        return taskId;
    }

    public void setTaskId(int taskId)
    {
        this.taskId = taskId;

    }

    public int getPhaseId()
    {
        return phaseId;
    }

    public void setPhaseId(int phaseId)
    {
        this.phaseId = phaseId;
    }

    public int getObjectId()
    {
        return objectId;
    }

    public void setObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    public int getWorkItemID()
    {
        return workItemID;
    }

    public void setWorkItemID(int workItemID)
    {
        this.workItemID = workItemID;
    }

}
