/*
 * Asks the workflow service for a list tied to one object id and hands it to the view. The id
 * comes from the objectid parameter or, failing that, from a request attribute. It is sent through
 * TranUtil as the getTypelist transaction, and the response checks then choose between the error
 * and success forwards.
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

public class GetTypeListAction extends Action {

	public GetTypeListAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse res) {
		// The logged-in user is read from the session under userInfo; if there is no entry, null
		// is passed on to TranUtil.
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		String objectid = request.getParameter("objectid");
		// The attribute fallback lets another action forward here with the id set on the request
		// instead of in the query string.
		if (objectid == null) {
			objectid = (String) request.getAttribute("objectid");
		}

		HashMap obj = new HashMap();
		obj.put("id", objectid);
		try {
			CommandResponse cmdRes = tu.doProcess(obj, "getTypelist", "workflowService", ui);
			// Checks run in order: a null response, then the fail flag, then the exception flag;
			// the first one that matches sets errorMessage and forwards to error.
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap m = cmdRes.getData();
				ArrayList list = (ArrayList) m.get("list");

				request.setAttribute("list", list);

				// objectid is put back on the request so the success view sees the value actually
				// used, including one taken from the attribute fallback.
				request.setAttribute("objectid", objectid);
				request.setAttribute("displayFlag", String.valueOf(cmdRes.getDisplayFlag()));
				request.setAttribute("successMessage", cmdRes.getRetMsg());
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			// A CommandException from doProcess goes to the same error forward, with its message
			// appended to the prefix.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
