/*
 * Records one approval step on a workflow object. It reads the object, type, process, step,
 * status, remark and next approver from request parameters and converts them to numbers in a map.
 * The map is sent as the "approvalworkflow" command to "workflowManageService" through TranUtil. A
 * missing response, a fail flag or an exception flag each set "errorMessage" and forward to
 * "error", checked in that order. Otherwise "result" and "successMessage" are set and "success" is
 * forwarded.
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

public class ApprovalWorkFlowAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		String objectID = request.getParameter("objectID");
		String typeID = request.getParameter("typeID");
		String pjprocessid = request.getParameter("pjprocessid");
		String stepnum = request.getParameter("stepnum");
		String stat = request.getParameter("stat");
		String remark = request.getParameter("remark");
		String userID = request.getParameter("userID");
		String cmdName = "approvalworkflow";
		HashMap dataMap = new HashMap();
		// The Long and Integer constructors throw NumberFormatException when a parameter is null
		// or not numeric, and only CommandException is caught below, so every numeric parameter
		// must be present and valid.
		dataMap.put("objectID", new Long(objectID));
		dataMap.put("pjprocessid", new Long(pjprocessid));
		dataMap.put("stepnum", new Integer(stepnum));
		dataMap.put("stat", new Integer(stat));
		dataMap.put("remark", remark);
		dataMap.put("typeID", new Long(typeID));
		// The request's userID parameter is sent under the key "nextapprovaluserid".
		dataMap.put("nextapprovaluserid", new Integer(userID));
		try {
			CommandResponse resp = tu.doProcess(dataMap, cmdName,
					"workflowManageService", userInfo);
			// The null test must come first, because each later test calls a method on resp.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			dataMap = resp.getData();
			request.setAttribute("result", "ok");
			request.setAttribute("successMessage", resp.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
