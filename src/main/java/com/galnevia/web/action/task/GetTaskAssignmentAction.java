/*
 * Loads the resources that can be assigned to one task and hands them to a view. The task id comes
 * from the request parameter or, failing that, a request attribute. It is sent through TranUtil to
 * the getTaskAssignment command of taskManageService, and the reply's lists and flags are copied
 * into request attributes before forwarding.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @Function <br>
 *           根据任务可供使用的资源
 */
public class GetTaskAssignmentAction extends Action {
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String taskid = request.getParameter("taskID");
		// Falling back to the request attribute lets the id arrive either as a query parameter or
		// as an attribute placed on the same request.
		if (taskid == null) {
			taskid = (String)request.getAttribute("taskID");
		}
		HashMap commandParam = new HashMap();
		commandParam.put("taskID", taskid);
	
		try {
			CommandResponse resp = tranUtil.doProcess(commandParam,
					"getTaskAssignment", "taskManageService", userInfo);
			/**
			 * 检查返回结果
			 */
			if (resp == null) {
				// A null response, the fail flag and the exception flag are checked in that order;
				// each stores an errorMessage and forwards to error, so nothing below runs on a
				// failed reply.
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap retMap = resp.getData();
			request.setAttribute("taskAssignment",
					(ArrayList)retMap.get("taskAssignment"));
			
			request.setAttribute("pjres",
					(ArrayList)retMap.get("pjres"));
			request.setAttribute("pptype",
					(String)retMap.get("pptype"));
			request.setAttribute("taskID", taskid);
			request.setAttribute("successMessage", resp.getRetMsg());
			request.setAttribute("seedisplayFlag", (String) retMap.get("seedisplayFlag"));
			// Only the presence of queryType matters, not its value; even an empty queryType
			// string picks the myTask view.
			if (request.getParameter("queryType")!=null) {
				return mapping.findForward("myTask");
			} else {
				return mapping.findForward("getTaskAssignment");
			}			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
