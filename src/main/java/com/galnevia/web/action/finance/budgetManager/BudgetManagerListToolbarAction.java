/*
 * Prepares the budget manager list toolbar. objectID and projectID, with an empty workItemID, go
 * to the budgetManagerService command getWorkItemAccess, and the returned access and displayFlag
 * become request attributes before forwarding to "success". A null response, a failure flag, an
 * exception flag or a CommandException forwards to "error" with an errorMessage attribute. The
 * static setProperties copies relation, menu paging and search parameters into attributes, and
 * BudgetManagerListAction calls it too.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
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

public class BudgetManagerListToolbarAction extends Action {
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 对象ID
		String objectId = request.getParameter("objectID");
		// 项目ID
		String projectID = request.getParameter("projctID");
		
		// The project id is read from the parameter named "projctID"; when that parameter is
		// absent, "" is sent.
		if (projectID == null) {
			projectID = "";
		}

		HashMap tab = new HashMap();
		tab.put("objectID", objectId);
		tab.put("projectID", projectID);
		// workItemID is always empty here, whereas the info toolbar sends a value or "0".
		tab.put("workItemID", "");
		
		try {
			CommandResponse response2 = null;
			// A missing or non-numeric objectID throws NumberFormatException, which the
			// CommandException handler does not catch.
			tu.setObjectId(Integer.parseInt(objectId));
			response2 = tu.doProcess(tab, "getWorkItemAccess", "budgetManagerService", userInfo);
			if (response2 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response2.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response2.getRetMsg());
				return mapping.findForward("error");
			} else if (response2.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response2.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap responseData = response2.getData();
			// 操作按钮

			request.setAttribute("access", (WorkitemAccess) responseData.get("access"));
			response2.getDisplayFlag();
			request.setAttribute("displayFlag", responseData.get("displayFlag"));
			
			// The parameters are copied only on the success path; the error forwards above skip
			// setProperties.
			setProperties(request);
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Each parameter is copied to an attribute of the same name only when present, so a missing
	 * parameter never overwrites an existing attribute with null. A present one replaces it, as
	 * "isMainEntity" and "loadmenudata" may already be set. The key is lowercase "relationid",
	 * distinct from the "relationID" attribute set elsewhere.
	 */
	public static void setProperties(HttpServletRequest request) {
		if (request.getParameter("isMainEntity") != null) {
			request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
		}
		if (request.getParameter("loadmenudata") != null) {
			request.setAttribute("loadmenudata", request.getParameter("loadmenudata"));
		}
		if (request.getParameter("menupageNo") != null) {
			request.setAttribute("menupageNo", request.getParameter("menupageNo"));
		}
		if (request.getParameter("menupageSize") != null) {
			request.setAttribute("menupageSize", request.getParameter("menupageSize"));
		}

		if (request.getParameter("eid") != null) {
			request.setAttribute("eid", request.getParameter("eid"));
		}
		if (request.getParameter("iid") != null) {
			request.setAttribute("iid", request.getParameter("iid"));
		}
		if (request.getParameter("reid") != null) {
			request.setAttribute("reid", request.getParameter("reid"));
		}
		if (request.getParameter("rtype") != null) {
			request.setAttribute("rtype", request.getParameter("rtype"));
		}
		if (request.getParameter("display") != null) {
			request.setAttribute("display", request.getParameter("display"));
		}
		if (request.getParameter("relationid") != null) {
			request.setAttribute("relationid", request.getParameter("relationid"));
		}
		if (request.getParameter("searchData") != null) {
			request.setAttribute("searchData", request.getParameter("searchData"));
		}
	}
}
