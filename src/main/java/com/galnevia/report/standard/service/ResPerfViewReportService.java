/*
 * Builds a paged resource performance report and the option lists for its filter form. service
 * sends "initResPerfViewReportCon" to the option loader, which returns recent months, recent weeks
 * and resource types. It sends "initResPerfViewReport" to the report builder. The builder turns
 * the chosen week start or month into a date range through getft and combines that range with
 * department, resource and period conditions on a ResPerfViewReport. It then runs the report
 * against dbm and returns JSON rows plus a total. The week list is formatted yyyy-MM-dd and the
 * month list yyyy-MM, which are the two forms getft parses.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.org.ResPerfViewReport;
import com.galnevia.report.result.inf.IResult;
import com.galnevia.report.standard.dao.WorkItemReportDAO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 资源绩效报表Service
 */
public class ResPerfViewReportService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ResPerfViewReportService.class.getName());
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		HashMap hm = request.getData();

		// The parsed value is discarded. A non-numeric user id throws NumberFormatException here,
		// before the try, so the exception leaves service unhandled.
		Integer.parseInt(request.getUserInfo().getUserID());

		new WorkItemReportDAO();

		try {
			// An unknown action name returns the response with no data set. Failures set the fail
			// flag, not the exception flag.
			if (actionName.equals("initResPerfViewReportCon")) {
				response.setData(getResPerfViewReportConDate(hm, response));
			} else if (actionName.equals("initResPerfViewReport")) {
				response.setData(getResPerfViewReportDate(hm, response));
			}
		} catch (Exception e) {
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * 获取资源绩效报表数据
	 */
	public HashMap getResPerfViewReportDate(HashMap hm, CommandResponse response) {
		HashMap hmRet = new HashMap();
		HashMap dateMap;
		try {
			String isShowResType = (String) hm.get("isShowResType");
			String timelevel = (String) hm.get("timelevel");
			String timemonth = (String) hm.get("timemonth");
			String timeweek = (String) hm.get("timeweek");
			String resName = (String) hm.get("ressourcename");
			String deptID = (String) hm.get("departmentid");
			String containSub = (String) hm.get("containsub");
			String rt = (String) hm.get("resourcetypeid");
			int start = Integer.parseInt((String) hm.get("start"));
			int limit = Integer.parseInt((String) hm.get("limit"));

			ResPerfViewReport rpvr = new ResPerfViewReport();

			DeptCondition dpCond = new DeptCondition();
			// A department id that is blank or "0" applies no department filter. Any other id must
			// be numeric or Integer.valueOf throws.
			if (deptID != null && deptID.trim().length() != 0 && !"0".equals(deptID)) {
				dpCond.addCondition("DEPTID", Integer.valueOf(deptID));
				String sql = "select dd.sequencekey from dpt_department dd where dd.departmentid = " + deptID;
				// The department's sequence key is stored as SEQKEY beside DEPTID.
				String sequenceKey = dbm.executeQueryString(sql);
				dpCond.addCondition("INCSON", containSub.equals("1") ? true : false);
				dpCond.addCondition("SEQKEY", sequenceKey);
			}

			TimescaleCondition timescaleCondition = new TimescaleCondition();
			timescaleCondition.addCondition("PERIOD", timelevel);

			ResCondition resCondition = new ResCondition();
			if (deptID != null && deptID.trim().length() != 0 && !"0".equals(deptID)) {
				// The same DeptCondition object is nested inside the resource condition and is
				// also added to the report directly further down.
				resCondition.addCondition("RESDEPT", dpCond);
			}
			if (resName != null && resName.trim().length() != 0) {
				resCondition.addCondition("RESNAME", resName);
			}
			// The resource type is applied only when isShowResType is "2".
			if (rt != null && rt.trim().length() != 0 && "2".equals(isShowResType)) {
				resCondition.addCondition("RESTYPE", rt);
			}
			ResLoadDateCondition resLoadDateCondition = new ResLoadDateCondition();
			Date df = null;
			Date dt = null;
			dateMap = new HashMap();
			// A timelevel of "1" means weekly, so the week-start string is used. Any other value
			// uses the month string.
			if ("1".equals(timelevel)) {
				dateMap = getft(timelevel, timeweek);
				df = (Date) dateMap.get("df");
				dt = (Date) dateMap.get("dt");
			} else {
				dateMap = getft(timelevel, timemonth);
				df = (Date) dateMap.get("df");
				dt = (Date) dateMap.get("dt");
			}
			resLoadDateCondition.addCondition("DATEPAIR", new DatePair(df, dt));

			// dpCond is added even when no department was chosen, in which case it holds no
			// entries.
			rpvr.addCondition(dpCond);
			rpvr.addCondition(timescaleCondition);
			rpvr.addCondition(resCondition);
			rpvr.addCondition(resLoadDateCondition);

			rpvr.setPage(start, limit);

			IResult result = rpvr.genReport(dbm);
			List fieldList = new ArrayList();
			fieldList.add("resname");
			fieldList.add("deptname");
			fieldList.add("restype");
			fieldList.add("calwork");
			fieldList.add("assignwork");
			fieldList.add("timework");
			fieldList.add("pjtswork");
			fieldList.add("commonwork");
			fieldList.add("misswork");
			fieldList.add("bhd");
			fieldList.add("gszb");
			fieldList.add("gzfh");
			fieldList.add("gsxn");
			hmRet.put("jsonStr", result.getJSonResult(fieldList));
			// The total is stored as getPageRecNum returns it, not converted to a string as in the
			// timesheet service.
			hmRet.put("total", rpvr.getPageRecNum());
		} catch (Exception e) {
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hmRet;
	}

	/**
	 * 获取资源绩效报表条件
	 */
	public HashMap getResPerfViewReportConDate(HashMap hm,
			CommandResponse response) {
		HashMap hmRet = new HashMap();

		try {

			// Null results are replaced with empty collections so the client always receives all
			// three keys.
			List monthlist = getMonthList();
			if (monthlist == null)
				monthlist = new ArrayList();
			hmRet.put("monthList", monthlist);

			List weeklist = getWeekList();
			if (weeklist == null)
				weeklist = new ArrayList();
			hmRet.put("weekList", weeklist);
			
			// Each row holds a resource type id and its name.
			Vector rtv = dbm.executeQueryVector3("select a.resourcetypeid,a.name from cfg_resourcetype a");
			if (rtv == null)
				rtv = new Vector();
			hmRet.put("resTypeVector", rtv);
		} catch (Exception e) {
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hmRet;
	}

	/**
	 * Returns 54 week starts, newest first. For each i from 1 to 54 it moves today back by 7*i
	 * days and takes the first day of that week from DateUtil2. A day value that goes below 1 is
	 * normalised by the lenient Calendar into earlier months.
	 */
	public List getWeekList() {
		List weeklist = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 1; i <= 54; i++) {
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.DATE, ca.get(Calendar.DATE) - 7 * i);
			weeklist.add(sdf.format(DateUtil2.getFirstDayOfWeek(ca.getTime())));
		}
		return weeklist;
	}

	/**
	 * Returns the 13 months before the current one, newest first. With the current month June, the
	 * list runs from May back to May of the previous year. Only year and month are printed.
	 */
	public List getMonthList() {
		List monthList = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		for (int i = 1; i <= 13; i++) {
			Calendar ca = Calendar.getInstance();
			ca.add(Calendar.MONTH, -i);
			monthList.add(sdf.format(DateUtil2.getFirstDayOfMonth(ca.getTime())));
		}
		return monthList;
	}

	/**
	 * When timelev is "1", time is a yyyy-MM-dd week start and the range ends on DateUtil2's last
	 * day of that week. Otherwise time is yyyy-MM, "-01" is appended to get the first of the
	 * month, and the range ends on the last day of that month.
	 */
	public HashMap getft(String timelev, String time) throws ParseException {
		HashMap hm = new HashMap();
		Date df = null;
		Date dt = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfww = new SimpleDateFormat("yyyy-MM-dd");
		if ("1".equals(timelev)) {
			df = sdfww.parse(time);
			dt = DateUtil2.getLastDayOfWeek(df);
			hm.put("df", df);
			hm.put("dt", dt);
		} else {
			df = sdf.parse(time + "-01");
			dt = DateUtil2.getLastDayOfMonth(df);
			hm.put("df", df);
			hm.put("dt", dt);
		}
		return hm;
	}

}
