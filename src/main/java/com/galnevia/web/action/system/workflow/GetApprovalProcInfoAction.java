/*
 * Loads the approval information for one process on one object from workflowManageService, using
 * the getapprovalprocinfo command. The numeric ids go into the command, and the returned retMap
 * and approvallist go into request attributes. The original request parameters are echoed back as
 * strings so the success page can build its next request from the same object, type and process.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetApprovalProcInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String objectID = request.getParameter("objectID");
		String typeID = request.getParameter("typeID");
		String processID = request.getParameter("processID");
		String approvalType = request.getParameter("approvalType");

		String commandID = "getapprovalprocinfo";
		HashMap dataMap = new HashMap();
		// objectID, typeID and processID must parse as numbers; a missing or non-numeric value
		// throws NumberFormatException before the command is sent. approvalType is not sent to the
		// service.
		dataMap.put("objectID", new Long(objectID));
		dataMap.put("processid", new Integer(processID));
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
				// retMap is passed through without a cast. approvallist must be an ArrayList or
				// null, or the cast throws ClassCastException.
				request.setAttribute("retMap", map.get("retMap"));
				request.setAttribute("approvallist", (ArrayList)map.get("approvallist"));
				// The request parameters are re-exposed as raw strings, not the parsed numbers,
				// and approvalType is published under the name flowType.
				request.setAttribute("flowType", approvalType);
				request.setAttribute("processID", processID);
				request.setAttribute("objectID", objectID);
				request.setAttribute("typeID", typeID);
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
