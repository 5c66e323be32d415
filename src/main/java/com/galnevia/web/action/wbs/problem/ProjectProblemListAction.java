/*
 * Prepares the problem list page for one object. It asks the getWorkViewField command of
 * projectProblemService for field definitions, user filters and view filters, and copies them into
 * request attributes for the "success" view. A null response, a fail flag, an exception flag or a
 * CommandException sends the user to "error" with a message instead.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectProblemListAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo uinfo = (UserInfo) session.getAttribute("userInfo");
		// Echoed before any check, so weekProgress reaches the error view too.
		request.setAttribute("weekProgress", request.getParameter("weekProgress"));
	
		// An absent filter is sent as an empty string, never as null.
		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null){
			viewFilter = "";
		}
		String objectID = request.getParameter("objectID");
		HashMap args = new HashMap();
		args.put("objectID", objectID);
		args.put("viewFilter", viewFilter);
		try {
			CommandResponse cmdRet = null;
			int oid = Integer.parseInt(objectID);
			// objectID must be a number; a missing or non-numeric value throws
			// NumberFormatException, which the CommandException handler below does not catch.
			tran.setObjectId(Integer.parseInt(objectID));
			cmdRet = tran.doProcess(args, "getWorkViewField", "projectProblemService", uinfo);
			if (cmdRet == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRet.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRet.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRet.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRet.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap ret = cmdRet.getData();
			request.setAttribute("fieldList", (List) ret.get("fieldList"));
			request.setAttribute("userFilters", (List) ret.get("userFilters"));
			request.setAttribute("viewFilterList", (List) ret.get("viewFilterList"));
			// The viewFilter attribute comes from the service response, not from the request
			// parameter read above, which only went into args.
			request.setAttribute("viewFilter", (String) ret.get("viewFilter"));
			request.setAttribute("fieldConfig", ret.get("fieldConfig"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
