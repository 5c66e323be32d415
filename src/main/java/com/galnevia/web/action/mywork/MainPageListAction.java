/*
 * Fetches the list of main pages from the "getmainpagelist" operation of "wkMainPageService" and
 * puts it on the request as "list" for the "success" view. The map sent to the service is empty.
 * Errors go through the same null, fail and exception checks as the other actions and end at
 * "error".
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取首页列表
 * 
 */
public class MainPageListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");

		TranUtil tran = new TranUtil();
		String mainPageID = request.getParameter("mainPageID");
		// No entries are put into this map before it is sent to the service.
		HashMap msg = new HashMap();

		try {
			// The null check runs before any getter, so a missing response never causes a call on
			// null.
			CommandResponse cmd = tran.doProcess(msg, "getmainpagelist",
					"wkMainPageService", ui);
			// 错误处理
			if (cmd == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmd.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmd.getRetMsg());
				return mapping.findForward("error");
			} else if (cmd.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmd.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap m = cmd.getData();
			// The cast expects the "mainpagelist" entry to be an ArrayList; any other type throws
			// ClassCastException, which the generic catch below reports as an unknown error.
			request.setAttribute("list", (ArrayList) m.get("mainpagelist"));
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");

		} catch (Exception e) {
			// Any exception other than CommandException gets the same message and forward.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
