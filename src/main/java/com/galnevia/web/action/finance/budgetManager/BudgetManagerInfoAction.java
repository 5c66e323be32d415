/*
 * Loads one budget work item and everything its edit page needs. It reads the request parameters,
 * defaults several of them, and echoes them back as request attributes. The same values go into a
 * map for "getWorkItem" on "budgetManagerService", called through TranUtil. On a usable response
 * it copies lists, field configuration, access rights and role vectors from the response data into
 * request attributes and forwards to "success". A null, failed or exceptional response, or a
 * CommandException, sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BudgetManagerInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String occurdate = request.getParameter("occurdate");

		String projectID = request.getParameter("projectID");

		// A null or empty workItemID becomes "0" before it reaches the service map.
		if (workItemID == null || workItemID.equals(""))
			workItemID = "0";

		String loadmenudata = request.getParameter("loadmenudata");

		// A missing loadmenudata becomes "0". Only the value "1" makes the code below read the
		// "simpobj" entry.
		if (loadmenudata == null)
			loadmenudata = "0";

		String enid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String requestreid = request.getParameter("relationID");

		// The lowercase "relationid" parameter is used only when "relationID" is absent.
		if (requestreid == null)
			requestreid = request.getParameter("relationid");
		String isMainEntity = request.getParameter("isMainEntity");

		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("mentityid", enid);
		request.setAttribute("mentityinstid", iid);
		request.setAttribute("relationid", requestreid);

		HashMap param = new HashMap();

		String fromType = request.getParameter("fromType");

		if (fromType == null)
			fromType = "";

		String mainEntityID_f = request.getParameter("mainEntityID");

		if (mainEntityID_f == null)
			mainEntityID_f = "";

		// The parameter and attribute name "mainEntityInstanseID" is used exactly as spelled, so
		// the page must use the same spelling.
		String mainEntityInstanceID_f = request
				.getParameter("mainEntityInstanseID");

		if (mainEntityInstanceID_f == null)
			mainEntityInstanceID_f = "";

		// This reads the same "relationID" parameter but defaults to "" without the lowercase
		// fallback. For a request carrying only relationid=5, the "relationid" attribute is "5"
		// while "relationID" is "".
		String relationID_f = request
				.getParameter("relationID");

		if (relationID_f == null)
			relationID_f = "";

		request.setAttribute("isMainEntity", isMainEntity);
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", mainEntityID_f);
		request.setAttribute("mainEntityInstanseID", mainEntityInstanceID_f);
		request.setAttribute("relationID", relationID_f);
		param.put("projectID", projectID);
		param.put("objectID", objectID);
		param.put("workItemID", workItemID);
		param.put("loadmenudata", loadmenudata);
		param.put("eid", enid);
		param.put("iid", iid);
		param.put("relationid", requestreid);

		param.put("isMainEntity", isMainEntity);

		param.put("occurdate", occurdate);

		try {
			HashMap hs = null;

			CommandResponse res = tu.doProcess(param, "getWorkItem",
					"budgetManagerService", userinfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			;
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}

			hs = res.getData();
			
			// A missing projectID is null, not "", so it also passes this test and sets
			// projectName.
			if (!"".equals(projectID)) {
				request.setAttribute("projectName", (String) hs
						.get("projectName"));
			}
			
			// Each cast below assumes the service stored that exact type under the key. A
			// different type throws ClassCastException, which the CommandException handler does
			// not catch.
			request.setAttribute("statlist", (ArrayList) hs.get("statlist"));
			request.setAttribute("typelist", (ArrayList) hs.get("typelist"));
			request.setAttribute("workItemData", (WorkitemForm) hs
					.get("workItemData"));
			request.setAttribute("fieldConfig", (Hashtable) hs
					.get("fieldConfig"));
			request.setAttribute("access", (WorkitemAccess) hs.get("access"));
			request.setAttribute("statCfgList", (Hashtable) hs
					.get("statCfgList"));
			request.setAttribute("initStatCfg", (Hashtable) hs
					.get("initStatCfg"));
			request
					.setAttribute("roleVector", (Vector) hs.get("roleVector"));
			request.setAttribute("simpobjRoleVector", (Vector) hs
					.get("simpobjRoleVector"));
			request.setAttribute("resourcestype", (ArrayList) hs
					.get("resourcestype"));
			request.setAttribute("costsubject", (ArrayList) hs
					.get("costsubject"));
			request.setAttribute("stageid", (ArrayList) hs
					.get("stageid"));

			if ("1".equals(loadmenudata)) {
				// When loadmenudata is "1", the "simpobj" map must be present and hold non-null
				// simpobjID, simpobjName and propertyName, because each value is dereferenced with
				// toString.
				HashMap orgHash = (HashMap) hs.get("simpobj");
				request.setAttribute("simpobjID", orgHash.get("simpobjID")
						.toString());
				request.setAttribute("simpobjName", orgHash.get("simpobjName")
						.toString());
				request.setAttribute("propertyName", orgHash.get("propertyName")
						.toString());
			} else {
				// The defaults "-1" and "" ensure the page always receives these three attributes,
				// even when no menu data was requested.
				request.setAttribute("simpobjID", "-1");
				request.setAttribute("simpobjName", "");
				request.setAttribute("propertyName", "");
			}
			request.setAttribute("costtype", (ArrayList) hs
					.get("costtype"));

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");

	}
}
