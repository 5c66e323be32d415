/*
 * Works out which workflow a new task form of a given type should run and where its start form
 * lives, and loads an existing task form with its files. The service chooses its work by the
 * request's action name. "/flow/createTaskFormAction" turns the "tscode" value into a type ID,
 * picks one active, undeleted flow for that object type from cfg_workflow, and asks
 * CustomFlowStepFunction for the start-form URL. "getTsInfo" reads the record and file list for
 * "tsID". An empty or unknown action name, or any exception, gives a failed response with a
 * message.
 */
package com.galnevia.workflow.system.taskform;

import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.VPTasks;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;

import java.util.HashMap;

/**
 * 新建流程任务单服务
 */
public class CreateTaskFormService extends AbstractService{

    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        LoggerManager.getInstance().create(CreateTaskFormService.class.getName());

        String actionName = request.getActionName();
        HashMap map = request.getData();

        // An empty action name fails before the try block, so no lookup is attempted.
        if(actionName == null || actionName.equals("")){
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        try {
            if (actionName.equals("/flow/createTaskFormAction")) {

                String tasksType = (String) map.get("tscode");
                String tasksstatus=(String) map.get("objecttype");

                String objectType = new VPTasks().getTsTypeID(dbm, tasksType);
                // "rownum<2" keeps the query to a single row, so when several active flows share
                // an object type only one of them is used.
                String sql = "select flowid from cfg_workflow where objecttype=" + objectType + " and status=1 and rownum<2 and delflag=0";
                // A flowid of 0 is treated below as meaning that no matching flow was found.
                int flowid = dbm.executeQueryInt(sql);
                String returnUrl = "";
                returnUrl = new CustomFlowStepFunction().returnCustomStartFormURL(String.valueOf(flowid), dbm);
                // A null URL is turned into an empty string, so the "url" entry is always a
                // string.
                if(returnUrl==null){
                    returnUrl="";
                }
                HashMap hm = new HashMap();
                hm.put("flowid", String.valueOf(flowid));
                hm.put("objecttype", objectType);
                hm.put("url",returnUrl);
                response.setData(hm);
                // The data map is set even when no flow matched, so the caller still gets flowid
                // "0" along with the failure flag.
                if(flowid==0){
                    response.setRetMsg("该任务单没有匹配的流程!");
	 			response.setFailFlag(true);
                }
                return response;
            }else if (actionName.equals("getTsInfo")) {
                String tsID = (String) map.get("tsID");
                TasksDAO tasksDAO = new TasksDAO();
                HashMap hm = new HashMap();
                // "vo" holds the task form record and "filelist" its attached files, both read for
                // the same tsID.
                hm.put("vo", tasksDAO.getTsInfo(dbm, tsID));
                hm.put("filelist", tasksDAO.getTsfile(dbm, tsID));
                response.setData(hm);
                return response;
            }else{
                response.setRetMsg("此命令不存在");
	 			response.setFailFlag(true);
            }
        } catch (Exception e) {
            // Exceptions are not rethrown; they become a failed response carrying the exception
            // message.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

}
