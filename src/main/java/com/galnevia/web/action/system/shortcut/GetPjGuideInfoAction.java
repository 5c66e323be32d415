/*
 * Loads one project guide entry for display. It takes pjguideid and type from the request and
 * passes them, with the session user, to the getPjGuideInfo operation of shortcutService through
 * TranUtil.doProcess. It then copies the returned vo and statlist, plus both inputs, onto request
 * attributes for the success view. Three checks run in order: a null response, a set fail flag,
 * then a set exception flag. Each of these, and any exception thrown during the call, stores an
 * errorMessage and forwards to error.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.shortcut.vo.PjGuideVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 描述：项目指南-获取项目快捷信息
 */
public class GetPjGuideInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String pjguideid = request.getParameter("pjguideid");
		String type = request.getParameter("type");
		if(pjguideid == null){
			// When the parameter is absent, the id may come from a request attribute, so an action
			// that forwards here can supply it. The type parameter gets no such fallback and may
			// stay null.
			pjguideid = (String)request.getAttribute("pjguideid");
		}

		HashMap commandParam = new HashMap();
		commandParam.put("type", type);
		commandParam.put("pjguideid", pjguideid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(commandParam, "getPjGuideInfo", "shortcutService", userInfo);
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
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
			// The data map must hold a PjGuideVO (or null) under vo and a List under statlist, or
			// these casts throw. Such a throw is then caught below and reported as an unknown
			// error.
			request.setAttribute("vo", (PjGuideVO)commandResponse.getData().get("vo"));
			request.setAttribute("pjguideid", pjguideid);
			request.setAttribute("type", type);
			request.setAttribute("statlist", (List)commandResponse.getData().get("statlist"));
			// The service message becomes successMessage only when no earlier step set that
			// attribute and the request has no message parameter. A message from a forwarding
			// action or from the URL is therefore kept rather than overwritten.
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
