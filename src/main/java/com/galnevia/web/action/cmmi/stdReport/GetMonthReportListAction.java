/*
 * Fetches the monthly report list for one fiscal period by passing the fiscalName parameter to the
 * getMonthReportList command of stdReportService. On success the reportList and fiscalList entries
 * of the returned data are copied to request attributes of the same names for the success view. A
 * null response, a fail flag, an exception flag or a CommandException each set errorMessage and
 * forward to error.
 */
package com.galnevia.web.action.cmmi.stdReport;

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
 * <p>
 * Title: 月报报表
 * </p>
 * <p>
 * Description:数据统计---报表---月报报表
 * </p>
 * 
 */

public class GetMonthReportListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil t = new TranUtil();

		String fiscalName = request.getParameter("fiscalName");

		HashMap requestData = new HashMap();
		// fiscalName is sent as given, so an absent parameter is put into the map as null.
		requestData.put("fiscalName", fiscalName);

		try {

			CommandResponse commandResponse = t.doProcess(requestData, "getMonthReportList",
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
				// Both lists are cast without checks, so a different type under either key fails
				// with a ClassCastException, which is not caught here.
				List reportList = (List) data.get("reportList");
				request.setAttribute("reportList", reportList);
				List fiscalList = (List) data.get("fiscalList");
				request.setAttribute("fiscalList", fiscalList);
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
