/*
 * Saves the predecessor tasks of a task through updatePreTasks on taskManageService. taskID and
 * projectID are passed as strings, and the posted _pretask, taskrelation and bufferdays arrays are
 * zipped by index into a list of three-element string arrays. The response data is not used, and
 * success forwards to success with no attributes set. A null response, fail flag, exception flag
 * or CommandException forwards to error with an errorMessage.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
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

/**
 * updatePreTasks
 */
public class UpdatePreTasksAction  extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil      cmdUtil        = new TranUtil();
		UserInfo      userInfo   = (UserInfo) session.getAttribute("userInfo");
		
		HashMap hm = new HashMap();
		hm.put("taskID",request.getParameter("taskID"));
		// The map key is the lower-case projectid, unlike the request parameter name, so the
		// service must read it under that key.
		hm.put("projectid", request.getParameter("projectID"));
		String[] preTaskIds = request.getParameterValues("_pretask");
		String[] taskrelations = request.getParameterValues("taskrelation");
		String[] bufferdays = request.getParameterValues("bufferdays");
		// With no _pretask values the list stays empty, so the service still receives a list under
		// preTasks rather than nothing.
		List preTasks=new ArrayList();
		if (preTaskIds != null) {
			// each entry: {pre-task id, relation, buffer days}
			for (int i = 0; i < preTaskIds.length; i++) {
				String[] ss = new String[3];
				ss[0] = preTaskIds[i];
				// taskrelation and bufferdays must each have at least as many values as _pretask,
				// or the indexing throws ArrayIndexOutOfBoundsException. Example: _pretask
				// [12,15], taskrelation [r1,r2] and bufferdays [0,2] give {12,r1,0} and {15,r2,2}.
				ss[1] = taskrelations[i];
				ss[2] = bufferdays[i];
				preTasks.add(ss);
			}
		}
		hm.put("preTasks",preTasks);
		
		try {
			CommandResponse response_loc = null;
			response_loc = cmdUtil.doProcess(hm, "updatePreTasks", "taskManageService",userInfo);
			if (response_loc == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response_loc.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response_loc.getRetMsg());
				return mapping.findForward("error");
			}
			if (response_loc.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response_loc.getRetMsg());
				return mapping.findForward("error");
			}
			response_loc.getData();
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
