/*
 * Reads the work item access rights used by the file toolbar and passes them to the view.
 * objectID, workItemID and channel go to the getWorkItemAccess command of workItemService4Vocation
 * along with an empty projectID. A null, failed or exceptional response, checked in that order,
 * leads to the "error" forward. On success the response's access object and displayFlag are put on
 * the request.
 */
package com.galnevia.web.action.vocation.workItem;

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

/**
 * 功能描述 资料工具条action
 */
public class WorkItemFileToolbarAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse resp = null;
		String objectID = request.getParameter("objectID");// 对象类型信息
		String workItemID = request.getParameter("workItemID");// 工作事项id
		String channel = request.getParameter("channel");
		// A missing channel is sent as an empty string, so the service never receives null for it.
		if (channel == null) {
			channel = "";
		}
		HashMap param = new HashMap();
		param.put("objectID", objectID);
		// This action always passes an empty project id.
		param.put("projectID", "");// 工作事项所属项目id
		param.put("workItemID", workItemID);
		param.put("channel", channel);
		try {
			resp = tran.doProcess(param, "getWorkItemAccess",
					"workItemService4Vocation", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		HashMap resPonseData = resp.getData();
		// The cast to WorkitemAccess fails if the service stores another type under "access"; a
		// missing entry becomes a null attribute.
		request.setAttribute("access",
				(WorkitemAccess) resPonseData.get("access"));
		request.setAttribute("displayFlag", resPonseData.get("displayFlag"));
		return mapping.findForward("success");
	}
}
