/*
 * Looks up the workflow for a phase and object type and exposes it to the success view. execute
 * passes project, phase, object type and actual end date to getStartWorkFLow on phaseManageService
 * through TranUtil. It then stores the returned workflow and the identifiers as request
 * attributes, or forwards to error with a message.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能描述：根据phaseID,  projectID,objecttype获取工作流 
 * 输入：phaseID, projectID  objecttype, actualenddate
 */

public class GetStartWorkFLowAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {


		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID"); //项目的ID  
		String phaseID = request.getParameter("phaseID"); //阶段的ID
		String objectType=request.getParameter("objecttype");
		String actualenddate=request.getParameter("actualenddate"); 
		
		// An absent actualenddate is sent as an empty string, so the command never receives null
		// for it. The other three values are sent as received, including null.
		if (actualenddate==null)
			actualenddate = "";
 
		HashMap commandReqData = new HashMap();
		commandReqData.put("projectID", projectID);
		commandReqData.put("phaseID", phaseID);
		commandReqData.put("objecttype", objectType);
		commandReqData.put("actualenddate", actualenddate);		
		
		try {
			
			CommandResponse ret = utl.doProcess(commandReqData, "getStartWorkFLow",
					"phaseManageService", userInfo);

			// The checks run in order: no response, then the fail flag, then the exception flag.
			// Each forwards to error with its own prefix plus the returned message.
			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (ret.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			if (ret.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap returnData = ret.getData();		
			request.setAttribute("workflow",returnData.get("workflow"));
			request.setAttribute("phaseID", phaseID);
			request.setAttribute("projectID", projectID); 
			request.setAttribute("objecttype", objectType); 

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		catch (Exception e2) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e2.getMessage());
			return mapping.findForward("error");

		}
	}
}
