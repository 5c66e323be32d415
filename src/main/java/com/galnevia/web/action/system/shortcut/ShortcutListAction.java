/*
 * Lists shortcuts for the logged-in user. The session user's ID is sent to the getshortcutList
 * operation of shortcutService, and the returned shortcutList and display flag are exposed on the
 * request. The response is checked for null, then the fail flag, then the exception flag. Any of
 * these, like a CommandException, becomes the error forward with a message.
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
 * 描述：获取快捷信息列表
 */
public class ShortcutListAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		HashMap commandParam = new HashMap();		
		// The only input is the session user's ID, so no request parameter can change whose
		// shortcuts are listed. userInfo must be present or this line throws before the try block.
		commandParam.put("userID", userInfo.getUserID());
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(commandParam, "getshortcutList", "shortcutService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// The data map must hold an ArrayList (or null) under shortcutList for this cast to
			// succeed.
			request.setAttribute("shortcutList", (ArrayList)commandResponse.getData().get("shortcutList"));
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));	
			// Service text becomes successMessage only without an earlier attribute or a message
			// parameter.
			if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
				request.setAttribute("successMessage", commandResponse.getRetMsg());
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
