/*
 * Loads the state-change data for one work item and hands it to the toolbar view. Request
 * parameters are read and defaulted, and the menu-context values are copied straight to request
 * attributes. The session user's channel is set from fromType, and one map goes to the
 * "getWorkItemChangeStat" command of "workItemService4Vocation" through TranUtil. On success the
 * returned statList, property and access entries become request attributes for the "success"
 * forward. A null, failed or exception response, or a CommandException, sets errorMessage and
 * forwards to "error".
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class WorkItemInfoToolbarAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		
		String iObjectID = request.getParameter("objectID");
		String itemID = request.getParameter("workItemID");
		String projectID = request.getParameter("projectID");
		// A missing or empty projectID or workItemID becomes "0", so the service gets "0" rather
		// than null or an empty string.
		if (projectID == null || "".equals(projectID)){
			projectID = "0";
		}
		if (itemID == null || itemID.equals(""))
			itemID=("0");
		
		String loadmenudata = request.getParameter("loadmenudata"); //是否是从菜单进入，是:1
		if (loadmenudata == null) {
			loadmenudata = "0";
		}
		
		String isMainEntity = request.getParameter("isMainEntity");
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");
		request.setAttribute("loadmenudata", loadmenudata);
		request.setAttribute("eid", eid);
		request.setAttribute("iid", iid);
		request.setAttribute("relationid", relationid);
		request.setAttribute("isMainEntity", isMainEntity);
		
		HashMap poInMap = new HashMap();
		String fromType = request.getParameter("fromType");
		request.setAttribute("fromType", fromType);
		String channel = request.getParameter("channel");
		String flowid = request.getParameter("flowid");
		// Only fromType "mywork" sets the channel to "mainPage", both on the session's UserInfo
		// and in the service map. Any other value clears the user's channel to "", so the UserInfo
		// object keeps whatever the latest toolbar request decided.
		if(fromType != null && fromType.equals("mywork")){
			channel = "mainPage";
			ui.setChannel(channel);
			poInMap.put("fromType", fromType);
		}else{
			ui.setChannel("");
		}
		// Without this step a request with no channel and no "mywork" would put null into the map
		// under "channel".
		if (channel==null){
			channel = "";
		}
		
		poInMap.put("objectID",iObjectID);
		poInMap.put("workItemID", itemID);
		poInMap.put("projectID", projectID);
		poInMap.put("channel",channel);
		if(flowid!=null){
			poInMap.put("flowid",flowid);
		}
		
		try {
			CommandResponse pobResponse = null;
			// parseInt throws NumberFormatException on a missing or non-numeric objectID. Only
			// CommandException is caught below, so that exception leaves execute.
			tran.setObjectId(Integer.parseInt(iObjectID));
			pobResponse = tran.doProcess(poInMap, "getWorkItemChangeStat", "workItemService4Vocation", ui);
            // The checks run in a fixed order: no response, then the fail flag, then the exception
            // flag. Each one forwards to "error" with its own message prefix plus getRetMsg().
            if(pobResponse == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(pobResponse.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + pobResponse.getRetMsg());
				return mapping.findForward("error");
			}else if(pobResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + pobResponse.getRetMsg());
				return mapping.findForward("error");
			}else{
				HashMap cmdmap = pobResponse.getData();
				request.setAttribute("statList", (List) cmdmap.get("statList"));
				request.setAttribute("property", cmdmap.get("property"));  
				request.setAttribute("access", cmdmap.get("access"));  
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
