/*
 * Fetches a database list from the "getDb" command of "scmManageService" with an empty parameter
 * map, and exposes it as "dblist", together with the display flag and a success message, for the
 * "success" view. A null response, fail flag, exception flag or CommandException each set
 * errorMessage and forward to "error".
 */
package com.galnevia.web.action.system.fileManage;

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

public class GetDbAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap paramValues = new HashMap();

		try {
			CommandResponse res = tran.doProcess(paramValues, "getDb", "scmManageService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			} else {
				request.setAttribute("dblist", res.getData().get("dblist"));
				// The display flag is converted to a String for the view.
				request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
				// A successMessage attribute set earlier wins over the service message. Unlike the
				// sibling actions, a "message" parameter does not suppress it here.
				request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request
						.getAttribute("successMessage") : res.getRetMsg());
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
