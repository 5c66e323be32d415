/*
 * Deletes workflow status entries. Every value of the multi-valued "statids" parameter goes into a
 * list, which is sent with the object id as "delStatus" to "workflowService". On success the
 * object id and the service's return message are set as request attributes and "success" is
 * forwarded. A missing response, a fail flag or an exception flag forwards to "error".
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteStatusAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		// getParameterValues returns null when no "statids" value is sent. The guard then leaves
		// ids empty, so the command is still sent with an empty list.
		String[] statusids = request.getParameterValues("statids");
		String objectid = request.getParameter("objectid");
		ArrayList ids = new ArrayList();
		if (statusids != null) {
			for (int i = 0; i < statusids.length; i++) {
				ids.add(statusids[i]);
			}
		}
		String cmdName = "delStatus";
		HashMap dataMap = new HashMap();
		dataMap.put("ids", ids);
		// objectid is passed as the raw String and is null when the parameter is absent.
		dataMap.put("objectid", objectid);
		try {
			CommandResponse resp = tu.doProcess(dataMap, cmdName,
					"workflowService", userInfo);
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
			dataMap = resp.getData();

			// objectid is echoed back to the request so the forwarded view receives the same value
			// that was sent.
			request.setAttribute("objectid", objectid);
			request.setAttribute("successMessage", resp.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
