/*
 * Fetches the main page list for the logged-in user and hands it to a view. The session's userInfo
 * goes to TranUtil.doProcess with the command getmainpagelist on wkMainPageService. On a good
 * reply, the reply's mainpagelist entry is put into the request attribute list and the action
 * forwards to success. A null reply, a set fail flag, a set exception flag or any thrown exception
 * instead stores an errorMessage attribute and forwards to error.
 */
package com.galnevia.web.action.mywork;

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

public class MainPageMenuAction extends Action {

	/**
	 * Class Constructor.
	 * 
	 */
	public MainPageMenuAction() {
		super();
	}

	/**
	 * Method execute.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String mainPageID = request.getParameter("mainPageID");
		// Sent empty, so the service gets no parameters, and only the user object tells it whose
		// list to build.
		HashMap dataMap = new HashMap();
		try {
			CommandResponse cmdRes = tran.doProcess(dataMap, "getmainpagelist",
					"wkMainPageService", user);
			// The checks run in this order, so a reply with both flags set reports the fail-flag
			// message.
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else
				request.setAttribute("list", (ArrayList) cmdRes.getData().get("mainpagelist"));

			return mapping.findForward("success");

		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
