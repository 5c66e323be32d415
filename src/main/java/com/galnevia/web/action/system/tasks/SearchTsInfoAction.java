/*
 * Loads the choice lists for the task search form, status and type, from the "getSearchTs" command
 * of "tasksService". When isFilter is present, isUpdate is absent and the session holds a
 * "userFilter" map, the filter's saved values are passed along so the service can work from them.
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchTsInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tt = new TranUtil();
		HashMap map = new HashMap();

		if (request.getParameter("isFilter") != null) {
			Map userFilter = (Map) session.getAttribute("userFilter");
			// The session "userFilter" is expected to be a Map whose "userfilterMap" entry is
			// itself a Map holding "userFilterValues". A missing inner map throws
			// NullPointerException, and any isUpdate parameter skips this step.
			if (!(userFilter == null)
					&& request.getParameter("isUpdate") == null) {
				map.put("userFilter", ((Map) userFilter.get("userfilterMap"))
						.get("userFilterValues"));
			}
		}

		// The session must hold "userInfo", or this line throws a NullPointerException.
		map.put("userID", userInfo.getUserID());

		try {
			CommandResponse res = tt.doProcess(map, "getSearchTs",
					"tasksService", userInfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = res.getData();
				// These attribute names match the statlist and typelist set by the task list
				// action, so both pages can share the same form fields.
				request.setAttribute("statlist", (ArrayList) retMap
						.get("statlist"));
				request.setAttribute("typelist", (ArrayList) retMap
						.get("typelist"));
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

	}
}
