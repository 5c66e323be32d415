/*
 * Asks deptStructrueService, through its "componentid" command, for component data belonging to
 * the logged-in user. The returned map is exposed to the view as the "componentid" request
 * attribute. A missing response or a failure flag sets errorMessage and forwards to "error";
 * otherwise the request is forwarded to "success".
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

/**
 * 获取组件信息
 */
public class AnalyseMenuAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap params = new HashMap();
		// The user id comes from the session's UserInfo, so a request without a "userInfo" session
		// attribute throws NullPointerException at this point.
		params.put("userID", userInfo.getUserID());
		try {
			CommandResponse cr = util.doProcess(params, "componentid",
					"deptStructrueService", userInfo);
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
			HashMap data = cr.getData();
			// The cast assumes the service stored a HashMap under "componentid". A missing key
			// just sets a null attribute.
			HashMap idfl = (HashMap) data.get("componentid");
			request.setAttribute("componentid", idfl);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
