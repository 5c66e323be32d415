/*
 * Prepares the task detail page with its characteristic fields. Task and project ids are taken
 * from parameters or request attributes, stored on the TranUtil, and sent to the initTaskInfo
 * command, whose service name depends on the queryType and fromType parameters. The reply's task
 * info and characteristic list, the user id, a display flag and queryType are then put on the
 * request for the success view.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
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
 * @Function 初始化任务数据字段<br>
 */
public class GetTaskInfoCharacAction extends Action {
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String taskid = request.getParameter("taskID");
		String projectid = request.getParameter("projectID");
		// Only taskID decides the fallback: when it is absent, both ids are read from request
		// attributes even if projectID came as a parameter, and toString requires both attributes
		// to be present.
		if(taskid ==null){
			taskid = request.getAttribute("taskID").toString();
			projectid = request.getAttribute("projectID").toString();
		}
		HashMap commandParam = new HashMap();
		commandParam.put("taskID", taskid);
		commandParam.put("projectID", projectid);

		try {
			// The ids are parsed and set on this TranUtil before doProcess is called, so both must
			// be decimal integers; for example the text "12" becomes 12.
			tranUtil.setTaskId(Integer.parseInt(taskid)); // 设置任务id
			tranUtil.setProjectId(Integer.parseInt(projectid)); // 设置项目id
			String serviceName = "taskManageService";
			// The two checks run in order, so fromType=mywork overrides queryType: with both
			// present the service is taskMainPageManageService.
			if (request.getParameter("queryType")!=null) {
				serviceName = "taskManageService_for_mywork";
			}
			// 这里是为了判断是个人工作,还是项目任务计划
			String fromType = request.getParameter("fromType");
			if (fromType!=null && fromType.equals("mywork")) {
				serviceName = "taskMainPageManageService";
			}
			
			CommandResponse resp = tranUtil.doProcess(commandParam,
					"initTaskInfo", serviceName, userInfo);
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
			request.setAttribute("taskID", taskid);
			request.setAttribute("projectID", projectid);
			request.setAttribute("taskInfo", TaskInfoVO.class.cast(retMap.get("taskInfo")));
			request.setAttribute("userID", userInfo.getUserID());
			request.setAttribute("characList", ArrayList.class.cast(retMap.get("characList")));
			
			// For the mywork case the display flag is fixed at 1; otherwise the value returned
			// with the response is used.
			if (fromType!=null && fromType.equals("mywork")) {
				request.setAttribute("displayFlag", new Integer(1));
			} else {
				request.setAttribute("displayFlag", new Integer(resp.getDisplayFlag()));				
			}
			
			if (request.getParameter("queryType")!=null) {
				request.setAttribute("queryType", request.getParameter("queryType"));				
			} else {
				// queryType is always set, as an empty string when the parameter is absent, so the
				// view never reads null here.
				request.setAttribute("queryType", "");
			}
			
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
