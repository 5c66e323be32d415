/*
 * Produces the real-schedule report by sending the pjids parameter to the getRealScheduleReport
 * command of stdReportService. The returned scheduleList is turned into XML by ScheduleReportBean
 * for the chosen year. The year is used only for that XML and the view and is never sent to the
 * service, and both command failures and any other exception end on the error forward.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>@desc. EPS实际进度报表    
 */
public class GetRealScheduleReportAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");

		TranUtil t = new TranUtil();
		
		String pjIds = request.getParameter("pjids");
		String year = request.getParameter("year");
		// An absent or empty year defaults to the current one. Date.getYear counts from 1900, so
		// adding 1900 gives the full calendar year, and the trailing empty string turns the sum
		// into text.
		if(year == null || year.equals(""))
			year = new Date().getYear() + 1900 + "";

		HashMap<String,String> requestData = new HashMap<String,String>();
		requestData.put("pjids", pjIds);
		
		try {
			CommandResponse commandResponse = t.doProcess(requestData,
					"getRealScheduleReport", "stdReportService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = commandResponse.getData();
				List l = (List) data.get("scheduleList");
				
				// A new ScheduleReportBean is created for each request, and the list is passed on
				// as returned, cast without checks.
				request.setAttribute("xmlStr",new ScheduleReportBean().scheduleReportXML(l,year));
				request.setAttribute("year", year);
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
