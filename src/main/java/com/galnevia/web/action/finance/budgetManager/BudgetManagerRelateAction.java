/*
 * Prepares the budget-manager relation page. The relation context parameters are copied into
 * request attributes, with null turned into "". It then calls the "getBudgetManagerRelate" command
 * of budgetManagerService through TranUtil, for the given object id, view filter and source type.
 * The returned field lists, filters, field configuration and tree view are exposed as request
 * attributes before forwarding to "success". A null, failed or exception-flagged response, or a
 * CommandException, sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.mywork.workItem.WorkItemListToolbarAction;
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

public class BudgetManagerRelateAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		
		final HttpSession session = request.getSession();
		TranUtil te = new TranUtil();
		final UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		// Each context parameter is turned from null into "", so the view always receives a string
		// attribute and never a missing one.
		String fromType = request.getParameter("fromType");
		if(fromType == null){
			fromType = "";
		}
		String mainEntityID = request.getParameter("mainEntityID");
		if(mainEntityID == null){
			mainEntityID = "";
		}
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID == null){
			mainEntityInstanseID = "";
		}
		String relationID = request.getParameter("relationID");
		if(relationID == null){
			relationID = "";
		}
		
		String isMainEntity = request.getParameter("isMainEntity");
		if(isMainEntity == null){
			isMainEntity = "";
		}
		
		String loadmenudata = request.getParameter("loadmenudata");
		if(loadmenudata == null){
			loadmenudata = "";
		}
		
		// These values are echoed back unchanged so the forwarded page can carry the same
		// main-entity, relation and menu-loading context into its own later requests.
		request.setAttribute("isMainEntity", isMainEntity);
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", mainEntityID);
		request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
		request.setAttribute("relationID", relationID);
		request.setAttribute("loadmenudata", loadmenudata);
		
		String projectID = request.getParameter("projectID");
		if(projectID == null){
			projectID = "";
		}
		request.setAttribute("projectID", projectID);
		
		// This viewFilter is only the input sent to the service; the viewFilter attribute the page
		// sees is set later from the service reply.
		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null)
		{
			viewFilter = "";
		}
		// objectID is not defaulted, so a missing value goes into the parameter map as null.
		String objectID = request.getParameter("objectID");

		HashMap hmapParameter = new HashMap();
		hmapParameter.put("objectID", objectID);
		hmapParameter.put("viewFilter", viewFilter);
		hmapParameter.put("fromType", fromType);

		HashMap hmapRet = null;
		try
		{
			// objectID must be a decimal integer; a missing or non-numeric value makes
			// Integer.parseInt throw NumberFormatException, which is not a CommandException and so
			// is not turned into the error forward below.
			Integer.parseInt(objectID); 
			te.setObjectId(Integer.parseInt(objectID));
			// The command name and service name select the server-side operation, and the
			// session's userInfo is passed along with the parameter map.
			CommandResponse cmdResp = te.doProcess(hmapParameter, "getBudgetManagerRelate","budgetManagerService",userInfo);
			// The response is checked in order: null, then the fail flag, then the exception flag;
			// only a response passing all three reaches getData.
			if (cmdResp == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdResp.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdResp.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			hmapRet = cmdResp.getData();
			
			// Each reply entry is exposed under the same name the service used; a missing key just
			// yields a null attribute.
			request.setAttribute("fieldList", (List) hmapRet.get("fieldList"));
			request.setAttribute("lastFilter", hmapRet.get("lastFilter"));
			request.setAttribute("userFilters", (List) hmapRet.get("userFilters"));

			request.setAttribute("viewFilterList", (List) hmapRet.get("viewFilterList"));
			request.setAttribute("viewFilter", (String) hmapRet.get("viewFilter"));
			request.setAttribute("fieldConfig", hmapRet.get("fieldConfig"));
			request.setAttribute("treeViewList", (ArrayList) hmapRet.get("treeViewList"));
			// Lets WorkItemListToolbarAction add its own request attributes before the view is
			// rendered.
			WorkItemListToolbarAction.setProperties(request);
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
