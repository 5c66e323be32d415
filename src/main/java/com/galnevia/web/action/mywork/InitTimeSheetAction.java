/*
 * Loads the current user's timesheet for a date range and forwards to one of several timesheet
 * views. Request parameters are parsed into start and end dates. These are sent with an action
 * name to the "myWorkService" command through TranUtil, and the returned data map is copied into
 * request attributes for the page. A null, failed or exception response sends the user to the
 * "error" forward with a message; otherwise the view is chosen by selType and then by the returned
 * timesheet cycle. The two private helpers build comma-separated id lists from the returned
 * timesheet object.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 初始化个人报工视图
 * 
 */
public class InitTimeSheetAction extends Action {

	/**
	 * Milliseconds in one day, used below to move the end date to the last millisecond of its day.
	 */
	private static long oneDay = 86400000; // 24*60*60*1000

	private ILogger log = LoggerManager.getInstance().create(
			InitTimeSheetAction.class.getName());

	/**
	 * 初始化个人报工详细视图
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 * @throws ParseException
	 * @throws Exception
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ParseException, Exception {
		// Feeds the elapsed-milliseconds figure in the log line, which only the non-query path
		// writes.
		long startTime = System.currentTimeMillis();
		// Any value of testNewTimeSheet, even an empty one, short-circuits to its own forward
		// before the session, the dates or the service are touched.
		if (request.getParameter("testNewTimeSheet") != null) {
			return mapping.findForward("testNewTimeSheet");
		}
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyy-MM-dd");

		Date startDate = null;
		Date endDate = null;
		String sub = "";
		if (request.getParameter("sub") != null) {
			sub = request.getParameter("sub");
		}

		String selType = "";
		if (request.getParameter("selType") != null) {
			selType = request.getParameter("selType");
		}

		String sDate = request.getParameter("startDate");
		String eDate = request.getParameter("endDate");

		// Present dates must match yyyy-MM-dd; a malformed value throws ParseException out of
		// execute, because this parsing is outside the try block. An absent parameter leaves the
		// date null, and it is sent to the service as null.
		if (sDate != null) {
			startDate = dateFormat.parse(sDate);
		}
		if (eDate != null) {
			endDate = dateFormat.parse(eDate);
		}

		// Falls back to 1 when the parameter is absent; the value is only passed through to the
		// page, never to the service.
		Integer startdayofweek = new Integer(RequestUtils.getIntParameter(request,
				"startdayofweek", 1));

		// The "action" parameter picks which myWorkService operation runs, with gettimesheet as
		// the default.
		String actionType = RequestUtils.getStringParameter(request, "action",
				"gettimesheet");

		HashMap msg = new HashMap();
		msg.put("startdate", startDate);
		msg.put("enddate", endDate);

		try {
			CommandResponse cmd = tran.doProcess(msg, actionType,
					"myWorkService", ui);
			// The checks run in this order, so a null response is caught before any getter is
			// called on it.
			if (cmd == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmd.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmd.getRetMsg());
				return mapping.findForward("error");
			} else if (cmd.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmd.getRetMsg());
				return mapping.findForward("error");
			}

			// The data map must hold the timesheet under "mytimesheetlist" and an Integer under
			// "timesheetapprovalmode"; the cast and unboxing below rely on both.
			HashMap retMessage = cmd.getData();
			MyTimesheetVO mts = (MyTimesheetVO) retMessage.get("mytimesheetlist");

			int timesheetApprovalMode = ((Integer) retMessage
					.get("timesheetapprovalmode")).intValue();
			request.setAttribute("mts", mts);
			request.setAttribute("startdayofweek", startdayofweek);
			setExTasksString(request, mts);
			setExProjectsString(request, mts);
			request.setAttribute("startDate", startDate);
			// The end date is shown as the last millisecond of its day: an end date parsed to
			// midnight, plus 86400000 and minus 1, becomes 23:59:59.999 of that same day. A null
			// end date stays null.
			request.setAttribute("endDate", endDate == null ? null : new Date(endDate.getTime()
					+ oneDay - 1));
			Integer timesheetCycle = (Integer) retMessage.get("timesheetcycle");


			request.setAttribute("timesheetcycle", timesheetCycle);

			request.setAttribute("cd801101", retMessage.get("cd801101"));
			request.setAttribute("cd801103", retMessage.get("cd801103"));

			request.setAttribute("isshowtaskschl", retMessage.get("isshowtaskschl"));
			request.setAttribute("TK_TASKTYPE_DISPLAY", retMessage.get("TK_TASKTYPE_DISPLAY"));
			request.setAttribute("TK_PHASE_DISPLAY", retMessage.get("TK_PHASE_DISPLAY"));

			request.setAttribute("displayFlag", new Integer(cmd.getDisplayFlag()));

			// A query request sends the project list to the add-timesheet page and skips both the
			// log line and the cycle-based choice.
			if (selType.equals("query")) {
				request.setAttribute("projectList", mts.getProjectArray());
				return mapping.findForward("initAddTimeSheet");
			}

			log.info("[" + ui.getLoginName() + "][" + sDate
					+ "][" + eDate + "][初始化个人报工]["
					+ (System.currentTimeMillis() - startTime) + " ms ]");

			// A cycle of 0 selects initTimeSheet1 and any other value selects initTimeSheet; the
			// Integer must not be null here.
			if (timesheetCycle.intValue() == 0) {
				return mapping.findForward("initTimeSheet1");
			} else {
				return mapping.findForward("initTimeSheet");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Joins the ids of the timesheet's tasks into a comma-separated string that always starts with
	 * "0": task ids 5 and 8 give "0,5,8", and an empty task array gives just "0". The result goes
	 * to the "exTasks" request attribute.
	 */
	private void setExTasksString(HttpServletRequest request, MyTimesheetVO mts) {
		StringBuffer s = new StringBuffer("0");
		ArrayList a = mts.getTaskArray();
		for (int i = 0; i < a.size(); i++) {
			MyTaskTimesheetVO t = (MyTaskTimesheetVO) a.get(i);
			s.append(",").append(t.taskid);
		}
		request.setAttribute("exTasks", s.toString());
	}

	/**
	 * Same format as setExTasksString, built from project ids and stored as "exProjects".
	 */
	private void setExProjectsString(HttpServletRequest request, MyTimesheetVO mts) {
		StringBuffer s = new StringBuffer("0");
		ArrayList a = mts.getProjectArray();
		for (int i = 0; i < a.size(); i++) {
			MyProjectTimesheetVO t = (MyProjectTimesheetVO) a.get(i);
			s.append(",").append(t.projectid);
		}
		request.setAttribute("exProjects", s.toString());
	}
}
