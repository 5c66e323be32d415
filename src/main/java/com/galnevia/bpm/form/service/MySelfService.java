/*
 * Serves two lookups for a running flow step: the user list of the step and its tool buttons.
 * service reads the flow, step and object IDs as strings, converts each with Integer.valueOf, and
 * passes them with the current user's ID to a new AbstractMySelfService. For getStepUserList only
 * the "jarr" entry of the result is returned; for getBtn the whole result goes under "list". Any
 * exception, including NumberFormatException from a missing or non-numeric ID, becomes a fail
 * response with its message.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.AbstractMySelfService;
import com.galnevia.bpm.form.dao.CfgFormDao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

/**
 *获取步骤用户和按钮Ajax
 */
public class MySelfService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(MySelfService.class.getName());
    
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String cmd = request.getActionName();
        UserInfo userInfo = request.getUserInfo();
        HashMap param = request.getData();
        
        HashMap retData = new HashMap();
        try{
            CfgFormDao cfgFormDao = new CfgFormDao(dbm);
            String formid = (String)param.get("formid");//表单ID
            String flowexpid = (String)param.get("flowexpid");//流程实例ID
            String flowid = (String)param.get("flowid");//流程ID
            String stepid = (String)param.get("stepid");//步骤ID
            String stepexpid = (String)param.get("stepexpid");//步骤实例ID
            String objectid = (String)param.get("objectid");//操作对象ID
            String objecttype = (String)param.get("objecttype");//操作对象类型
            
            if ("getStepUserList".equals(cmd)) {
                // Only the "jarr" value of the returned map goes into the response.
                retData.put("jarr", 
	                new AbstractMySelfService().getStepUserList(dbm, userInfo.getUserID(), Integer.valueOf(flowid), Integer.valueOf(flowexpid), Integer.valueOf(stepid), Integer.valueOf(stepexpid), Integer.valueOf(objectid), Integer.valueOf(objecttype)).get("jarr"));
                response.setData(retData);
            } else if ("getBtn".equals(cmd)) {
                retData.put("list", 
	                new AbstractMySelfService().getToolsListAjax(dbm, userInfo.getUserID(), Integer.valueOf(flowid),Integer.valueOf(flowexpid), Integer.valueOf(stepid), Integer.valueOf(stepexpid), Integer.valueOf(objectid), Integer.valueOf(objecttype)));
                response.setData(retData);
            } else {               
                // An unknown name is caught by the block below like any other failure.
                throw new CommandException(cmd + "命令不存在");
            }
        } catch (Exception e){
            log.error("[message]:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg(e.getMessage());
        } 
        return response;
    }
    

}
