/*
 * Starts a workflow step from a tscode and prepares the data the next view needs. Only tscode and
 * the session user id go to the /flow/startStepAction command of startService. The step list,
 * object type, flow id, component id and task form type and status come back from the service;
 * projectID, phaseID and fromType are copied unchanged from the request into request attributes.
 * Failures are printed as the body and return the forward named "", and success returns "success".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StartPhaseStepAction extends Action{
	/** 
	 * This method<br>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param reponse
	 * 
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse reponse){
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		reponse.setContentType("text/html;charset=gbk");
		
		TranUtil tranUtil = new TranUtil();
		HashMap hashMap = new HashMap();
		
		String tsCode= request.getParameter("tscode");
		String fromType= request.getParameter("fromType");
		
		String projectid = request.getParameter("projectID");
		String phaseid = request.getParameter("phaseID");
		// Missing projectID and phaseID become empty strings so the view receives "" rather than
		// null.
		if(projectid==null){
			projectid="";
		}

		if(phaseid==null){
			phaseid="";
		}
		
		// projectID, phaseID and fromType are not sent to the service; they are only echoed back
		// as attributes below.
		hashMap.put("tscode", tsCode);
		hashMap.put("userID", userInfo.getUserID());
		
		try {
			CommandResponse commandResponse = null;
			commandResponse = tranUtil.doProcess(hashMap, "/flow/startStepAction",
					"startService", userInfo); //$NON-NLS-1$
			if(commandResponse == null){
				request.setAttribute("errorMessage","没有完成调用");
				reponse.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}
			if(commandResponse.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commandResponse.getRetMsg());
				reponse.getWriter().println(commandResponse.getRetMsg());
				return mapping.findForward("");
			}
			if(commandResponse.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commandResponse.getRetMsg());
				reponse.getWriter().println(commandResponse.getRetMsg());
				return mapping.findForward("");
			}
			HashMap output = commandResponse
					.getData();
			// componentid, taskformtype and taskformstatus are cast to String, so a value of
			// another type throws ClassCastException and is handled by the generic catch.
			String componentid = (String)output.get("componentid");
			request.setAttribute("steplist", output.get("steplist"));
			request.setAttribute("objecttype", output.get("objecttype"));
			request.setAttribute("flowid", output.get("flowid"));
			// objectID is always "0" when the step is started from here.
			request.setAttribute("objectID", "0");
			request.setAttribute("componentid", componentid);
			request.setAttribute("fromType", fromType);
			request.setAttribute("projectID", projectid);
			request.setAttribute("phaseID", phaseid);
			String taskformtype = (String)output.get("taskformtype");
			String taskformstatus = (String)output.get("taskformstatus");
			request.setAttribute("taskformtype", taskformtype);//任务表单类型
			request.setAttribute("taskformstatus", taskformstatus);//任务表单状态
			
		} catch (CommandException e) {
			// The stack trace is printed and the message is both stored in errorMessage and
			// written to the body.
			e.printStackTrace();
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			StartPhaseFormAction.writeError(reponse, "未知的错误信息!"+e.getMessage());
			return mapping.findForward("");
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			StartPhaseFormAction.writeError(reponse, "未知的错误信息!"+e.getMessage());
			return mapping.findForward("");
		}

		return mapping.findForward("success");
	}
}
