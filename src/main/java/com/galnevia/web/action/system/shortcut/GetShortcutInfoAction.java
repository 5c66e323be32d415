/*
 * Fetches one shortcut record by the shortcutid parameter through the getShortcutInfo operation of
 * shortcutService, running as the session user. It exposes the returned vo, the id and the display
 * flag to the success view. Error handling checks the response for null, then the fail flag, then
 * the exception flag, and also catches any thrown exception. Every failure path sets errorMessage
 * and forwards to error.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.shortcut.vo.ShortcutVO;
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
 * 描述：获取快捷信息
 */
public class GetShortcutInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		// The id is passed on as the raw string, which may be null; no parsing or check happens in
		// this action.
		String shortcutid = request.getParameter("shortcutid");		

		HashMap commandParam = new HashMap();
		commandParam.put("shortcutid", shortcutid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(commandParam, "getShortcutInfo", "shortcutService", userInfo);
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
			// Whatever getDisplayFlag returns is stored as its String.valueOf text, so the view
			// compares against a string.
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
			request.setAttribute("vo", (ShortcutVO)commandResponse.getData().get("vo"));
			request.setAttribute("shortcutid", shortcutid);
			// The service message is written only when neither an earlier successMessage attribute
			// nor a message parameter exists.
			if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
				request.setAttribute("successMessage", commandResponse.getRetMsg());
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
