/*
 * Loads the conversion data for one maintenance item. The item ID, entry source and page URL come
 * from request parameters; when no maintainID parameter exists, all three are taken from request
 * attributes instead, so another action can forward here with them. After defaults are applied,
 * the ID and the user's identity are sent as "getTransform" to "wbsmaintenanService", and failures
 * lead to "error". Otherwise the value object, access info, original list, lookup lists and plan
 * map become request attributes for "success".
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 取维护项目转换信息的Action.
 */
public class GetTransformAction extends Action {
	/**
	 * execute method.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 取session
		HttpSession session = request.getSession();
		// 取获得用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 生成Command过程工具
		TranUtil tran = new TranUtil();

		// 要维护的项目ID
		String maintainID = request.getParameter("maintainID");
		String fromType = request.getParameter("fromType");
		String pageUrl = request.getParameter("pageUrl");
		// The fallback depends on maintainID alone. When that parameter is absent, the fromType
		// and pageUrl parameters are discarded too, even if present, and replaced by the
		// attributes.
		if (maintainID == null) {
			maintainID = (String) request.getAttribute("maintainID");
			pageUrl = (String) request.getAttribute("pageUrl");
			fromType = (String) request.getAttribute("fromType");
		}

		String budgetType = request.getParameter("budgetType");
		if ((budgetType == null) || (budgetType.equals("")))
			budgetType = "0";

		// A null fromType from either source becomes "project". pageUrl gets no default and may
		// stay null.
		if (fromType == null)
			fromType = "project";

		// A maintainID that is missing or empty after both sources becomes "0". That value is the
		// one sent to the service and echoed to the page.
		if ((maintainID == null) || (maintainID.equals("")))
			maintainID = "0";

		// 创建输入参数
		HashMap params = new HashMap();
		params.put("maintainID", maintainID); // 要维护项目ID
		params.put("userID", userInfo.getUserID());
		params.put("userName", userInfo.getUserName());

		// 执行过程交易
		try {
			CommandResponse out = tran.doProcess(params, "getTransform",
					"wbsmaintenanService", userInfo);
			// 处理返回信息
			if (out == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (out.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ out.getRetMsg());
				return mapping.findForward("error");
			}
			if (out.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ out.getRetMsg());
				return mapping.findForward("error");
			}
			// 取返回信息
			HashMap resultMap = out.getData();
			request.setAttribute("vo", (MaintenanceVO) resultMap.get("vo"));
			// The ID echoed here is the one that was sent, not a value from the response.
			request.setAttribute("maintainID", maintainID);
			request.setAttribute("projectType",
					(String) resultMap.get("projectType"));
			request.setAttribute("fromType", fromType);
			request.setAttribute("pageUrl", pageUrl);
			request.setAttribute("demandAccess", (DemandAccess) resultMap
					.get("demandAccess"));
			request.setAttribute("convertflag", (String) resultMap.get("convertflag"));
			request.setAttribute("originalList", (ArrayList) resultMap
					.get("originalList"));
			request.setAttribute("statlist", (ArrayList) resultMap
					.get("statlist"));
			request.setAttribute("typelist", (ArrayList) resultMap
					.get("typelist"));
			request.setAttribute("plan", (HashMap) resultMap.get("plan"));

			// An earlier success message or a "message" parameter keeps the service's return
			// message from replacing it.
			if ((request.getAttribute("successMessage") == null)
					&& (request.getParameter("message") == null))
				request.setAttribute("successMessage", out.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
