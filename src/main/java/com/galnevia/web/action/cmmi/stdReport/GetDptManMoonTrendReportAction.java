/*
 * Asks stdReportService for a report's department names, then forwards the request to a page under
 * /cmmi/stdReport/ with today's date as both range ends. A missing, failed or exceptional service
 * response, a rejected page name, or a dispatch error each send the user to the error forward with
 * errorMessage set.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDptManMoonTrendReportAction extends Action {
	private static ILogger log = LoggerManager.getInstance().create(
			GetDptManMoonTrendReportAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		java.util.Date now = new java.util.Date();
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();

		// t and rpname go to the service and reappear in the forward URL. pagename is used only to
		// build that URL.
		String t = request.getParameter("t");
		String rpname = request.getParameter("rpname");
		String pname = request.getParameter("pagename");
		HashMap commandMap = new HashMap();
		commandMap.put("rpname", rpname);
		commandMap.put("t", t);

		try {
			CommandResponse cres = tu.doProcess(commandMap,
					"getDptManMoonTrendReport", "stdReportService", userInfo);
			// Three failure shapes are checked in order: no response, then the fail flag, then the
			// exception flag.
			if (cres == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cres.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cres.getRetMsg());
				return mapping.findForward("error");
			} else if (cres.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cres.getRetMsg());
				return mapping.findForward("error");
			} else {
				String dptNames = (String) cres.getData().get("dptNames");// 获取部门
				String today = DateUtil2.getDateDayFormat(now);
				request.setAttribute("rpname", rpname);
				String dptName = "";
				// dptNames is split on semicolons, and only the first entry fills name and n. For
				// example, A;B;C gives A, while the whole list still goes out as dptNames.
				if (dptNames != null && !dptNames.trim().equals(""))
					dptName = dptNames.split(";")[0];
				// pagename becomes part of the dispatch path, so a null value or one containing
				// "..", a backslash or '%' goes to the error forward.
				if (pname == null
						|| (pname.indexOf("..") >= 0 || pname.indexOf('\\') >= 0
								|| pname.indexOf('%') >= 0)) {
					request.setAttribute("errorMessage", "调用错误信息!" + pname);
					return mapping.findForward("error");
				}
				// For example, pagename x.jsp, t 2 and dptNames A;B give
				// /cmmi/stdReport/x.jsp?begin=today&end=today&t=2&name=A&n=A&dptNames=A;B&reportFileName=
				// followed by rpname.
				String url = "/cmmi/stdReport/" + pname + "?begin=" + today
						+ "&end=" + today + "&t=" + t + "&name=" + dptName
						+ "&n=" + dptName + "&dptNames=" + dptNames
						+ "&reportFileName=" + rpname;
				
				log.info("[forward url][" + url + "]");
				
				
				try {
					request.getRequestDispatcher(url).forward(request,
							response);
							// Returning null tells Struts the dispatched page has produced the
							// response.
							return null;
				} catch (ServletException e) {
					request.setAttribute("errorMessage", "调用异常信息!" + e);
					return mapping.findForward("error");
				} catch (IOException e) {
					request.setAttribute("errorMessage", "调用异常信息!" + e);
					return mapping.findForward("error");
				}

			}
		} catch (CommandException ce) {
			// A CommandException from doProcess is the only exception caught here; its message is
			// shown on the error page.
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}

}
