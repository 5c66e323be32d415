/*
 * Supplies preview data for a form: either its configuration list with its form info, or the
 * buttons shown in the preview. formid and flowid are read before the try, so a null data map
 * throws out of service instead of becoming a fail response. Any exception inside the try is
 * logged and returned as a failure with its message.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.CfgFormDao;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.dao.StepRelationFormDao;
import com.galnevia.bpm.form.vo.FormInfo;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 *预览表单
 */
public class PreviewFormService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(PreviewFormService.class.getName());
    
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String cmd = request.getActionName();
        UserInfo userInfo = request.getUserInfo();
        HashMap param = request.getData();
        HashMap retData = new HashMap();
        String formid = (String)param.get("formid");
        String flowid = (String)param.get("flowid");
        try{
            if ("getPreviewForm".equals(cmd)){
                CfgFormDao cfgFormDao = new CfgFormDao(dbm);
                // The configuration list is fetched for the current user and returned under
                // "workItemlist".
                List list = cfgFormDao.getConfigList(flowid, formid, userInfo.getUserID());
                StepRelationFormDao stepRelationFormDao = new StepRelationFormDao(dbm);
                // parseInt needs numeric IDs; a missing or non-numeric value throws
                // NumberFormatException, which is reported as a failure.
                FormInfo formInfo = stepRelationFormDao.getFormInfo(Integer.parseInt(flowid), Integer.parseInt(formid), userInfo.getUserID());
                retData.put("workItemlist", list);
                retData.put("formInfo", formInfo);
                response.setData(retData);
            } else if("getButtonsListPreview".equals(cmd)){
                FromToolsConfigDao dao = new FromToolsConfigDao(dbm);
                // Preview buttons for the flow and form are returned under "list".
                retData.put("list", dao.getButtonsListPreview(flowid, formid));
                response.setData(retData);
            }else {               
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
