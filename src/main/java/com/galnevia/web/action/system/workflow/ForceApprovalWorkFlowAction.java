/*
 * Force-approves one workflow process instance. It converts pjprocessid, objectID, typeID and stat
 * to numbers, adds the remark text, and sends the forceapprovalworkflow command to
 * workflowManageService with the session's UserInfo. It handles a null response, the fail flag,
 * the exception flag and CommandException the same way as the other workflow actions: an
 * errorMessage attribute and the error forward.
 */
package com.galnevia.web.action.system.workflow;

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

public class ForceApprovalWorkFlowAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String pjprocessid = request.getParameter("pjprocessid");
		String objectID = request.getParameter("objectID");
		String typeID = request.getParameter("typeID");
		String remark = request.getParameter("remark");
		String stat = request.getParameter("stat");
		
		String commandID = "forceapprovalworkflow";
		
		HashMap dataMap = new HashMap();
		// Every numeric parameter, including stat, must be a present decimal string, or the
		// wrapper constructor throws NumberFormatException outside the CommandException handler.
		// remark is passed on as raw text and may be null.
		dataMap.put("pjprocessid", new Long(pjprocessid));
		dataMap.put("objectID", new Long(objectID));
		dataMap.put("typeID", new Long(typeID));
		dataMap.put("remark", remark);
		dataMap.put("stat", new Integer(stat));
		try {
			CommandResponse commandResponse = tranUtil.doProcess(dataMap, commandID, "workflowManageService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap map = commandResponse.getData();
				// On success, none of the response data reaches the page; only reset=true is set
				// for the success view.
				request.setAttribute("reset","true");
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
