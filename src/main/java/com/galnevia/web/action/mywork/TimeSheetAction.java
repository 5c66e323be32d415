/*
 * Serves a task timesheet screen through Struts dispatch methods, each selected by request
 * parameter. The two page methods load task base info from "timeSheetService", read the week start
 * and daily hours from the first SystemPara entry, compute the fillable window with
 * getStartandEnd, and forward to a JSP with request attributes. The Ajax methods write JSON
 * straight to the response and return null: task resources, total time, and a timesheet tree
 * converted level by level (user → project → task → week → detail) by the private *2Json helpers.
 * saveTimeSheet builds one MyTaskTimesheetVO from seven day entries, calls "myWorkService" to save
 * or submit, and sends a message when submitting nonzero hours.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.bean.InteractAddMsg;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.TimeSheetDetail;
import com.galnevia.process.mywork.vo.TimeSheetProject;
import com.galnevia.process.mywork.vo.TimeSheetTask;
import com.galnevia.process.mywork.vo.TimeSheetWeek;
import com.galnevia.process.mywork.vo.UserTimeSheet;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.timesheet.vo.ApprovalInfo;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 描述：任务时间表相关功能
 */
public class TimeSheetAction extends DispatchAction {

	/**
	 * 描述：打开某个任务的时间表界面
	 * 
	 * @throws Exception
	 */
	public ActionForward taskTimeSheetPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserInfo userInfo;
		Integer userId;
		Integer taskId;
		try {
			// Spring's RequestUtils.getIntParameter returns null when the parameter is absent and
			// throws when it is not an integer; the exception is caught below and turned into the
			// error page.
			taskId = RequestUtils.getIntParameter(request, "wbsObjId");
			// A session without "userInfo" makes getUserID throw a NullPointerException, which
			// also ends on the error forward.
			userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			userId = new Integer(userInfo.getUserID());

			String startdate = request.getParameter("startDate");
			// Uses the first SystemInfo in the SystemPara list, so at least one entry must exist.
			SystemInfo system = (SystemInfo) ((SystemPara) ParameterManager
					.getInstance().getPara("SystemPara")).getAllValue().get(0);
			// Falls back to 1 only when the setting is null or blank; non-numeric text makes
			// parseInt throw and the request goes to the error page.
			int startdayofweek = 1;
			if (system.startdayofweek != null
					&& !"".equals(system.startdayofweek)) {
				startdayofweek = Integer.parseInt(system.startdayofweek);
			}
			HashMap reqHmap = new HashMap();
			reqHmap.put("taskId", taskId);
			// The returned data map supplies "taskInfo" and "modevalue" here, and getStartandEnd
			// also reads "timesheetcycle", "cd801101" and "cd801103" from it.
			HashMap resmap = ServiceUtils.processService(reqHmap,
					"getTaskBaseInfo", "timeSheetService", userInfo).getData();
			request.setAttribute("taskInfo", (Map) resmap.get("taskInfo"));

			request.setAttribute("taskId", taskId);
			request.setAttribute("userId", userId);
			request.setAttribute("firstDayOfWeek", startdayofweek);
			request.setAttribute("workTimeOfDay", system.hoursofday);
			request.setAttribute("startDate", startdate);

			request.setAttribute("modevalue", (Integer) resmap.get("modevalue"));
			// "s" and "e" are the fillable start and end dates; both stay empty strings unless
			// modevalue is 0.
			Map smap = getStartandEnd(resmap);
			request.setAttribute("s", smap.get("s"));
			request.setAttribute("e", smap.get("e"));

		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			// The exception message becomes "errorMessage" for the error view.
			return mapping.findForward("error");
		}
		return mapping.findForward("page");

	}

	/**
	 * Same flow as taskTimeSheetPage, but the task is identified by workItemID plus objectID, its
	 * base info comes from "getNewPlanTaskBaseInfo", and the result forwards to "newplanpage".
	 */
	public ActionForward newplanTaskTimeSheetPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserInfo userInfo;
		Integer userId;
		Integer workitemId;
		Integer objectId;
		try {
			workitemId = RequestUtils.getIntParameter(request, "workItemID");
			objectId = RequestUtils.getIntParameter(request, "objectID");
			userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			userId = new Integer(userInfo.getUserID());

			String startdate = request.getParameter("startDate");
			SystemInfo system = (SystemInfo) ((SystemPara) ParameterManager
					.getInstance().getPara("SystemPara")).getAllValue().get(0);
			int startdayofweek = 1;
			if (system.startdayofweek != null
					&& !"".equals(system.startdayofweek)) {
				startdayofweek = Integer.parseInt(system.startdayofweek);
			}

			HashMap reqHmap = new HashMap();
			reqHmap.put("workItemID", workitemId);
			reqHmap.put("objectID", objectId);

			HashMap resmap = ServiceUtils.processService(reqHmap,
					"getNewPlanTaskBaseInfo", "timeSheetService", userInfo)
					.getData();
			request.setAttribute("taskInfo", (Map) resmap.get("taskInfo"));

			// The work item id is exposed under the same "taskId" attribute name that
			// taskTimeSheetPage uses.
			request.setAttribute("taskId", workitemId);
			request.setAttribute("userId", userId);
			request.setAttribute("firstDayOfWeek", startdayofweek);
			request.setAttribute("workTimeOfDay", system.hoursofday);
			request.setAttribute("startDate", startdate);
			request.setAttribute("modevalue", (Integer) resmap.get("modevalue"));
			Map smap = getStartandEnd(resmap);
			request.setAttribute("s", smap.get("s"));
			request.setAttribute("e", smap.get("e"));
		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("errorMessage", ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("newplanpage");
	}
    /**
     * 计算可填报的开始日期(s)和结束日期(e)
     */
	private Map getStartandEnd(HashMap resmap) {
		String st = "";
		String et = "";
		Map m = new HashMap();

		// tmpDate is the first day of the current week as DateUtil defines it; the weekly branch
		// offsets from it, while the daily branch uses today.
		Date tmpDate = DateUtil.getFirstDayOfWeek(new Date());
		Integer timesheetCycle = (Integer) resmap.get("timesheetcycle");
		Integer modevalue = (Integer) resmap.get("modevalue");

		String cd801101 = (String) (resmap.get("cd801101") == null ? "0"
				: resmap.get("cd801101"));
		String cd801103 = (String) (resmap.get("cd801103") == null ? "0"
				: resmap.get("cd801103"));

		int ct0901 = Integer.parseInt(cd801101);
		int ct1301 = Integer.parseInt(cd801103);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// Any modevalue other than 0 skips every branch and returns both bounds empty.
		if (modevalue.intValue() == 0) {
			if (timesheetCycle.intValue() == 0) {
				// 周期为按周

				// 获取结束日期
				if (ct0901 == 0) {
					// 本周
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(tmpDate);
					// The current week ends six days after its first day.
					dateStart.add(Calendar.DATE, 6);
					et = sdf.format(dateStart.getTime());
				} else if (ct0901 > 0) {
					// 多少周后
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(tmpDate);
					dateStart.add(Calendar.DATE, 7);

					// After moving to next week's first day, adding ct0901*7-1 reaches the last
					// day of the ct0901-th week ahead; with ct0901 = 2 that is first day + 7 + 13
					// = first day + 20.
					dateStart.add(Calendar.DATE, ct0901 * 7 - 1);
					et = sdf.format(dateStart.getTime());
				}

				// 获取开始日期
				if (ct1301 == 0) {
					// 本周
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(tmpDate);
					st = sdf.format(dateStart.getTime());
				} else if (ct1301 > 0) {
					// 多少周前
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(tmpDate);

					// Goes back whole weeks from this week's first day; ct1301 = 3 gives first day
					// − 21, the first day of the third week before.
					dateStart.add(Calendar.DATE, -ct1301 * 7);
					st = sdf.format(dateStart.getTime());
				}
			} else {
				// 周期为按日

				// 获取结束日期
				if (ct0901 == 0) {
					// 当日
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(new Date());
					et = sdf.format(dateStart.getTime());
				} else if (ct0901 > 0) {
					// 多少日后
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(new Date());
					// Daily cycle: the end is today plus ct0901 days, e.g. 5 gives the fifth day
					// from today.
					dateStart.add(Calendar.DATE, ct0901);
					et = sdf.format(dateStart.getTime());
				}

				// 获取开始日期
				if (ct1301 == 0) {
					// 当日
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(new Date());
					st = sdf.format(dateStart.getTime());
				} else if (ct1301 > 0) {
					// 多少日前
					Calendar dateStart = Calendar.getInstance();
					dateStart.setTime(new Date());
					// The start is today minus ct1301 days, so ct1301 = 2 opens the window two
					// days back.
					dateStart.add(Calendar.DATE, -ct1301);
					st = sdf.format(dateStart.getTime());
				}
			}

		}
		m.put("s", st);
		m.put("e", et);
		return m;
	}
    /**
     * 获取某个任务的执行资源
     */
	public ActionForward getTaskResources(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");

			Integer taskId = RequestUtils.getIntParameter(request, "taskId");
			HashMap reqHmap = new HashMap();
			reqHmap.put("taskId", taskId);
			HashMap resmap = ServiceUtils.processService(reqHmap,
					"getTaskResource", "timeSheetService", userInfo).getData();
			Vector resVector = (Vector) resmap.get("resVector");

			JSONObject resultJo = new JSONObject();
			resultJo.element("success", true);
			resultJo.element("message", "");
			resultJo.element("data", resVector2Json(resVector));
			out.print(resultJo.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures are reported as a JSON error object instead of a forward.
			printJsonError(out, ex.getMessage());
		}

		return null;

	}

	/**
	 * Returns the task's total time; the data value is built as the text "{totalTime:" + totalTime
	 * + "}", so a missing total prints null inside it.
	 */
	public ActionForward getTaskTotalTime(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");
			Integer taskId = RequestUtils.getIntParameter(request, "taskId");

			HashMap reqHmap = new HashMap();
			reqHmap.put("taskId", taskId);
			HashMap resmap = ServiceUtils.processService(reqHmap,
					"getTaskTotalTime", "timeSheetService", userInfo).getData();
			Integer totalTime = (Integer) resmap.get("totalTime");

			JSONObject resultJo = new JSONObject();
			resultJo.element("success", true);
			resultJo.element("message", "");
			resultJo.element("data", "{totalTime:" + totalTime + "}");
			out.print(resultJo.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			printJsonError(out, ex.getMessage());
		}

		return null;

	}

	/**
	 * Loads one task's timesheet for a user starting at startDate ("yyyy-MM-dd") and returns it as
	 * the nested JSON tree built by userTimeSheet2Json.
	 */
	public ActionForward getTimeSheet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");

			Integer userId = RequestUtils.getIntParameter(request, "userId");
			// Without a userId parameter the sheet is loaded for the logged-in user.
			if (userId == null) {
				userId = new Integer(userInfo.getUserID());
			}

			Integer taskId = RequestUtils.getIntParameter(request, "taskId");
			Date startDate = DateUtil.convertStringToDate("yyyy-MM-dd", request
					.getParameter("startDate"));

			HashMap reqHmap = new HashMap();
			reqHmap.put("userId", userId);
			reqHmap.put("taskId", taskId);
			reqHmap.put("startDate", startDate);

			HashMap resmap = ServiceUtils.processService(reqHmap,
					"initATaskTimeSheetData", "timeSheetService", userInfo)
					.getData();
			UserTimeSheet userTimeSheet = (UserTimeSheet) resmap
					.get("userTimeSheet");
			JSONObject resultJo = new JSONObject();
			resultJo.element("success", true);
			resultJo.element("message", "");
			resultJo.element("data", userTimeSheet2Json(userTimeSheet));
			out.print(resultJo.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			printJsonError(out, ex.getMessage());
		}

		return null;

	}

	/**
	 * Saves or submits one task's week of hours. Per-day fields arrive as
	 * day[1..7][normalTime|overTime|submitState|status|remark]. The response is {success: true} or
	 * {success: false, message:'...'}.
	 */
	public ActionForward saveTimeSheet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = null;
		String errorMsg = "";
		DBManager dbManager = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");
			// Only the exact value "1" submits; any other value, or none, just saves.
			String submitFlag = request.getParameter("submitFlag");
			long now = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String startDateStr = request.getParameter("startDate");
			String endDateStr = request.getParameter("endDate");
			Integer userId = RequestUtils.getIntParameter(request, "userId");
			// The user name arrives URL-encoded and is decoded as UTF-8; it is used only as
			// message text.
			String userName = URLDecoder.decode(RequestUtils.getStringParameter(
					request, "userName"), "UTF-8");

			List tasklist = new ArrayList();

			MyTaskTimesheetVO taskTimeSheet = new MyTaskTimesheetVO();
			// taskId and projectId have no default, so a missing value unboxes null, throws, and
			// the request answers success false.
			taskTimeSheet.taskid = RequestUtils
					.getIntParameter(request, "taskId").intValue();
			taskTimeSheet.projectid = RequestUtils.getIntParameter(request,
					"projectId").intValue();
			// Optional fields default to -1, or 0.0 for the numbers; a blank forecastFinish
			// becomes null through string2Date.
			taskTimeSheet.timesheetid = RequestUtils.getIntParameter(request,
					"timesheetId", -1);
			taskTimeSheet.percent = RequestUtils.getDoubleParameter(request,
					"percent", 0.0D);
			taskTimeSheet.remainwork = RequestUtils.getDoubleParameter(request,
					"remainWork", 0.0D);
			taskTimeSheet.forecastfinish = string2Date(RequestUtils
					.getStringParameter(request, "forecastFinish", null));
			taskTimeSheet.taskPhase = RequestUtils.getIntParameter(request,
					"taskPhase", -1);
			taskTimeSheet.taskType = RequestUtils.getIntParameter(request,
					"taskType", -1);
			double allnormalTime = 0;
			double alloverTime = 0;
			// Reads exactly seven day entries. The normal, overtime and submit-state values are
			// unboxed from possibly null wrappers, so every day must send them.
			for (int i = 1; i <= 7; ++i) {
				double normalTime = RequestUtils.getDoubleParameter(request,
						"day[" + i + "][normalTime]");
				double overTime = RequestUtils.getDoubleParameter(request, "day["
						+ i + "][overTime]");

				float pubState = RequestUtils.getFloatParameter(request, "day["
						+ i + "][submitState]");
				// 只累计这些提交状态下的工时和加班时间
				if (pubState < 1.0F || pubState == 2.0F) {
					allnormalTime += normalTime;
					alloverTime += overTime;
				}

				String remark = URLDecoder.decode(RequestUtils
						.getStringParameter(request, "day[" + i + "][remark]",
								""), "UTF-8");

				// Each day's status defaults to 0 and its remark to an empty string, decoded as
				// UTF-8.
				taskTimeSheet.addTimeSheet(i, normalTime, overTime,
						RequestUtils.getIntParameter(request, "day[" + i
								+ "][status]", 0), remark);
			}
			taskTimeSheet.worktimeUserdefine = new HashMap();
			tasklist.add(taskTimeSheet);
			HashMap reqHmap = new HashMap();

			Date startDate = string2Date(startDateStr);

			reqHmap.put("timeUserId", userId);
			reqHmap.put("startdate", startDate);
			// The end date sent to the service comes from DateUtil.getLastDayOfWeekcs(startDate),
			// not from a request parameter.
			reqHmap.put("enddate", DateUtil.getLastDayOfWeekcs(startDate));
			reqHmap.put("tasklist", tasklist);

			// One service call handles both cases; only the method name differs, "submittimesheet"
			// or "savetimesheet".
			ServiceUtils.processService(reqHmap, submitFlag != null
					&& submitFlag.equals("1") ? "submittimesheet"
					: "savetimesheet", "myWorkService", userInfo).getData();
			log.info("[" + userInfo.getLoginName() + "][保存个人报工]["
					+ (System.currentTimeMillis() - now) + " ms ]");

			// A message goes out only on submit with counted hours above zero, e.g. 7.5 normal
			// plus 0.5 overtime sends a total of 8 through NumberUtils.getFractionTow.
			if ("1".equals(submitFlag) && allnormalTime + alloverTime > 0) {
				// 发送消息
				InteractAddMsg msg = new InteractAddMsg(8);
				msg.setObjectID(RequestUtils.getIntParameter(request,
						"objectID", 33), taskTimeSheet.taskid);
				msg.setSender(userId);
				msg.addAutotext("#{p}", userName);
				msg.addAutotext("#{p1}",
						com.galnevia.business.utils.NumberUtils.getFractionTow(String.valueOf(allnormalTime + alloverTime), 0, 2));
				// The database connection is opened only to send the message and is closed in the
				// finally block.
				dbManager = new DBManager();
				dbManager.newConnection();
				msg.sendMsg(dbManager);
			}
			out.print("{success: true}");

		} catch (Exception ex) {
			ex.printStackTrace();
			// The exception text passes through CommonUtils.DefSpecialReplacer before it is placed
			// inside the single-quoted message.
			out.print("{success: false, message:'"
					+ CommonUtils.DefSpecialReplacer.replace(ex.getMessage())
					+ "'}");
		} finally {
			// Errors while closing are swallowed so they cannot replace the response already
			// written.
			try {
				if (dbManager != null) {
					dbManager.closeConnection();
				}
			} catch (Exception ex) {
			}
		}
		return null;

	}

	private void printJsonError(PrintWriter out, String errMsg) {
		// JSONUtils.quote wraps the message in double quotes and escapes it, unlike the
		// single-quoted form used in saveTimeSheet.
		out.print("{success: false, message:" + JSONUtils.quote(errMsg) + "}");

	}

	/**
	 * Maps each Hashtable row's USERID and USERNAME into resourceArr; a null or empty vector still
	 * yields an empty array rather than a missing key.
	 */
	private JSONObject resVector2Json(Vector resVector) {
		JSONObject resultJO = new JSONObject();
		JSONArray resArray = new JSONArray();
		if (resVector == null || resVector.size() == 0) {
			resultJO.element("resourceArr", resArray);
			return resultJO;
		}

		for (int i = 0; i < resVector.size(); i++) {
			Hashtable resHT = (Hashtable) resVector.get(i);
			JSONObject resJO = new JSONObject();
			resJO.element("userId", MapUtils.getInteger(resHT, "USERID"));
			resJO.element("userName", MapUtils.getString(resHT, "USERNAME"));
			resArray.add(resJO);
		}
		resultJO.element("resourceArr", resArray);
		return resultJO;
	}

	/**
	 * Nests the user's projects keyed by projectId text; a null project map becomes a json-lib
	 * null object. When two entries share a key, element keeps the later one.
	 */
	private JSONObject userTimeSheet2Json(UserTimeSheet obj) {
		JSONObject resultJO = new JSONObject();
		JSONObject objJO = new JSONObject();
		objJO.element("userId", obj.getUserId());
		objJO.element("userName", obj.getUserName());

		Map subObjMap = obj.getTimeSheetProjectMap();
		JSONObject subObjMapJO = null;
		if (subObjMap == null) {
			subObjMapJO = new JSONObject(true);
		} else {
			subObjMapJO = new JSONObject();
			Iterator it = subObjMap.values().iterator();

			while (it.hasNext()) {
				TimeSheetProject subObj = (TimeSheetProject) it.next();
				JSONObject subObjJO = timeSheetProject2Json(subObj);
				subObjMapJO.element(subObjJO.get("projectId") + "", subObjJO);
			}

		}
		objJO.element("timeSheetProjectMap", subObjMapJO);
		resultJO.element("userTimeSheet", objJO);
		return resultJO;
	}

	/**
	 * Tasks are keyed by their taskId text, and a null project becomes a json-lib null object.
	 */
	private JSONObject timeSheetProject2Json(TimeSheetProject obj) {
		JSONObject objJO = new JSONObject(obj == null);
		if (obj == null) {
			return objJO;
		}
		objJO.element("projectId", obj.getProjectId());
		objJO.element("projectName", obj.getProjectName());

		Map subObjMap = obj.getTimeSheetTaskMap();
		JSONObject subObjMapJO = null;
		if (subObjMap == null) {
			subObjMapJO = new JSONObject(true);
		} else {
			subObjMapJO = new JSONObject();
			Iterator it = subObjMap.values().iterator();
			while (it.hasNext()) {
				TimeSheetTask subObj = (TimeSheetTask) it.next();
				JSONObject subObjJO = timeSheetTask2Json(subObj);
				subObjMapJO.element(subObjJO.get("taskId") + "", subObjJO);
			}
		}
		objJO.element("timeSheetTaskMap", subObjMapJO);
		return objJO;
	}

	/**
	 * Weeks are keyed by their formatted timeStartDate, so two weeks with the same start date
	 * collapse into one entry.
	 */
	private JSONObject timeSheetTask2Json(TimeSheetTask obj) {
		JSONObject objJO = new JSONObject(obj == null);
		if (obj == null) {
			return objJO;
		}
		objJO.element("taskId", obj.getTaskId());
		objJO.element("taskName", obj.getTaskName());
		objJO.element("projectId", obj.getProjectId());

		Map subObjMap = obj.getTimeSheetWeekMap();
		JSONObject subObjMapJO = null;
		if (subObjMap == null) {
			subObjMapJO = new JSONObject(true);
		} else {
			subObjMapJO = new JSONObject();
			Iterator it = subObjMap.values().iterator();
			while (it.hasNext()) {
				TimeSheetWeek subObj = (TimeSheetWeek) it.next();
				JSONObject subObjJO = timeSheetWeekk2Json(subObj);
				subObjMapJO.element(subObjJO.get("timeStartDate") + "",
						subObjJO);
			}
		}
		objJO.element("timeSheetWeekMap", subObjMapJO);
		return objJO;
	}

	/**
	 * Date fields are formatted by DateUtil.convertDateToString2, while the approval details go
	 * through approvalInfo2Json and the day details are keyed by timeSheetDetailId.
	 */
	private JSONObject timeSheetWeekk2Json(TimeSheetWeek obj) {
		JSONObject objJO = new JSONObject(obj == null);
		if (obj == null) {
			return objJO;
		}
		objJO.element("acompletepercent", obj.getaCompletepercent());
		objJO.element("aForecastFinish", DateUtil.convertDateToString2(obj
				.getaForecastFinish()));
		objJO.element("aForecastRemainWork", obj.getaForecastRemainWork());
		objJO.element("approvalDate", DateUtil.convertDateToString2(obj
				.getApprovalDate()));
		objJO.element("approvalState", obj.getApprovalState());
		objJO.element("approvalUser", obj.getApprovalUser());
		objJO.element("bCompletepercent", obj.getbCompletepercent());
		objJO.element("bForecastFinish", DateUtil.convertDateToString2(obj
				.getbForecastFinish()));
		objJO.element("bForecastRemainWork", obj.getbForecastRemainWork());
		objJO.element("completepercent", obj.getCompletepercent());
		objJO.element("forecastFinish", DateUtil.convertDateToString2(obj
				.getForecastFinish()));
		objJO.element("forecastRemainWork", obj.getForecastRemainWork());
		objJO.element("remark", obj.getRemark());
		objJO.element("remark2", obj.getRemark2());
		objJO.element("submitDate", DateUtil.convertDateToString2(obj
				.getSubmitDate()));
		objJO.element("submitState", obj.getSubmitState());
		objJO.element("taskPhase", obj.getTaskPhase());
		objJO.element("taskType", obj.getTaskType());
		objJO.element("timeEndDate", DateUtil.convertDateToString2(obj
				.getTimeEndDate()));
		objJO.element("timeStartDate", DateUtil.convertDateToString2(obj
				.getTimeStartDate()));
		objJO.element("timeSheetId", obj.getTimeSheetId());
		objJO.element("approvalInfo", approvalInfo2Json(obj.getApprovalInfo()));

		Map subObjMap = obj.getTimeSheetDetialMap();
		JSONObject subObjMapJO = null;
		if (subObjMap == null) {
			subObjMapJO = new JSONObject(true);
		} else {
			subObjMapJO = new JSONObject();
			Iterator it = subObjMap.values().iterator();
			while (it.hasNext()) {
				TimeSheetDetail subObj = (TimeSheetDetail) it.next();
				JSONObject subObjJO = timeSheetDetailk2Json(subObj);
				subObjMapJO.element(subObjJO.get("timeSheetDetailId") + "",
						subObjJO);
			}
		}
		objJO.element("timeSheetDetialMap", subObjMapJO);

		return objJO;
	}

	/**
	 * The approval dates are added as returned, without the date formatting the other converters
	 * apply.
	 */
	private JSONObject approvalInfo2Json(ApprovalInfo obj) {
		JSONObject objJO = new JSONObject(obj == null);
		if (obj == null) {
			return objJO;
		}
		objJO.element("timeSheetId", obj.getTimesheetid());
		objJO.element("timeSheetDetailId", obj.getTimesheetdetailid());

		objJO.element("pjMgrApproval", obj.getPjMgrApproval());
		objJO.element("pjMgrApprovalPerson", obj.getPjMgrApprovalPerson());
		objJO.element("pjMgrApprovalDate", obj.getPjMgrApprovalDate());

		objJO.element("dptMgrApproval", obj.getDptMgrApproval());
		objJO.element("dptMgrApprovalPerson", obj.getDptMgrApprovalPerson());
		objJO.element("dptMgrApprovalDate", obj.getDptMgrApprovalDate());

		return objJO;
	}

	/**
	 * Converts one day's detail; its timeSheetDetailId doubles as the key in timeSheetDetialMap.
	 */
	private JSONObject timeSheetDetailk2Json(TimeSheetDetail obj) {
		JSONObject objJO = new JSONObject(obj == null);
		if (obj == null) {
			return objJO;
		}
		objJO.element("approvalDate", DateUtil.convertDateToString2(obj
				.getApprovalDate()));
		objJO.element("approvalState", obj.getApprovalState());
		objJO.element("approvalUser", obj.getApprovalUser());
		objJO.element("manHour", obj.getManHour());
		objJO.element("manOverTime", obj.getManOverTime());
		objJO.element("remark", obj.getRemark());
		objJO.element("submitDate", DateUtil.convertDateToString2(obj
				.getSubmitDate()));
		objJO.element("submitState", obj.getSubmitState());
		objJO.element("timeSheetDate", DateUtil.convertDateToString2(obj
				.getTimeSheetDate()));
		objJO.element("timeSheetDetailId", obj.getTimeSheetDetailId());
		return objJO;
	}

	/**
	 * Null or blank text gives null; other text is parsed as "yyyy-MM-dd" by a lenient
	 * SimpleDateFormat, and unparseable text throws ParseException.
	 */
	private Date string2Date(String dateStr) throws ParseException {
		if (dateStr == null || "".equals(dateStr)) {
			return null;
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
		}
	}

}
