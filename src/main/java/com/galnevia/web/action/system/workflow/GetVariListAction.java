/*
 * Fetches a list for an object through the getVarilist transaction of workflowService and exposes
 * it to the view. The object id comes from the objectid parameter or, if that is absent, from a
 * request attribute. The response is checked with early returns for null, the fail flag and the
 * exception flag. Only then are the list, objectid, display flag and message set and success
 * forwarded.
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

public class GetVariListAction extends Action {

	public GetVariListAction() {
	}

	/**
	 * Silences the unchecked warnings raised by put calls on the raw HashMap.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm from, HttpServletRequest request,
			HttpServletResponse res) {
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		// The parameter takes priority over the attribute; an empty-string parameter is kept as it
		// is and not replaced.
		String objectid = request.getParameter("objectid");
		if (objectid == null) {
			objectid = (String) request.getAttribute("objectid");
		}

		HashMap obj = new HashMap();
		obj.put("id", objectid);
		try {
			CommandResponse cmdRes = tu.doProcess(obj, "getVarilist", "workflowService", ui);
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			// A null data map would throw NullPointerException here, which the CommandException
			// catch does not cover.
			HashMap m = cmdRes.getData();
			ArrayList list = (ArrayList) m.get("list");

			request.setAttribute("list", list);
			request.setAttribute("objectid", objectid);
			request.setAttribute("displayFlag", String.valueOf(cmdRes.getDisplayFlag()));
			request.setAttribute("successMessage", cmdRes.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			// Only CommandException is mapped to the error forward; runtime exceptions propagate
			// to Struts.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
