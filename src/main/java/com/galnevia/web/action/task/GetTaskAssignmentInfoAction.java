/*
 * Fetches the information needed to assign a resource to a task. The taskID parameter goes to the
 * getassignmentInfo command of taskManageService, and on success the budget work figure and the
 * resource list are placed on the request for the success view.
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
 * @Function to <br>
 *           获取分配一个资源到一个任务的信息
 */
public class GetTaskAssignmentInfoAction extends Action {
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		// There is no fallback to a request attribute here, so a missing parameter puts a null
		// taskID into the command map.
		String taskid = request.getParameter("taskID");

		HashMap commandParam = new HashMap();
		commandParam.put("taskID", taskid);
	
		try {
			CommandResponse resp = tranUtil.doProcess(commandParam,
					"getassignmentInfo", "taskManageService", userInfo);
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
			request.setAttribute("workinbudget",
					(String)retMap.get("workinbudget"));
			
			request.setAttribute("taskID", taskid);
			// The attribute key resoureList is spelled as it stands and must match the key in the
			// returned map. ArrayList.class.cast throws ClassCastException if the value is some
			// other type, while a null value passes through.
			request.setAttribute("resoureList",ArrayList.class.cast(retMap.get("resoureList")));
			
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
