/*
 * Runs one workflow process for an object. It reads objectID, typeID and processID from the
 * request and sends them as the execprocess command to workflowManageService through
 * TranUtil.doProcess, along with the session's UserInfo. Any failure puts an errorMessage on the
 * request and forwards to error: a null response, a set fail flag, a set exception flag or a
 * CommandException. Otherwise the page gets the relateFlow value from the response data.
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

public class ExecProcessAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String objectID = request.getParameter("objectID");
		String typeID = request.getParameter("typeID");
		String processID = request.getParameter("processID");
		String procType = request.getParameter("procType");
		String approvalType = request.getParameter("approvalType");

		String commandID = "execprocess";
		HashMap dataMap = new HashMap();
		// objectID, typeID and processID must be present decimal strings. new Long and new Integer
		// throw NumberFormatException on null or non-numeric text, and the CommandException
		// handler does not catch that exception.
		dataMap.put("objectID", new Long(objectID));
		dataMap.put("processid", new Integer(processID));
		dataMap.put("typeID", new Long(typeID));
		try {
			CommandResponse commandResponse = tranUtil.doProcess(dataMap, commandID, "workflowManageService", userInfo);
			// The checks run in this order, so a response with both flags set shows the fail
			// message, not the exception message.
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
				Integer retFlag = (Integer)map.get("relateFlow");
				request.setAttribute("relateFlow", retFlag);
				// relateFlow must be in the response data, because intValue is called on it. The
				// result attribute is set to ok only for 0; a value of 1 forwards to success
				// without it.
				if(retFlag.intValue() == 0){
					request.setAttribute("result", "ok");
				}
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
