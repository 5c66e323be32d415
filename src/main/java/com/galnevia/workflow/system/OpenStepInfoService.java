/*
 * Answers the open-step action by loading one step instance of a workflow and adding its custom
 * form data. service asks the executor for step info on the given step id. addStepInfo then keeps
 * only the entries whose step instance id matches, and attaches the form list, the edit and read
 * URLs, the class name and the form count. A failure in either call marks the response failed but
 * still returns "stepInfoList", empty in that case.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.inf.WorkStepDetailVO;
import com.galnevia.workflow.inf.WorkStepVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OpenStepInfoService extends AbstractService {

	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		ILogger logger = LoggerManager.getInstance().create(OpenStepInfoService.class.getName());
		
		String actionName = request.getActionName();
		HashMap reqData = request.getData();
		
		if(actionName == null || actionName.equals("")){
			response.setRetMsg("此命令不存在");
			response.setFailFlag(Boolean.TRUE);
			return response;
		}
		
		try{	
			if(actionName.equals("/flow/openStepInfoAction")){
				String userId = (String) reqData.get("userID");
				String flowId = (String) reqData.get("flowid");
				
				
				VPWFExcutor f = new VPWFExcutor(userId,dbm);
				
				List flowlist=null;
				List flowresult = new ArrayList();
				
				String stepId = (String) reqData.get("stepid");
				try {				
					//根据步骤编号获取步骤信息
					Vector startIds = new Vector();
					startIds.add(stepId);
					// getStepInfo receives a one-element vector holding the raw "stepid" string.
					flowlist = f.getStepInfo(Integer.parseInt(flowId), startIds);
					
					// If this throws, flowresult keeps its initial empty list, so the caller gets
					// no steps.
					flowresult = addStepInfo(flowId,stepId,f,flowlist);
				} catch (Exception e) {					
					System.out.println(e.getMessage());
					logger.error(e.getMessage());
					response.setRetMsg(e.getMessage());
					response.setFailFlag(Boolean.TRUE);
				}
											
				
				HashMap resp = new HashMap();
				resp.put("stepInfoList", flowresult);				
				
				response.setData(resp);				
			}else{
				//命令不存在
				response.setRetMsg("此命令不存在");
				response.setFailFlag(Boolean.TRUE);
			}
			
		}catch(Exception e){
			response.setRetMsg(e.getMessage());
			response.setFailFlag(Boolean.TRUE);
		}
		
		return response;
	}
	/**
	 * 为与步骤编号匹配的步骤补充自定义表单信息
	 */
	public List addStepInfo(String flowId,String stepId,VPWFExcutor f,List flowlist) {
		HashMap stepinfo = null;
		List flowresult = new ArrayList();
		CustomFlowStepFunction cF = new CustomFlowStepFunction();
		if(flowlist!=null&&flowlist.size()!=0){				
			// A new map is built for each element, so entries that do not match leave nothing in
			// the result.
			for(int i=0;i<flowlist.size();i++){
				//只返回与步骤编号匹配的步骤
				stepinfo = new HashMap();
				WorkStepDetailVO ws = (WorkStepDetailVO) flowlist.get(i);
				WorkStepVO w = ws.step;
				// The comparison is by string, so stepId must equal the decimal form of stepInsID
				// exactly: "15" matches 15 but "015" does not. A null stepId throws here.
				if(stepId.equals(w.stepInsID+"")){
					stepinfo.put("WorkStepDetailVO", ws);
					try{
						Vector cForms=cF.returnCustomForm(flowId,String.valueOf(w.stepInsID),this.dbm);
						
						String curl = cF.returnCustomFormURL(flowId,String.valueOf(w.stepInsID),this.dbm); 
						
						String readurl = cF.returnReadCustomFormURL(flowId,String.valueOf(w.stepInsID),this.dbm);
						String className=cF.returnclassName(flowId,String.valueOf(w.stepInsID),this.dbm);
						int num = cF.returnCustomFormNumber(flowId,String.valueOf(w.stepInsID),this.dbm);
						if(curl!=null){
							// Each backslash becomes a forward slash, so "forms\a.jsp" turns into
							// "forms/a.jsp". The pattern "\\\\" matches one literal backslash.
							curl = curl.replaceAll("\\\\", "/");
						}
						if(readurl!=null){
							readurl = readurl.replaceAll("\\\\", "/");
						}
						stepinfo.put("customform", cForms);
						stepinfo.put("customformurl", curl);
						stepinfo.put("customreadurl", readurl);
						stepinfo.put("className", className);
						stepinfo.put("num", String.valueOf(num));
						// The outer test already requires stepId to equal this numeric id, so
						// splitting on commas yields just that id. isStart is therefore set for
						// every matching step of type 1.
						if(w.steptype==1){
							//判断是不是开始节点
							for(int d=0;d<stepId.split(",").length;d++){
								if(stepId.split(",")[d].equals(w.stepInsID+"")){
									stepinfo.put("isStart", "true");
								}
							}
							
						}
					}catch(Exception e){
						// Rethrowing stops the whole list. service's inner catch then reports the
						// message and marks the response failed.
						throw new RuntimeException(e.getMessage(), e);
					}
					
					flowresult.add(stepinfo);	
				}				
			}		
		}				

		return flowresult;
	}

	

}
