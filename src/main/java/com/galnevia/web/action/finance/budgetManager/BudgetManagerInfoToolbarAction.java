/*
 * Serves the budget-manager info toolbar page. It reads the request parameters, fills defaults for
 * missing ones and copies many of them into request attributes for the view. It stores a channel
 * on the session's UserInfo, builds a parameter map and asks "budgetManagerService" for
 * "getWorkItemChangeStat" through TranUtil. On success it exposes statList, access and displayFlag
 * and forwards to "success". Any failed call forwards to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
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

public class BudgetManagerInfoToolbarAction extends Action {

	@SuppressWarnings( { "unchecked" })
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		// Precondition: the session must hold a "userInfo" object, because the channel is set on
		// it below without a null check.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 获得参数
		String objectId = request.getParameter("objectID");
		String workItemId = request.getParameter("workItemID");
		String projectId = request.getParameter("projectID");
		
		String occurdate = request.getParameter("occurdate");
		
		String loadmenudata = request.getParameter("loadmenudata");
		// projectID falls back to "" only when it is absent, while workItemID also falls back to
		// "0" when it is empty, so the service map always holds non-null values for both.
		if (projectId == null) {
			projectId = "";
		}
		if (workItemId == null || workItemId.equals("")) {
			workItemId = "0";
		}

		if (loadmenudata == null) {
			loadmenudata = "0";
		}

		String isMainEntity = request.getParameter("isMainEntity");
		
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String reid = request.getParameter("relationid");
		// These attributes pass the raw parameters through unchanged, so a missing eid, iid,
		// relationid, isMainEntity or occurdate reaches the view as null.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("eid", eid);
		request.setAttribute("iid", iid);
		request.setAttribute("relationid", reid);
		request.setAttribute("isMainEntity", isMainEntity);
		
		request.setAttribute("occurdate", occurdate);
		HashMap tab = new HashMap();
		String fromType = request.getParameter("fromType");
		if (fromType == null)
			fromType = "";
		String eId = request.getParameter("mainEntityID");
		if (eId == null)
			eId = "";
		String iId = request.getParameter("mainEntityInstanseID");
		if (iId == null)
			iId = "";
		String rId = request.getParameter("relationID");
		if (rId == null)
			rId = "";
		// 模块进入的参数
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", eId);
		request.setAttribute("mainEntityInstanseID", iId);
		request.setAttribute("relationID", rId);

		String channel = request.getParameter("channel");
		// Entry from "mywork" forces the channel to "mainPage" and adds channel and fromType to
		// the service map. Any other entry clears the channel. Because UserInfo lives in the
		// session, the value carries over to later requests.
		if (fromType != null && fromType.equals("mywork")) {
			channel = "mainPage";
			userInfo.setChannel(channel);
			tab.put("channel", channel);
			tab.put("fromType", fromType);
		} else {
			userInfo.setChannel("");
		}
		tab.put("objectID", objectId);
		tab.put("workItemID", workItemId);
		tab.put("projectID", projectId);
		
		try {
			CommandResponse response2 = null;
			// objectID must be numeric. A missing or non-numeric value throws
			// NumberFormatException, which the CommandException catch below does not handle, so it
			// leaves execute.
			tu.setObjectId(Integer.parseInt(objectId));
			response2 = tu.doProcess(tab, "getWorkItemChangeStat",
					"budgetManagerService", userInfo);
			// The checks run in order: no response, then the fail flag, then the exception flag.
			// Each one forwards to "error", and the last two add the service's retMsg.
			if (response2 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response2.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response2.getRetMsg());
				return mapping.findForward("error");
			} else if (response2.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response2.getRetMsg());
				return mapping.findForward("error");
			}
			// On success the service's data map is expected to carry "statList" (a List), "access"
			// (a WorkitemAccess) and "displayFlag".
			HashMap responseData = response2.getData();
			request.setAttribute("statList", (List) responseData
					.get("statList"));
			request.setAttribute("access", (WorkitemAccess) responseData
					.get("access"));

			request.setAttribute("displayFlag", responseData
					.get("displayFlag"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
