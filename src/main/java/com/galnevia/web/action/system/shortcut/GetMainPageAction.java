/*
 * Builds the shortcut main page. The projectID, typeID and shortcutid parameters are sent to the
 * getMainPage operation of shortcutService. On success the returned list, the display flag from
 * the service data, and the submitted projectID, typeID and step are put on the request. Null
 * responses, failure or exception flags and CommandException go to the error forward with a
 * message.
 */
package com.galnevia.web.action.system.shortcut;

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

/**
 * <p/>
 * Description:
 * 取得快捷键的信息
 * </p>
 */
public class GetMainPageAction extends Action {
	public GetMainPageAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actForm,
								 HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		//定义控制对象
		TranUtil tc = new TranUtil();

		HashMap map = new HashMap();
		String projectID = request.getParameter("projectID");
		String typeID = request.getParameter("typeID");
		String shortcutid = request.getParameter("shortcutid");
		// step is not sent to the service; it is only passed through to the page.
		String step = request.getParameter("step");

		// Null parameters are stored as null map values.
		map.put("projectID",projectID);
		map.put("typeID",typeID);
		map.put("shortcutid",shortcutid);
		try {
			CommandResponse res = tc.doProcess(map, "getMainPage", "shortcutService", userInfo);
			// Handled before the flags, which cannot be read from a null response.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			// The failure flag is tested before the exception flag, which decides the prefix
			// shown.
			if (res.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}
			if (res.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}

			request.setAttribute("list", (ArrayList) res.getData().get("list"));
			request.setAttribute("projectID",projectID);
			request.setAttribute("typeID",typeID);
			request.setAttribute("step",step);
			// Unlike the other actions, displayFlag here comes from the data map cast to String,
			// not from getDisplayFlag.
			request.setAttribute("displayFlag",(String) res.getData().get("displayFlag"));

			//检查有没有info信息传下来
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
				request.setAttribute("successMessage", res.getRetMsg());
			}
			return (mapping.findForward("success"));

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}
}
