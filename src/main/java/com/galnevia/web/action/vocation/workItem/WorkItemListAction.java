/*
 * Prepares a work-item list page by loading the view's column and filter configuration. The
 * viewFilter and loadmenudata parameters default to "" and go, with objectID, to the
 * "getWorkViewField" command of "workItemService4Vocation". On a usable response the field,
 * filter, tree-view, field-config and icon entries become request attributes, along with the
 * global entity list and the request's fromType. WorkItemListToolbarAction.setProperties is then
 * applied to the same request. Any failure or exception sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		
		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null) {
			viewFilter = "";
		}
		String objectID = request.getParameter("objectID");
		String loadmenudata = request.getParameter("loadmenudata"); // 是否是从菜单进入，是:1
		if (loadmenudata == null) {
			loadmenudata = "";
		}

		HashMap poInMap = new HashMap();
		poInMap.put("objectID", objectID);
		poInMap.put("viewFilter", viewFilter);
		poInMap.put("loadmenudata", loadmenudata);
		try {
			CommandResponse pobResponse = null;
			// objectID is parsed here, inside the try, so a missing or non-numeric objectID ends
			// in the catch below and forwards to "error".
			int iObjectID = Integer.parseInt(objectID);
			tran.setObjectId(Integer.parseInt(objectID));
			pobResponse = tran.doProcess(poInMap, "getWorkViewField", "workItemService4Vocation", ui);
			if (pobResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (pobResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + pobResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (pobResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + pobResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap cmdmap = pobResponse.getData();
				request.setAttribute("fieldList", (List) cmdmap.get("fieldList"));
				request.setAttribute("lastFilter", cmdmap.get("lastFilter"));
				request.setAttribute("userFilters", (List) cmdmap.get("userFilters"));
				request.setAttribute("viewFilterList", (List) cmdmap.get("viewFilterList"));
				request.setAttribute("treeViewList", (ArrayList) cmdmap.get("treeViewList"));
				// The viewFilter attribute comes from the service response, not from the request
				// parameter. The page therefore shows the filter the service settled on.
				request.setAttribute("viewFilter", (String) cmdmap.get("viewFilter"));
				request.setAttribute("fieldConfig", cmdmap.get("fieldConfig"));
				request.setAttribute("entityList", EntityUtils.getEntityList());
				request.setAttribute("fromType", request.getParameter("fromType"));
				request.setAttribute("objIcon", (String) cmdmap.get("objIcon"));
				// This runs only on the success path, after every list attribute has been set on
				// the request.
				WorkItemListToolbarAction.setProperties(request);
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
