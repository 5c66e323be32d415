/*
 * Loads one assessment entry through the "getAssessInfo" command of "assessManageService" and
 * exposes it to the view as "assessModule". The incoming id may carry a version suffix. That
 * suffix is split off and kept as the "ver" request attribute, and only the bare id is sent to the
 * service. No project id is set on TranUtil, and no success message is stored.
 */
package com.galnevia.web.action.wbs.assess;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.assess.bean.AssessModule;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AssessInfoAction extends Action {

	public AssessInfoAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		AssessModule theForm = (AssessModule) form;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		// The id parameter must be present, because lastIndexOf is called on it directly.
		String id = request.getParameter("id");
		// an id of the form "<id>-<version>" carries the version after the last dash
		if (id.lastIndexOf("-") > 0) {
			String ver = id.substring(id.lastIndexOf("-") + 1);
			id = id.substring(0, id.lastIndexOf("-"));
			request.setAttribute("ver", ver);
		}
		HashMap map = new HashMap();
		map.put("id", id);
		CommandResponse result;
		try {
			result = tran.doProcess(map, "getAssessInfo",
					"assessManageService", userInfo);
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else {
				if (result.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ result.getRetMsg());
					return (mapping.findForward("error"));
				}
				if (result.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ result.getRetMsg());
					return (mapping.findForward("error"));
				}
			}
			/* SUCCESS */
			request
					.setAttribute("displayFlag", String.valueOf(result
							.getDisplayFlag()));
			// The service returns the entry under "theForm", and it is re-exposed under a
			// different attribute name.
			AssessModule tempModule = (AssessModule) result.getData().get(
					"theForm");

			request.setAttribute("assessModule", tempModule);

			return (mapping.findForward("success"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}

	}
}
