/*
 * Lists project guide shortcuts for the current user. The type parameter and the session user's ID
 * go to the getPjGuideList operation of shortcutService. The returned shortcutList and statlist,
 * together with type and the display flag, are set as request attributes before forwarding to
 * success. A null, failed or exception-flagged response, or a CommandException, ends at the error
 * forward with an errorMessage.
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
 * 描述：项目指南-获取项目快捷信息列表
 */
public class GetPjGuideListAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String type = request.getParameter("type");	
		if(type == null){
			// A forwarding action can pass type as a request attribute; the request parameter
			// still wins when both are present.
			type = (String)request.getAttribute("type");
		}

		HashMap commandParam = new HashMap();
		commandParam.put("type", type);
		// The user ID is taken from the session rather than the request, so the list is scoped to
		// whoever is logged in. The session must hold userInfo, because it is dereferenced here
		// before the try block.
		commandParam.put("userID", userInfo.getUserID());
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(commandParam, "getPjGuideList", "shortcutService", userInfo);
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
			
			HashMap commandReturn = commandResponse.getData();
			// The data map is expected to carry ArrayLists under shortcutList and statlist; both
			// are stored on the request as-is, including null.
			ArrayList voList = (ArrayList)commandReturn.get("shortcutList");
			request.setAttribute("shortcutList", voList);
			request.setAttribute("statlist", (ArrayList)commandReturn.get("statlist"));
			request.setAttribute("type", type);
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
			// An existing successMessage attribute or a message parameter suppresses the service
			// message.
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
