/*
 * Deletes users by gathering every userID request value into a list and sending it, with the
 * session's UserInfo, to the "deleteUserInfo" command of "userManageService" through TranUtil. It
 * forwards to "success" with the service's message, or to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除用户信息
 */
public class DeleteUserInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil util = new TranUtil();
		String[] userIDs = request.getParameterValues("userID");
		List userIDList = new ArrayList();
		// The null check in the loop condition leaves the list empty when no userID is sent, and
		// the empty list is still passed to the service.
		for (int i = 0; userIDs != null && i < userIDs.length; i++) {
			userIDList.add(userIDs[i]);
		}
		HashMap params = new HashMap();
		params.put("userIDList", userIDList);
		try {
			CommandResponse cr = util.doProcess(params, "deleteUserInfo",
					"userManageService", userInfo);
			// Each of the three failure cases forwards to "error" with its own message prefix.
			// Only a response that passes all three checks reaches success.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("successMessage", cr.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
