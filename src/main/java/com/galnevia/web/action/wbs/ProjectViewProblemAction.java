/*
 * Loads one page of board items for the problem view. Request parameters are defaulted and packed
 * into a map with the page number and a fixed page size, then sent as getobjList to
 * mainViewService. The reply's item list, status and type lists, page total and filter lists go on
 * the request, along with the filter values used, so the page can redraw its controls and paging.
 * viewType "1" selects the successproblem forward, and any other value selects the success
 * forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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
 * @describe 看板显示问题
 *
 */
public class ProjectViewProblemAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)

	{
		HttpSession tempsession = request.getSession();
		UserInfo userInfo = (UserInfo)tempsession.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String viewType = request.getParameter("viewType");
		// Without a viewType the literal "searchByFilterid" is used, which is not "1", so such
		// requests end at the success forward.
		if(viewType==null)
			viewType = "searchByFilterid";
		String searchByFilterid = request.getParameter("searchByFilterid");
		String objsearchByFilterid = request.getParameter("objsearchByFilterid");
		String weekProgress = request.getParameter("weekProgress");

		// Missing filters fall back to "0" and weekProgress falls back to "1"; these defaults are
		// both sent to the service and echoed back to the page.
		if (searchByFilterid == null)
			searchByFilterid = "0";
		if (objsearchByFilterid == null)
			objsearchByFilterid = "0";
		if (weekProgress == null)
			weekProgress = "1";

		HashMap para = new HashMap();
		String pageNumber = null;
		pageNumber = request.getParameter("currentPage");

		// The page number comes from the parameter first, then from a request attribute set by an
		// earlier forward, and finally defaults to "1". The text "null" counts as absent, so
		// currentPage=null gives page 1.
		if (pageNumber == null) {
			pageNumber = (String) request.getAttribute("currentPage");
		}
		// Page size is fixed at 20 whatever the request holds; it is sent to the service and also
		// exposed so paging links match the data.
		String pagesize = "20";

		if (pageNumber == null || pageNumber.equals("null"))
			pageNumber = "1";
		para.put("currentPage", String.valueOf(pageNumber));
		para.put("pageSize", String.valueOf(pagesize));

		para.put("searchByFilterid", searchByFilterid);
		para.put("objsearchByFilterid", objsearchByFilterid);

		para.put("weekProgress", weekProgress);
		para.put("viewType", viewType);

		try {
			CommandResponse commandResponse = tranUtil.doProcess(para, "getobjList", "mainViewService", userInfo);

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
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));

			ArrayList list = (ArrayList) commandResponse.getData().get("objList");

			// pageTotal is expected as a String in the reply map; the cast fails for any other
			// type.
			request.setAttribute("pageTotal",
					(String) dataMap.get("pageTotal"));
			request.setAttribute("pageSize", pagesize);
			request.setAttribute("currentPage", String.valueOf(pageNumber));
			request.setAttribute("viewType", viewType);
			request.setAttribute("successMessage", commandResponse
					.getRetMsg());

			request.setAttribute("objList", list);
			request.setAttribute("statlist", (ArrayList)dataMap.get("statlist"));
			request.setAttribute("typelist", (ArrayList)dataMap.get("typelist"));

			request.setAttribute("objsearchByFilterid", objsearchByFilterid);
			request.setAttribute("searchByFilterid", searchByFilterid);
			request.setAttribute("weekProgress", weekProgress);


		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}

		if(viewType.equals("1")){
			return mapping.findForward("successproblem");
		}
		return mapping.findForward("success");

	}

}
