/*
 * Finds the report id for one project and forwards to the report page chosen by the fromType
 * parameter. The fromType value picks the service and, on success, the forward of the same name:
 * "change", "evalAnalysis" and "cfgItem" each have their own, and anything else goes to the bug
 * report. The two if-chains must therefore stay in step. TranUtil runs the "getProjectRptid"
 * command with the projectID. A null response, a fail flag, an exception flag or a
 * CommandException each lead to the "error" forward with a message.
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

/**
 * <p>
 * Title: 报表
 * </p>
 * <p>
 * Description:数据统计---报表---变更报表
 * </p>
 * 
 */
public class GetProjectRptidAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");

		TranUtil t = new TranUtil();

		String pjID = request.getParameter("projectID");
		String ft = request.getParameter("fromType");
		// A missing fromType becomes empty so the equals calls need no null check, and it then
		// falls through to the bug service and the "bug" forward.
		if (ft == null)
			ft = "";
		String serviceName = "";
		if (ft.equals("change"))
			serviceName = "changestdReportService";
		else if (ft.equals("evalAnalysis")) {
			serviceName = "evalAnalysisstdReportService";
		} else if (ft.equals("cfgItem")) {
			serviceName = "cfgItemstdReportService";
		} else
			serviceName = "bugstdReportService";
		// projectID must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException on null or non-numeric text. It is passed both as the TranUtil
		// project id and, unchanged as a string, in the request data.
		t.setProjectId(Integer.valueOf(pjID));

		HashMap requestData = new HashMap();
		requestData.put("projectID", pjID);

		try {

			CommandResponse commandResponse = t.doProcess(requestData,
					"getProjectRptid", serviceName, userInfo);

			// The checks run in order and the first match wins, so a response with both flags set
			// reports the fail message, not the exception message.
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
				// The page gets the rptid from the response data, plus the projectID and
				// displayFlag, as request attributes.
				HashMap data = commandResponse.getData();
				String rptid = (String) data.get("rptid");
				request.setAttribute("rptid", rptid);
				request.setAttribute("projectID", pjID);
				request.setAttribute("displayFlag", new Integer(commandResponse
						.getDisplayFlag()));
				// Example: fromType=cfgItem uses cfgItemstdReportService and the "cfgItem"
				// forward, while fromType=xyz uses bugstdReportService and the "bug" forward.
				if (ft.equals("change"))
					return mapping.findForward("change");
				else if (ft.equals("evalAnalysis"))
					return mapping.findForward("evalAnalysis");
				else if (ft.equals("cfgItem"))
					return mapping.findForward("cfgItem");
				else
					return mapping.findForward("bug");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
