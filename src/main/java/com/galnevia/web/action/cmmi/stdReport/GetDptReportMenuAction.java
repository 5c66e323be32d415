/*
 * Handles a department report-menu request by sending only the fromType parameter to the mainMenu1
 * command of stdReportService through TranUtil, with the session's userInfo as caller. On success
 * the returned menu map becomes the menus request attribute, and the p, projectID, department and
 * departmentID parameters are echoed back unchanged for the success view. Every failure path sets
 * an errorMessage attribute and forwards to error.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * Title: 报表
 * </p>
 * <p>
 * Description:数据统计---报表---部门任务管理
 * </p>
 * 
 */

public class GetDptReportMenuAction extends Action {

	private static ILogger log = LoggerManager.getInstance().create(
			GetReportMenuAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil t = new TranUtil();

		String p = request.getParameter("p");
		String ft = request.getParameter("fromType");
		String pjID = request.getParameter("projectID");
		String departmentName = request.getParameter("department");
		String departmentID = request.getParameter("departmentID");

		HashMap requestData = new HashMap();
		requestData.put("fromType", ft);

		try {

			// The response is checked in a fixed order: null, then the fail flag, then the
			// exception flag. A response with both flags set is therefore reported with the
			// call-error prefix, not the exception prefix.
			CommandResponse commandResponse = t.doProcess(requestData, "mainMenu1",
					"stdReportService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = commandResponse.getData();
				// The menus entry is passed on as a Map without inspection; the other parameters
				// never reach the service and are only echoed here.
				Map rptTree = (Map) data.get("menus");
				request.setAttribute("menus", rptTree);
				request.setAttribute("projectID", pjID);
				request.setAttribute("department", departmentName);
				request.setAttribute("departmentID", departmentID);
				request.setAttribute("p", p);
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
