/*
 * Lists the stored versions of a project's time-phased task data. The projectID parameter is the
 * only input to the getTkTimephasedDataVers command of taskManageService. On success the version
 * list is placed under vers and the success view is shown; on any failure an errorMessage is set
 * and the error view is chosen.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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
 * @Function 获取项目任务分时数据的版本列表<br>
 */
public class GetTkTimephasedDataVersAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String projectid = request.getParameter("projectID");

		HashMap commandParam = new HashMap();
		commandParam.put("projectID", projectid);

		try {
			
			// Only projectID is sent; no task id is involved in this lookup.
			CommandResponse resp = tranUtil.doProcess(commandParam,
					"getTkTimephasedDataVers", "taskManageService", userInfo);
			/**
			 * 检查返回结果
			 */
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail and exception cases differ only in the prefix of the stored message; both
			// forward to error.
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
			// List.class.cast accepts any List implementation or null and throws
			// ClassCastException for anything else.
			request.setAttribute("vers", List.class.cast(retMap.get("vers")));
			
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
