/*
 * Asks workflowManageService, with the getnextapprovaluserid command, who approves the next step
 * of a process instance. The object, type, process instance and step number are parsed into
 * numbers and sent with the session's UserInfo. On success the page gets whether a next step
 * exists, the approver's id and name, the fixperson flag, and the service's message. Failures
 * follow the shared pattern of an errorMessage attribute and the error forward.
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

public class GetNextApprovalUserIDAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String objectID = request.getParameter("objectID");
		String typeID = request.getParameter("typeID");
		String pjprocessid = request.getParameter("pjprocessid");
		String stepnum = request.getParameter("stepnum");
		String stat = request.getParameter("stat");

		String commandID = "getnextapprovaluserid";
		HashMap dataMap = new HashMap();
		// objectID, pjprocessid, stepnum and typeID must be present decimal strings, or
		// NumberFormatException escapes the handler below.
		dataMap.put("objectID", new Long(objectID));
		dataMap.put("pjprocessid", new Long(pjprocessid));
		dataMap.put("stepnum", new Integer(stepnum));
		dataMap.put("typeID", new Long(typeID));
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
				// The response uses lower-case keys, which are renamed to camel-case attributes.
				// hasnext and fixperson must be Boolean, userid Integer and username String, or
				// the casts throw ClassCastException; a missing key yields a null attribute.
				request.setAttribute("hasNext", (Boolean)map.get("hasnext"));
				request.setAttribute("userID", (Integer)map.get("userid"));
				request.setAttribute("userName", (String)map.get("username"));
				request.setAttribute("fixPerson", (Boolean)map.get("fixperson"));
				// On success, retMsg is still shown, as successMessage.
				request.setAttribute("successMessage", commandResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
