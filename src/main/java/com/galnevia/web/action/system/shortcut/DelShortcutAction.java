/*
 * Deletes the user's shortcuts. Every shortcutid value in the request is joined into a
 * comma-separated string and sent with the session user's ID to the delShortcut operation of
 * shortcutService. A null response, a failure flag, an exception flag or a CommandException sets
 * errorMessage and forwards to error. Otherwise it forwards to success without adding attributes.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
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
 * 通用模块-删除快捷键
 * </p>
 */
public class DelShortcutAction extends Action {
	public DelShortcutAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actForm,
								 HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		Date today = new Date();
		String todayStr = dateUtil.getTimeNow(today);
		int userID = Integer.parseInt(userInfo.getUserID());

		//定义控制对象
		TranUtil tc = new TranUtil();

		HashMap map = new HashMap();
		// Null when no shortcutid was submitted, which leaves shortcutid as the empty string that
		// is then sent.
		String[] shortcutids = request.getParameterValues("shortcutid");
		String shortcutid = "";

		if (shortcutids != null){
			// The values 5 and 12 give "5,12"; the first item gets no leading comma, so one value
			// 5 stays "5".
			for (int i = 0; i < shortcutids.length; i++){
				if (i == 0){
					shortcutid = shortcutid + shortcutids[i];
				}else{
					shortcutid = shortcutid + "," + shortcutids[i];
				}
			}
		}
		map.put("shortcutid",shortcutid);
		// The ID goes to the service as the session's string value.
		map.put("userID",userInfo.getUserID());
		try {
			CommandResponse res = tc.doProcess(map, "delShortcut", "shortcutService", userInfo);
			// Tested first, since calling the flag getters on null would throw.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			// The failure flag is checked ahead of the exception flag, which decides which prefix
			// is shown.
			if (res.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}
			if (res.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}
			HashMap hm = res.getData();
			return (mapping.findForward("success"));

		} catch (CommandException e) {
			// A CommandException from doProcess also ends on the error page.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}
}
