/*
 * Asks the "deptManageService" service, via the "deptProjectTree" command, for the project tree of
 * the department named by the deptID request parameter, and hands the returned XML string to the
 * view. The response is checked in three steps: null result, then fail flag, then exception flag.
 * Each of these sets errorMessage and forwards to "error". If all pass, the XML goes into the
 * xmlStr attribute and control forwards to "success".
 */
package com.galnevia.web.action.org;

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

public class DeptProjectTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		String deptID = "";
		TranUtil tranUtil = new TranUtil();
		// The parameter replaces the "" default as it arrives, so a missing deptID is passed to
		// the service as null.
		deptID = request.getParameter("deptID");

		HashMap requestMap = new HashMap();
		requestMap.put("deptID", deptID);

		try {
			CommandResponse response1 = tranUtil.doProcess(requestMap,
					"deptProjectTree", "deptManageService", userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// Both flag branches append the service's retMsg to a fixed prefix, so the error page
			// shows the service's own text.
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}

			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}

			request
					.setAttribute("xmlStr", response1.getData().get("xmlStr")
							.toString());
			// Fills successMessage from retMsg only when an earlier step has not already set one
			// and no "message" parameter came with the request.
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", response1.getRetMsg());
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
