/*
 * Fetches the project toolbar setting. It parses objectID, sets it on TranUtil and calls the
 * projectTreeService command "getProjectToolbar". On success it exposes the response's display
 * flag as the request attribute "displayFlag" for the "success" view. A null response, a fail
 * flag, an exception flag or a CommandException puts a message in "errorMessage" and forwards to
 * "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectTreeNewToolbarAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		HashMap hMap = new HashMap();
		hMap.put("objectID", objectID);

		try {
			CommandResponse cmdResp = null;
			// objectID must be an integer string.
			int nEntityId = Integer.parseInt(objectID);
			util.setObjectId(nEntityId);
			cmdResp = util.doProcess(hMap, "getProjectToolbar","projectTreeService", userInfo);

			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				// Concatenating with "" stores the flag as a String, whatever type getDisplayFlag
				// returns.
				request.setAttribute("displayFlag",
						"" + cmdResp.getDisplayFlag());
				return mapping.findForward("success");

			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
