/*
 * Fetches outlook-bar data from loginService for the logged-in user and passes it to the success
 * view as "jsonStr". TranUtil.doProcess is called with command "showbar", an empty parameter map
 * and the session's UserInfo. A null response, fail flag or exception flag each forward to error
 * with a message.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitOutlookBarAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		// Taken from the session as is; if no UserInfo was stored, null is sent to the service.
		UserInfo operateUser = (UserInfo)session.getAttribute("userInfo");
		HashMap param = new HashMap();
		try {
			Object result = null;
			CommandResponse response1 = tranUtil.doProcess(param, "showbar",
					"loginService", operateUser);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			// Only CommandException is caught, so a missing "jsonStr" entry throws
			// NullPointerException out of execute instead of forwarding to error.
			request.setAttribute("jsonStr",response1.getData().get("jsonStr").toString());
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
