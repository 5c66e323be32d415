/*
 * Prepares the start page shown after a task form's basic details are entered, and handles only
 * the "/flow/startStepAction" action. It turns the "tscode" value into an object type ID and finds
 * the flow for that type. When a flow exists, it asks VPWorkFlowAct for the steps that follow step
 * 0, so the page can assign users to them. The response carries that step list with the flow ID,
 * type and status names, object type and a component ID. Unknown actions and exceptions give a
 * failed response.
 */
package com.galnevia.workflow.system.taskform;

import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.VPTasks;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.HashMap;

/**
 * 新建流程任务单起始页面，任务单基本信息录入后的步骤
 */
public class StartService extends AbstractService{

    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        LoggerManager.getInstance().create(StartService.class.getName());

        String actionName = request.getActionName();
        HashMap map = request.getData();

        if(actionName == null || actionName.equals("")){
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }

        try {
            if (actionName.equals("/flow/startStepAction")) {

                // The list starts out empty, so "steplist" is still in the response when no flow
                // is found.
                StepUserList sul = new StepUserList();

                
                String userID = (String) map.get("userID");

                String tasksType = (String) map.get("tscode");
                String objectType = new VPTasks().getTsTypeID(dbm, tasksType);
                VPWFExcutor handler = new VPWFExcutor(userID, dbm);
                // A flowID of 0 means no flow is set up for this type, and the next-step lookup is
                // then skipped.
                int flowID = new AppendWorkFlowFunction().returnFlowID(dbm, objectType);
    	        if(flowID!=0){
    	        	// objectType must be numeric here; a non-numeric value throws
    	        	// NumberFormatException, which the catch below turns into a failed response.
    	        	sul = new VPWorkFlowAct(userID, dbm).getNextSteps(0, Integer.parseInt(objectType), 0, flowID, 1);
    	        }
    	        
    	        // The type name and the status name are both looked up by the object type ID, not
    	        // by the tscode.
    	        String taskformtype=new VPTasks().getTasksTypeName(dbm, objectType);
    	        String taskformstatus=new VPTasks().getTasksStatName(dbm, objectType);
    	        int componentid = new StartFlowStepService().returnComponentid(dbm);
    	        HashMap hm = new HashMap();
    	        hm.put("steplist", sul);
                hm.put("flowid", String.valueOf(flowID));
                hm.put("taskformtype",taskformtype);
                hm.put("taskformstatus",taskformstatus);
                hm.put("objecttype", objectType);
                // Numbers go into the map as strings, so a componentid of 5 is stored as "5".
                hm.put("componentid",componentid+"");
                response.setData(hm);
                return response;
            }else{
                response.setRetMsg("此命令不存在");
	 			response.setFailFlag(true);
            }
        } catch (Exception e) {
            // The exception message becomes the response message, so callers see the failure
            // instead of an exception.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

}
