/*
 * Loads one work item with everything its detail page needs. Request parameters are normalised: an
 * empty workItemID becomes "0", and a missing loadmenudata or displayFlag becomes "0". The menu
 * context values are echoed to request attributes under the names SaveWorkItemInfoAction reads,
 * and all of them go to the getWorkItem command of workItemService4Vocation. After the same null,
 * fail flag and exception flag checks as the other actions, the response's status, type, item,
 * field configuration, access, status configuration and role data are copied to the request.
 * Simple object details are added when loadmenudata is "1".
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能描述 查看工作事项信息action
 */
public class WorkItemInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse resp = null;
		String objectID = request.getParameter("objectID");// 对象类型信息
		String workItemID = request.getParameter("workItemID");
		// An empty workItemID is treated as "0", the id SaveWorkItemInfoAction takes as a new
		// item. A missing parameter makes equals throw here, before the try.
		if (workItemID.equals("")) {
			workItemID = "0";
		}
		String loadmenudata = request.getParameter("loadmenudata");
		// Defaults to "0" here, whereas SaveWorkItemInfoAction defaults a missing value to "";
		// only "1" triggers the simple object lookup below.
		if (loadmenudata == null) {
			loadmenudata = "0";
		}
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");
		String isMainEntity = request.getParameter("isMainEntity");
		// The attribute names differ from the parameters read above: eid becomes mentityid and iid
		// becomes mentityinstid, matching what SaveWorkItemInfoAction reads.
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("mentityid", eid);
		request.setAttribute("mentityinstid", iid);
		request.setAttribute("relationid", relationid);
		request.setAttribute("fromType", request.getParameter("fromType"));

		String displayFlag = request.getParameter("displayFlag");
		if (displayFlag == null) {
			displayFlag = "0";
		}
		HashMap param = new HashMap();
		param.put("objectID", objectID);
		param.put("workItemID", workItemID);
		param.put("loadmenudata", loadmenudata);
		param.put("eid", eid);
		param.put("iid", iid);
		param.put("relationid", relationid);
		param.put("isMainEntity", isMainEntity);
		param.put("displayFlag", displayFlag);

		try {
			resp = tran.doProcess(param, "getWorkItem",
					"workItemService4Vocation", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		HashMap resPonseData = resp.getData();
		ArrayList statlist = (ArrayList) resPonseData.get("statlist");// 状态列表
		ArrayList typelist = (ArrayList) resPonseData.get("typelist");// 所有的工作事项类型
		WorkitemForm workItemData = (WorkitemForm) resPonseData
				.get("workItemData");// 工作事项的详细信息
		Hashtable fieldConfig = (Hashtable) resPonseData.get("fieldConfig");// 字段的配置信息

		request.setAttribute("statlist", statlist);
		request.setAttribute("typelist", typelist);
		request.setAttribute("workItemData", workItemData);
		request.setAttribute("fieldConfig", fieldConfig);
		request.setAttribute("access",
				(WorkitemAccess) resPonseData.get("access"));
		request.setAttribute("statCfgList",
				(Hashtable) resPonseData.get("statCfgList"));
		request.setAttribute("initStatCfg",
				(Hashtable) resPonseData.get("initStatCfg"));
		request.setAttribute("roleVector", (List) resPonseData.get("roleVector"));
		request.setAttribute("simpobjRoleVector", (Vector) resPonseData.get("simpobjRoleVector"));
		// Only in this case must the response hold a "simpobj" map with simpobjID, simpobjName and
		// propertyName, and any missing entry makes toString throw. Otherwise fixed placeholders
		// are set, so the view always gets all three attributes.
		if ("1".equals(loadmenudata)) {
			HashMap simpobjMap = (HashMap) resPonseData.get("simpobj");
			request.setAttribute("simpobjID", simpobjMap.get("simpobjID")
					.toString());
			request.setAttribute("simpobjName", simpobjMap.get("simpobjName")
					.toString());
			request.setAttribute("propertyName", simpobjMap
					.get("propertyName").toString());
		} else {
			request.setAttribute("simpobjID", "-1");
			request.setAttribute("simpobjName", "");
			request.setAttribute("propertyName", "");
		}
		return mapping.findForward("success");
	}
}
