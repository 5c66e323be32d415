/*
 * Loads one work item through the myWorkItemService getWorkItemInfo command and stores it in the
 * request as workItemInfo before forwarding to success. objectID and workItemID are passed from
 * the request unchanged. A null response, a fail flag or an exception flag, checked in that order,
 * sets errorMessage and forwards to error, and so does a CommandException thrown by the call.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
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

public class TransformTaskAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		ActionForward forward = null;
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse result = null;
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");

		HashMap toProcessForWorkItem = new HashMap();
		toProcessForWorkItem.put("objectID", objectID);
		toProcessForWorkItem.put("workItemID", workItemID);
		try {
			result = util.doProcess(toProcessForWorkItem, "getWorkItemInfo",
					"myWorkItemService", userInfo);
			// This is the only service call here, so success needs just this one response to pass
			// its checks.
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				forward = mapping.findForward("error");
			} else {
				if (result.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ result.getRetMsg());
					forward = mapping.findForward("error");
				} else {
					if (result.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ result.getRetMsg());
						forward = mapping.findForward("error");
					} else {
						HashMap data = result.getData();
						WorkItemInfoVO workItemInfo = (WorkItemInfoVO) data
								.get("workItemInfo");
						// The WorkItemInfoVO is stored exactly as the response data holds it, with
						// no fields filled or changed.
						request.setAttribute("workItemInfo", workItemInfo);

						forward = mapping.findForward("success");
					}
				}
			}
		} catch (CommandException e1) {
			request
					.setAttribute("errorMessage", "未知的错误信息!"
							+ e1.getMessage());
			forward = mapping.findForward("error");
		}
		return forward;
	}

}
