/*
 * Loads the data for the work item search page by running "getSearchWorkItem" on
 * "myWorkItemService" with the objectID request parameter. A thrown CommandException, a null
 * response, a set fail flag or a set exception flag each sets an errorMessage request attribute
 * and forwards to "error". Otherwise the status list, type list, work item data and field
 * configuration from the response are placed in request attributes and the action forwards to
 * "success".
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchWorkItemAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String objectID = request.getParameter("objectID");
		
		HashMap tasksHm = new HashMap();
		tasksHm.put("objectID",objectID);
		
		CommandResponse cr = null;
		try {
			// A CommandException from the call is reported with its message instead of being
			// propagated.
			cr = tu.doProcess(tasksHm, "getSearchWorkItem", "myWorkItemService", userInfo);
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// The null check comes first because the flag checks below dereference the response.
		if (cr == null){
			request.setAttribute("errorMessage", "没有完成调用");
			return mapping.findForward("error");
		}
		if (cr.getFailFlag()){
			request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			return mapping.findForward("error");
		}
		if (cr.getIsException()){
			request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			return mapping.findForward("error");
		}
		
		// The casts below require the service to return these four keys with these types, because
		// a ClassCastException here is not caught.
		HashMap hash = cr.getData();
		
		request.setAttribute("statlist", (ArrayList)hash.get("statlist"));
		request.setAttribute("typelist", (ArrayList)hash.get("typelist"));
		request.setAttribute("workItemData", (WorkitemForm)hash.get("workItemData"));
		request.setAttribute("fieldConfig", (Hashtable)hash.get("fieldConfig"));
		
		return mapping.findForward("success");
	}

}
