/*
 * Loads one status definition with the getStatus command on workflowService. The status id and
 * object id are sent as the raw request strings. On success the page gets the status value object,
 * the user-defined status object, the user name, the display flag and the service message, and
 * objectid is echoed back. Every failure path sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetStatusInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String statid = request.getParameter("statid");
		String objectid = request.getParameter("objectid");

		String commandID = "getStatus";
		HashMap dataMap = new HashMap();
		// statid goes under the key id, and neither value is parsed, so missing parameters are
		// sent on as null.
		dataMap.put("id", statid);
		dataMap.put("objectid", objectid);
		try {
			CommandResponse commandResponse = tranUtil.doProcess(dataMap, commandID, "workflowService", userInfo);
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
				// vo must be a StatusVO and statVo a StatUserDefVO, or null; any other type throws
				// ClassCastException.
				request.setAttribute("vo", (StatusVO)map.get("vo"));
				request.setAttribute("statVo", (StatUserDefVO)map.get("statVo"));
				request.setAttribute("objectid", objectid);
				request.setAttribute("userName", map.get("userName"));
				// displayFlag is converted to a String for the page.
				request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
				request.setAttribute("successMessage", commandResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
