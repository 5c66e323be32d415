/*
 * Fetches the status-change data for a work item's toolbar and places it on the request for the
 * view. execute fills in defaults and exposes the entity context parameters as request attributes.
 * It then picks a myWorkItemService command from the numeric objectID, sets that id on the
 * TranUtil and runs the command with the session's userInfo. The response passes the same three
 * checks as in the other actions before statList, access and displayFlag are copied out; a failed
 * check or a CommandException selects "error".
 */
package com.galnevia.web.vocation.mywork.workItem;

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

public class WorkItemInfoToolbarAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String projectID = request.getParameter("projectID");
		if (projectID == null) {
			projectID = "";
		}
		// workItemID must not be null; an empty one becomes "0", and a missing projectID is sent
		// as an empty string.
		if (workItemID.equals("")){
			workItemID = "0";
		}
		String loadmenudata = request.getParameter("loadmenudata");
		if(loadmenudata == null){
			loadmenudata = "0";
		}
		String isMainEntity = request.getParameter("isMainEntity");
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");
		// These context values go only to the view; the service receives just objectID, workItemID
		// and projectID.
		request.setAttribute("loadmenudata", loadmenudata);

		request.setAttribute("eid", eid);
		request.setAttribute("iid", iid);
		request.setAttribute("relationid", relationid);
		request.setAttribute("isMainEntity", isMainEntity);

		HashMap para = new HashMap();
		para.put("objectID", objectID);
		para.put("workItemID", workItemID);
		para.put("projectID",projectID);
		CommandResponse rsp = null;
		try {
			// objectID must parse as an int; a NumberFormatException is not caught by the
			// CommandException handler and leaves execute.
			int objectid = Integer.parseInt(objectID);
			// Each id from 2001 to 2010 has its own numbered command; for example, objectID "2005"
			// runs getWorkItemChangeStatForsimp5.
			if(objectid == 2001){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp1",
						"myWorkItemService", userInfo);
			}else if(objectid == 2002){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp2",
						"myWorkItemService", userInfo);
			}else if(objectid == 2003){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp3",
						"myWorkItemService", userInfo);
			}else if(objectid == 2004){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp4",
						"myWorkItemService", userInfo);
			}else if(objectid == 2005){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp5",
						"myWorkItemService", userInfo);
			}else if(objectid == 2006){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp6",
						"myWorkItemService", userInfo);
			}else if(objectid == 2007){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp7",
						"myWorkItemService", userInfo);
			}else if(objectid == 2008){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp8",
						"myWorkItemService", userInfo);
			}else if(objectid == 2009){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp9",
						"myWorkItemService", userInfo);
			}else if(objectid == 2010){
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp10",
						"myWorkItemService", userInfo);
			}
			/*其他简单对象 统一方法*/
			else if(objectid > 2010){
				// Any id above 2010, such as 2011, uses the shared unnumbered
				// getWorkItemChangeStatForsimp command.
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStatForsimp",
						"myWorkItemService", userInfo);
			}
			else{
				// Ids below 2001, including zero and negative values, fall through to
				// getWorkItemChangeStat.
				tran.setObjectId(objectid);
				rsp = tran.doProcess(para, "getWorkItemChangeStat",
						"myWorkItemService", userInfo);
			}
			// A null response, a fail flag or an exception flag each sets its own message, with
			// retMsg added for the last two, and returns before any data is read.
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ rsp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap rspdata = rsp.getData();
			
			request.setAttribute("statList", (List) rspdata
					.get("statList"));
			request.setAttribute("access", (WorkitemAccess) rspdata
					.get("access"));
			// displayFlag is passed on without a cast, so its type is whatever the service stored.
			request.setAttribute("displayFlag", rspdata.get("displayFlag"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	
}
