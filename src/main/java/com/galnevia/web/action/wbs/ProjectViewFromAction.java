/*
 * Handles a Struts request that chooses between a problem view and a risk view of projects, then
 * loads that view's filter lists. The viewType parameter sets the session display type and is sent
 * with the session's userInfo to the "projectViewFrom" command of "mainViewService" through
 * TranUtil. A null, failed or exception-flagged response, or a CommandException, puts a message in
 * errorMessage and forwards to "error". Otherwise the filters, view type and display flag are
 * copied into request attributes for the "success" forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectViewFromAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)

	{

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String ViewType = request.getParameter("viewType");


		// Defaults to "problem"; only viewType "2" switches to "risk", and "2".equals keeps a
		// missing parameter (null) on the default without throwing.
		session.setAttribute("pjDisplayType", "problem");
		if("2".equals(ViewType)){
			session.setAttribute("pjDisplayType", "risk");
		}

		HashMap para = new HashMap();
		para.put("viewType", ViewType);

		try {
			CommandResponse commandResponse = tranUtil.doProcess(para, "projectViewFrom", "mainViewService", userInfo);
			// The null check must come first so the flag getters below are never called on a null
			// response.
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap dataMap = commandResponse.getData();

			request.setAttribute("riskuserFilters", commandResponse.getData().get("riskuserFilters"));
			request.setAttribute("userFilters", commandResponse.getData().get("userFilters"));
			request.setAttribute("viewType", ViewType);
			// String.valueOf turns the flag into a string, so "true" or "false" is what reaches
			// the request.
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");

	}

}
