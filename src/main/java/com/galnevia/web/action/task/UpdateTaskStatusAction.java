/*
 * Asks the updateTaskStatus command of taskManageService, through TranUtil, to update the status
 * of the task given by taskID. On success it sets the middle attribute to the task tree URL for
 * the request's project and sets right to empty. It then forwards to updateTaskStatus instead of
 * success. A null response or a fail or exception flag forwards to error with a message.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class UpdateTaskStatusAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		
		TranUtil tranUtil = new TranUtil();
		
		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
		
		String taskID = request.getParameter("taskID");
		String projectID = request.getParameter("projectID");
		
		HashMap param = new HashMap();
		// Only taskID goes to the service; projectID is used solely to build the tree URL below.
		param.put("taskID", taskID);
		
		try {
			CommandResponse resp = tranUtil.doProcess(param, "updateTaskStatus", "taskManageService", userInfo);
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
				HashMap retMap = resp.getData();
				// projectID is appended unencoded, so a missing parameter yields projectID=null in
				// the URL.
				request.setAttribute("middle", "/project/wbs/task/initTaskTreeAction.do?projectID=" + projectID);
				request.setAttribute("right", "");
				return mapping.findForward("updateTaskStatus");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
