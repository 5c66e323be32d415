/*
 * Builds the folder tree for the current user by sending only userID to the "folderTree" command
 * of "foldeManageService". On success, the returned XML string and the display flag become request
 * attributes for the "success" view. A null response, fail flag, exception flag or
 * CommandException each put an errorMessage in the request and forward to "error".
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

public class FolderManageTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap paramValues = new HashMap();
		paramValues.put("userID", user.getUserID());
		try {
			CommandResponse res = tran.doProcess(paramValues, "folderTree", "foldeManageService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (res.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (res.getIsException() == true) {
						request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
						return mapping.findForward("error");
					} else {
						request.setAttribute("xmlStr", (String) res.getData().get("xmlStr"));
						// The display flag is stored here as an Integer, while the sibling actions
						// store it as a String.
						request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
						// A success message from an earlier action, or a "message" parameter, is
						// kept; otherwise the service's return message is used.
						if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
							request.setAttribute("successMessage", res.getRetMsg());
						}
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
