/*
 * Prepares the file toolbar for a work item. objectID, workItemID and an optional channel go to
 * the getWorkItemAccess command of workItemService4phase, and the returned WorkitemAccess and
 * displayFlag become request attributes for the success view. A missing or flagged response, or a
 * CommandException, sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemFileToolbarAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");
		String workitemID = request.getParameter("workItemID");
		
		String channel = request.getParameter("channel");
		// A missing channel is sent as an empty string rather than null.
		if(channel == null)
			channel = "";
		
		

		HashMap map  = new HashMap();

		map.put("objectID",objectID);
		// projectID is always sent empty from this action.
		map.put("projectID","");
		map.put("workItemID",workitemID);
		map.put("channel",channel);
		
		try {
			
														
			CommandResponse response1 = null;

			response1 = tranUtil.doProcess(map, "getWorkItemAccess", "workItemService4phase", userInfo);
			
			if (response1 == null) {				
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(response1.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}else if(response1.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap data = response1.getData();
			
			// access is cast to WorkitemAccess, while displayFlag is passed on with whatever type
			// the service stored.
			request.setAttribute("access", (WorkitemAccess)data.get("access"));
			request.setAttribute("displayFlag", data.get("displayFlag"));
			
			return mapping.findForward("success"); 
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
