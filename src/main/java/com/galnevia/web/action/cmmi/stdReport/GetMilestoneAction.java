/*
 * Builds a milestone report request from search parameters, calls the getMilestoneAction command
 * of stdReportService, and exposes the returned XML and range values to the success view. The
 * multi-valued projectType parameter is joined into a quoted, comma-separated list before it is
 * sent, and the same list is shown back with the quotes removed. Any exception, not only
 * CommandException, ends on the error forward with its message.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.command.CommandException;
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

public class GetMilestoneAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");

		TranUtil t = new TranUtil();

		String projectName = request.getParameter("projectName");
		String projectCode = request.getParameter("projectCode");
		String projectids = request.getParameter("projectids");
		String monitorscope = request.getParameter("monitorscope");
		// Wraps each selected projectType value in single quotes and joins them with commas:
		// values A and B give 'A','B'. With no values the string stays empty, and the first value
		// goes in without a leading comma because the string is still empty at that point.
		String[] op = request.getParameterValues("projectType");
		String projectType = "";
		if (op != null) {
			for (int i = 0; i < op.length; i++) {
				if (projectType.equals("")) {
					projectType = "'" + op[i] + "'";
					continue;
				}
				projectType += ",'" + op[i] + "'";
			}
		}

		String departmentName = request.getParameter("departmentName");
		String year = request.getParameter("year");

		HashMap requestData = new HashMap();
		requestData.put("projectName", projectName);
		requestData.put("projectCode", projectCode);
		requestData.put("departmentName", departmentName);
		requestData.put("projectType", projectType);
		requestData.put("year", year);
		requestData.put("projectids", projectids);
		requestData.put("monitorscope", monitorscope);
		// userInfo must be in the session, because its user ID is read here before the call.
		requestData.put("userID", userInfo.getUserID());
		try {

			CommandResponse commandResponse = t.doProcess(requestData,
					"getMilestoneAction", "stdReportService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().print("");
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
				String xmlStr = (String) data.get("xmlStr");
				String minvalue = (String) data.get("minvalue");
				String maxvalue = (String) data.get("maxvalue");
				String idlength = (String) data.get("idlength");
				// Newline, tab and carriage-return characters are removed, so the attribute holds
				// the XML on a single line. xmlStr must be present; otherwise this throws and the
				// broad catch below turns it into an error forward.
				request.setAttribute("xmlStr",
						xmlStr.replaceAll("\n", "").replaceAll("\t", "")
								.replaceAll("\r", ""));
				request.setAttribute("year", year);
				request.setAttribute("projectName", projectName);
				request.setAttribute("projectCode", projectCode);
				// Shows the joined types without quotes, so 'A','B' becomes A,B.
				request.setAttribute("projectType", projectType.replaceAll("'",
						""));
				request.setAttribute("departmentName", departmentName);
				request.setAttribute("monitorscope", monitorscope);
				request.setAttribute("minvalue", minvalue);
				request.setAttribute("maxvalue", maxvalue);
				request.setAttribute("idlength", idlength);
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
