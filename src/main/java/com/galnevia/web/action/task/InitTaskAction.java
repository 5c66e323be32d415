/*
 * Loads a single task for display. The taskID and projectID parameters go to the initTask command
 * of taskManageService, and the returned TaskInfoVO is placed under taskInfo before forwarding to
 * the initTask view. Neither id is checked here, so absent parameters reach the command as null
 * values.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitTaskAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		// 获取任务ID
		String taskid = request.getParameter("taskID");
		String projectid = request.getParameter("projectID");
		HashMap commandParam = new HashMap();
		commandParam.put("taskID", taskid);
		commandParam.put("projectID", projectid);

		try {
			// The reply is checked for null, then the fail flag, then the exception flag; getData
			// is read only after all three checks pass.
			CommandResponse resp = tu.doProcess(commandParam,
					"initTask", "taskManageService", user);

			/**
			 * 检查返回结果
			 */
			if (resp == null) {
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
			// The cast throws ClassCastException if the map holds another type under taskInfo; a
			// missing entry stores null.
			request.setAttribute("taskInfo",(TaskInfoVO) retMap.get("taskInfo"));	
			return mapping.findForward("initTask");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
