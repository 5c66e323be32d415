/*
 * Searches the list of jump URLs. The searchObject parameter is handed to the getUrlList operation
 * of shortcutService. The returned listurl, the search term and a display flag are then placed on
 * the request for the success view. A null response, a fail or exception flag, or a
 * CommandException goes to the error forward with a message.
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
 * 描述：获取跳转地址列表
 */
public class GetUrlListAction extends Action {
	
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		HashMap commandParam = new HashMap();
		
		String searchObject = request.getParameter("searchObject");
		// The search term is passed through untouched, null included, when the parameter is
		// absent.
		commandParam.put("searchObject", searchObject);
		
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(commandParam, "getUrlList", "shortcutService", userInfo);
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
			request.setAttribute("listurl", (ArrayList)commandResponse.getData().get("listurl"));	
			request.setAttribute("searchObject", searchObject);
			// Here displayFlag is read from the data map and cast to String, not taken from
			// getDisplayFlag, so the service must store a String (or null) under that key.
			request.setAttribute("displayFlag", (String)commandResponse.getData().get("displayFlag"));	
			// Earlier messages win: the service text is used only if no successMessage attribute
			// and no message parameter are present.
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
