/*
 * Updates a task linked to a resource. It reads the task fields from request parameters and packs
 * them, with the current time and the session user's ID, into a ResqTaskInfoVO. That VO is sent
 * with a characteristic list to the updateResTaskInfo command of resqTaskService through TranUtil.
 * A null response, a fail flag or an exception flag each put a message in the errorMessage request
 * attribute and forward to error. Otherwise taskID and type are set for the success view.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 修改资源关联的任务信息
 * 
 *
 */
public class UpdateResTaskInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();

		TranUtil tranUtil = new TranUtil();

		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		// The modification time comes from the server clock at this point, so the VO never carries
		// a time sent by the client.
		String modifyDate = dateUtil.getTimeNow(new Date());

		String taskID = request.getParameter("taskID");
		String planStartDate = request.getParameter("planstartdate");
		String planEndDate = request.getParameter("planenddate");
		String workload = request.getParameter("workload");
		String parentTaskID = request.getParameter("parentTaskID");
		String taskName = request.getParameter("taskName");
		ResqTaskInfoVO resqTaskInfoVO = new ResqTaskInfoVO();
		// These parses run before the try block, so a missing or non-numeric taskID, workload or
		// parentTaskID throws NumberFormatException out of execute instead of reaching the error
		// forward.
		resqTaskInfoVO.setTaskID(Integer.parseInt(taskID));
		resqTaskInfoVO.setPlanStartDate(planStartDate);
		resqTaskInfoVO.setPlanEndDate(planEndDate);
		resqTaskInfoVO.setWorkload(Integer.parseInt(workload));
		resqTaskInfoVO.setParentTaskID(Integer.parseInt(parentTaskID));
		resqTaskInfoVO.setModifyDate(modifyDate);
		// Requires a userInfo attribute in the session; without one this line throws
		// NullPointerException.
		resqTaskInfoVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
		resqTaskInfoVO.setTaskName(taskName);

		HashMap param = new HashMap();
		param.put("vo", resqTaskInfoVO);
		param.put("characList", ObjectCharac.getCharacListFromRequest(request, userInfo));

		try {
			CommandResponse resp = tranUtil.doProcess(param, "updateResTaskInfo", "resqTaskService", userInfo);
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
				request.setAttribute("taskID", taskID);
				request.setAttribute("type", "1");
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
