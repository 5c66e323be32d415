/*
 * Fetches a WorkitemAccess for a work item's files from the getWorkItemAccess command of
 * taskFileService and hands it to the toolbar view. The objectID and workItemID come from the
 * request, and projectID is always sent as an empty string. The returned access and displayFlag,
 * plus the request's rwFlag passed through unchanged, become request attributes before forwarding
 * to success. A null response or a fail or exception flag forwards to error with a message.
 */
package com.galnevia.web.action.task;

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

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		
		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
		
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		// rwFlag is not sent to the service; it only reaches the view.
		String rwFlag = request.getParameter("rwFlag");
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("objectID", objectID);
		param.put("projectID", "");
		param.put("workItemID", workItemID);
		
		try {
			HashMap retMap = null;
			CommandResponse resp = tranUtil.doProcess(param, "getWorkItemAccess", "taskFileService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				retMap = resp.getData();
				// The cast requires the access entry to be a WorkitemAccess or null, otherwise it
				// throws ClassCastException.
				request.setAttribute("access", (WorkitemAccess) retMap.get("access"));
				request.setAttribute("displayFlag", retMap.get("displayFlag"));
				request.setAttribute("rwFlag", rwFlag);
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
