/*
 * Dispatch action whose doWorkItemWorkFlow loads workflow data for one work item through the
 * vocationWorkFlowService getWorkFlowData command, then forwards to success with displayFlag set.
 * On a null, failed or exception response it sets errorMessage, prints a message to the response
 * writer and forwards to error.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkItemWorkFlowAction extends DispatchAction {


	public WorkItemWorkFlowAction() {
	}

	public ActionForward doWorkItemWorkFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String processID = "";
		String activityID = "";
		
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		String channel = request.getParameter("channel");
		if (channel == null)
			channel = "";

		HashMap<String, String> params = new HashMap<String, String>();
		// The request's objectID is sent as objecttype and workItemID as objectid.
		params.put("objecttype", objectID);
		params.put("objectid", workItemID);
		params.put("channel", channel);

		// These are set before the call, so the error page has them too.
		request.setAttribute("objectid",workItemID);
		request.setAttribute("objecttype",objectID);
	    
		CommandResponse cs = null;
		try {

			cs = tranUtil.doProcess(params, "getWorkFlowData"
					, "vocationWorkFlowService", userInfo);
			if (cs == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				// The message goes both to the request attribute and into the response body before
				// forwarding.
				response.getWriter().println("没有完成调用");
				return mapping.findForward("error");
			} else if (cs.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + cs.getRetMsg());
				response.getWriter().println(cs.getRetMsg());
				return mapping.findForward("error");
			} else if (cs.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + cs.getRetMsg());
				response.getWriter().println(cs.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("displayFlag", cs.getData().get("displayFlag"));

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}



}
