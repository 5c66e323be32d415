/*
 * Fetches a department's resource-team data as XML through the "getDeptResTeam" command on
 * "deptManageService". It first records the department id on the TranUtil instance, then calls the
 * service. The "type" parameter picks the view: "0" forwards to "success", and any other value
 * forwards to "tree". A null, failed or exception response, and any exception thrown in the try
 * block, set errorMessage and forward to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDeptResTeamAction extends Action {
	/**
	 * Used only by the catch-all below, to log the exception message.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		String deptID = request.getParameter("deptID");
		// A missing or empty deptID becomes "0", so parseInt below always gets a value;
		// non-numeric text still throws NumberFormatException, which the catch-all handles.
		if (deptID == null || deptID.equals("")) {
			deptID = "0";
		}
		String type = request.getParameter("type");
		HashMap requestMap = new HashMap();

		requestMap.put("deptID", deptID);
		requestMap.put("type", type);
		ActionForward forward = null;

		try {
			// The department id is set on the same TranUtil instance before doProcess is called on
			// it.
			tranUtil.setDepartmentId(Integer.parseInt(deptID));
			CommandResponse response1 = tranUtil.doProcess(requestMap,
					"getDeptResTeam", "deptManageService", userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}

			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}

			request
					.setAttribute("xmlStr", response1.getData().get("xmlStr")
							.toString());

			String toPage = null;

			// If no type parameter was sent, equals throws NullPointerException, and the catch-all
			// turns that into the error page.
			if (type.equals("0")) {
				toPage = "success";
			} else {
				toPage = "tree";
			}

			forward = mapping.findForward(toPage);

		} catch (Exception e) {
			// Only the message is logged, not the stack trace.
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return forward;
	}

}
