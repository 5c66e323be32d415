/*
 * Deletes one or more guides for the logged-in user. Every guideid value submitted with the
 * request is joined into one comma-separated string and sent, with the session user's ID, to the
 * delGuide operation of shortcutService. A null response, failure flag, exception flag or
 * CommandException ends on the error forward with a message. Otherwise control goes to success
 * with no further request attributes.
 */
package com.galnevia.web.action.system.shortcut;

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

public class DelGuideAction extends Action {

	//=========================================================================
	// 公有方法（Action标准接口）
	//=========================================================================

	/**
	 * 删除相关的guide信息
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm actForm,
								 HttpServletRequest request, HttpServletResponse response) {
		//获取相关信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tc = new TranUtil();
		// getParameterValues returns null when no guideid was sent, and guideid then stays the
		// empty string.
		String[] guideids = request.getParameterValues("guideid");
		String guideid = "";
		if (guideids != null){
			// A comma is added only before the second and later items, so the values 3, 7 and 9
			// become "3,7,9" and a single 3 stays "3".
			for (int i = 0; i < guideids.length; i++){
				if (i == 0){
					guideid = guideid + guideids[i];
				}else{
					guideid = guideid + "," + guideids[i];
				}
			}
		}
		HashMap map = new HashMap();
		map.put("guideid",guideid);
		// The user ID is passed as the session's string, without parsing.
		map.put("userID",userInfo.getUserID());
		try {
			CommandResponse res = tc.doProcess(map, "delGuide", "shortcutService", userInfo);
			// Checked before the flags, since reading them from a null response would throw.
			if (res == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return (mapping.findForward("error"));
			}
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
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}
}
