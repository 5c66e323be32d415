/*
 * Prepares the budget-manager list page. It reads the view filter, object id and menu flag, then
 * calls "getWorkViewField" on "budgetManagerService". It copies the returned field list, filter
 * lists, field config and tree views into request attributes, and
 * BudgetManagerListToolbarAction.setProperties then adds to the same request. Every failure,
 * including bad input, forwards to "error" with a message.
 */
package com.galnevia.web.action.finance.budgetManager;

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

public class BudgetManagerListAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		//过滤器ID
		String viewFilter = request.getParameter("viewFilter");
		// viewFilter and loadmenudata default to "", so the service map never holds null for them.
		// objectID gets no default.
		if (viewFilter == null) {
			viewFilter = "";
		}
		String objectId = request.getParameter("objectID");
		String loadmenudata = request.getParameter("loadmenudata");
		if(loadmenudata==null){
			loadmenudata="";
		}
		
		HashMap tab = new HashMap();
		tab.put("objectID", objectId);
		tab.put("viewFilter", viewFilter);
		tab.put("loadmenudata", loadmenudata);
		try {
			CommandResponse response2 = null;
			// Integer.parseInt fails on a missing or non-numeric objectID. The broad catch below
			// turns that into an "error" forward, unlike the toolbar action, which only catches
			// CommandException.
			tu.setObjectId(Integer.parseInt(objectId));
			response2 = tu.doProcess(tab,"getWorkViewField","budgetManagerService",userInfo);
			// A missing response, a fail flag or an exception flag each stops the request here,
			// before any list attribute is set.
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
			request.setAttribute("fieldList", (List)responseData.get("fieldList"));
			request.setAttribute("lastFilter", responseData.get("lastFilter"));
			request.setAttribute("userFilters", (List)responseData.get("userFilters"));
			request.setAttribute("viewFilterList", (List)responseData.get("viewFilterList"));
			request.setAttribute("viewFilter", (String)responseData.get("viewFilter"));
			request.setAttribute("fieldConfig", responseData.get("fieldConfig"));
			request.setAttribute("treeViewList", (ArrayList)responseData.get("treeViewList"));
			// Runs only on the success path, after the service attributes are set, and works on
			// the same request object.
			BudgetManagerListToolbarAction.setProperties(request);
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
