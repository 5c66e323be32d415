package com.galnevia.web.action.mywork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Offline Excel timesheets: download the weekly template, fill two rows, upload it, then delete the
 * imported week.
 */
public class ExcelTimeSheetActionTest extends MyWorkTestCase {

	public void testUploadAndDeleteWeek() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(810000000L + stamp), code = "XLS" + stamp;
		addProject(Integer.parseInt(pj), "离线报工" + stamp, code);
		exec("update pj_baseinfo set timesheetmode=2, effortmode=0 where projectid=?", pj);
		exec("insert into pj_assignment(assignmentid,projectid,userid) values(?,?,2)", pj, pj);
		for (int t = 1; t <= 2; t++)
			exec("insert into tk_baseinfo(taskid,projectid,taskname,wbscode,delflag,planstartdate,planenddate) values(?,?,?,?,0,date'2026-11-01',date'2026-11-30')",
					pj + t, pj, "任务" + t, "1." + t);
		// 任务1's only child was deleted (kept with delflag 1): 任务1 is no summary task and takes its row
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,taskname,wbscode,delflag,planstartdate,planenddate) values(?,?,?,'子任务','1.1.1',1,date'2026-11-01',date'2026-11-30')",
				pj + 3, pj, pj + 1);

		// the administrator holds the project's manager role (right 40901) only for this test
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(?,1,2)", pj);
		try {
			byte[] template = download();
			String page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", fill(template, "2026-11-02", code),
					"radioBtn", "1", "appBtn", "1");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("2", queryOne("select count(*) from wk_timesheet where projectid=? and userid=2 and timestartdate=date'2026-11-02'", pj));
			assertEquals("12", queryOne("select sum(d.manhour) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.projectid=?", pj));
			// rows without an activity type count under that row of the activity-type report
			String r = get("/report/stdreport/workTimeUnsteadyAction.do?method=project&resourcename=&timesheetexamine=&dumpExcel=0&projectid=" + pj);
			assertTrue(r, r.contains("num:'12'"));

			assertTrue(post("/mywork/delExcelTimeSheetAction.do", "startweek", "2026-11-02", "endweek", "2026-11-08", "projectid", pj, "identifyperson", "2")
					.contains("<td id=\"success\">success</td>"));
			assertEquals("0", queryOne("select count(*) from wk_timesheet where projectid=?", pj));
			assertEquals("0", queryOne("select count(*) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.projectid=?", pj));

			// a week that starts on a Tuesday is refused (one error, the start day), and nothing is written
			page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", fill(template, "2026-11-03", code),
					"radioBtn", "1", "appBtn", "1");
			assertTrue(page, page.contains("<td id=\"errorList\">") && page.split("ErrorVO@").length == 2 && !page.contains("id=\"success\""));
			assertEquals("0", queryOne("select count(*) from wk_timesheet where projectid=?", pj));
		} finally {
			exec("delete from pj_projectaccess where projectid=?", pj);
			exec("delete from tk_baseinfo where projectid=?", pj);
		}
	}

	/**
	 * With the plan's actual work taken from timesheets (jhsjly 1), deleting an imported approved week takes its hours out
	 * of the tasks' actual work, as importing it put them in; they stayed counted.
	 */
	public void testDeletedWeekLeavesTheTasksActualWork() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		exec("update uidgenerator set uidvalue = uidvalue + 2 where uidname in ('projectid', 'taskid')");
		String pj = queryOne("select uidvalue from uidgenerator where uidname = 'projectid'"), code = "XLD" + pj;
		long task = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname = 'taskid'")) - 1;
		addProject(Integer.parseInt(pj), "离线删周" + pj, code);
		exec("update pj_baseinfo set timesheetmode=2, effortmode=0 where projectid=?", pj);
		exec("insert into pj_assignment(assignmentid,projectid,userid) values(?,?,2)", pj, pj);
		for (int t = 1; t <= 2; t++)
			exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,planstartdate,planenddate,"
					+ "planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,taskstatus,delflag,timesheetflag) values(?,?,0,?,?,?,?,0,0,"
					+ "date'2026-11-02',timestamp'2026-11-06 23:59:59',2400,2400,date'2026-11-02',timestamp'2026-11-06 23:59:59',2400,2400,0,0,0)",
					task + t - 1, pj, t, "1." + t, "000" + t, "任务" + t);
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(?,1,2)", pj);
		String jhsjly = queryOne("select jhsjly from cfg_system");
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("jhsjly", "1");
		try {
			upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", fill(download(), "2026-11-02", code), "radioBtn", "1", "appBtn", "0");
			assertEquals("420", queryOne("select actualworkload from tk_baseinfo where taskid=?", task));
			assertTrue(post("/mywork/delExcelTimeSheetAction.do", "startweek", "2026-11-02", "endweek", "2026-11-08", "projectid", pj, "identifyperson", "2")
					.contains("<td id=\"success\">success</td>"));
			assertEquals("0", queryOne("select actualworkload from tk_baseinfo where taskid=?", task));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("jhsjly", jhsjly);
			exec("delete from pj_projectaccess where projectid=?", pj);
			// its id is a small project id, which later assignments of the id counter may take
			exec("delete from pj_assignment where projectid=?", pj);
		}
	}

	public void testSecondActivityOfAGroupGetsItsOwnRow() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		String n = "值班" + System.currentTimeMillis() % 100000;
		post("/system/othermanage/insertPjAction.do", "projectname", n, "remark", "r");
		String g = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2", n);
		post("/system/othermanage/insertTkAction.do", "taskname", n + "甲", "description", "d", "projectid", g);
		post("/system/othermanage/insertTkAction.do", "taskname", n + "乙", "description", "d", "projectid", g);
		String a = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", g, n + "甲");
		String b = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", g, n + "乙");
		String sum = "select sum(d.manhour) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.taskid=?";
		try {
			byte[] template = download();
			// the week holds 甲 on Monday; the sheet uploaded again adds a row for 乙 on Tuesday
			upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", activities(template, "", n, "甲"), "radioBtn", "1", "appBtn", "1");
			String page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", activities(template, "", n, "甲", "乙"),
					"radioBtn", "1", "appBtn", "1");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("4", queryOne(sum, a));
			assertEquals("3", queryOne(sum, b));
			// a row of an employee code no user holds is refused
			page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", activities(new String[] { "E9X", "无此人" }, template, "", n, "乙"),
					"radioBtn", "1", "appBtn", "1");
			assertTrue(page, page.contains("用户不存在或者编号和名字不一致") && !page.contains("id=\"success\""));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", g);
			exec("delete from wk_timesheet where projectid=?", g);
			post("/system/othermanage/delAction.do", "pid", g + "-" + a);
			post("/system/othermanage/delAction.do", "pid", g + "-" + b);
			post("/system/othermanage/delAction.do", "pid", g + "-top");
		}
	}

	/** An activity row with a task code, uploaded twice: the week's row of that activity is found by its task and added to. */
	public void testActivityWithACodeUploadedTwiceKeepsOneRow() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		String n = "巡检" + System.currentTimeMillis() % 100000;
		String[] ga = activity(n);
		String g = ga[0], a = ga[1];
		try {
			byte[] sheet = activities(download(), "A1", n, "甲");
			upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", sheet, "radioBtn", "1", "appBtn", "1");
			String page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", sheet, "radioBtn", "1", "appBtn", "1");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("1", queryOne("select count(*) from wk_timesheet where taskid=?", a));
			assertEquals("4", queryOne("select sum(d.manhour) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.taskid=?", a));
		} finally {
			dropActivity(g, a);
		}
	}

	/** Activity groups Duty<n> and DUTY<n>: a row of DUTY<n>'s activity is booked to DUTY<n>, the group the row names. */
	public void testActivityRowGoesToTheGroupOfItsName() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		String n = "Duty" + System.currentTimeMillis() % 100000, up = n.toUpperCase();
		String[] ga = activity(n);
		post("/system/othermanage/insertPjAction.do", "projectname", up, "remark", "r");
		String g = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2 and projectid<>?", up, ga[0]);
		post("/system/othermanage/insertTkAction.do", "taskname", up + "乙", "description", "d", "projectid", g);
		String b = queryOne("select taskid from tk_baseinfo where projectid=?", g);
		try {
			String page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", activities(download(), "", up, "乙"),
					"radioBtn", "1", "appBtn", "1");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals(g, queryOne("select projectid from wk_timesheet where taskid=?", b));
		} finally {
			dropActivity(g, b);
			dropActivity(ga[0], ga[1]);
		}
	}

	/** A user-defined column switched on and named on the dictionary screen (工时自定义列, id 1461) is taken in: the row's choice of it is kept on the week. */
	public void testUserDefinedColumnSwitchedOnIsTakenIn() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		String n = "自定" + System.currentTimeMillis() % 100000;
		String[] ga = activity(n);
		post("/system/paramanager/updateParaAction.do", "ID", "1461", "paraID", "146101", "paraName", "工时自定义列01", "paraValue", "TRUE", "description", "地点");
		post("/system/paramanager/updateParaAction.do", "ID", "1462", "paraID", "-1000", "paraName", "地点甲", "paraValue", "7");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			WorkbookSettings ws = new WorkbookSettings();
			ws.setWriteAccess("pm");
			WritableWorkbook wb = Workbook.createWorkbook(out, Workbook.getWorkbook(new ByteArrayInputStream(activities(download(), "", n, "甲"))), ws);
			wb.getSheet(0).addCell(new Label(12, 6, "地点甲"));
			wb.write();
			wb.close();
			upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", out.toByteArray(), "radioBtn", "1", "appBtn", "1");
			assertEquals("7", queryOne("select worktime_userdefine01 from wk_timesheet where taskid=?", ga[1]));
		} finally {
			exec("update cfg_dictionarypara set paravalue='FALSE', description=null where paraid=146101");
			exec("delete from cfg_dictionarypara where paraname='地点甲'");
			reloadParameters();
			dropActivity(ga[0], ga[1]);
		}
	}

	/** Two users added with one employee code, the first deleted (its row and code stay): the sheet's row of that code goes to the live one only. */
	public void testWeekGoesToTheLiveUserOfItsCode() throws Exception {
		login();
		for (int i = 0; i < 2; i++) {
			post("/org/addUserInfoAction.do", "userID", "0", "userName", "XLSU" + i, "description", "", "userFrom", "1", "offlineusr", "1", "loginName", "xlsu" + i,
					"password", "p", "employeeCode", "XLSU", "email", "", "phoneNumber", "", "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0",
					"resourceTypeID", "1");
			if (i == 0) post("/org/delUserAction.do", "objectID", "7", "workItemID[]", queryOne("select userid from org_userinfo where loginname='xlsu0'"));
		}
		String n = "代班" + System.currentTimeMillis() % 100000;
		String[] ga = activity(n);
		String g = ga[0], a = ga[1];
		try {
			upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", activities(new String[] { "XLSU", "XLSU1" }, download(), "", n, "甲"),
					"radioBtn", "1", "appBtn", "1");
			assertEquals(queryOne("select userid from org_userinfo where loginname='xlsu1'"), queryOne("select group_concat(userid) from wk_timesheet where taskid=?", a));
		} finally {
			dropActivity(g, a);
		}
	}

	/**
	 * A month sheet of November 2026, which ends on a Monday (the configured first weekday): one day of 8 hours is
	 * spread over its 30 days, the last one included; its last week runs into December and holds 0 there.
	 */
	public void testMonthEndingOnTheFirstWeekdayKeepsItsLastDay() throws Exception {
		String pj = monthProject();
		try {
			String page = uploadMonth(pj, "2026-11");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("8.00", queryOne("select round(sum(d.manhour),2) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid"
					+ " where t.projectid=? and d.timesheetdate between date'2026-11-01' and date'2026-11-30'", pj));
			assertEquals("0", queryOne("select sum(d.manhour) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid"
					+ " where t.projectid=? and t.timeenddate=date'2026-12-06' and d.timesheetdate>=date'2026-12-01'", pj));
			// the same sheet again, over the month's rows: appended like a new week sheet, no error
			page = uploadMonth(pj, "2026-11");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("16.00", queryOne("select round(sum(d.manhour),2) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.projectid=?", pj));
		} finally {
			dropMonthProject(pj);
		}
	}

	/**
	 * The same month sheet imported again in place of the month's hours (radioBtn 0): the earlier hours are cleared and
	 * the month holds the new 8 hours; the clean-up statement of a month did not parse and the import failed.
	 */
	public void testMonthSheetReplacesTheMonthsHours() throws Exception {
		String pj = monthProject();
		try {
			assertTrue(uploadMonth(pj, "2026-12").contains("<td id=\"success\">success</td>"));
			String page = upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel",
					monthSheet("2026-12", "E2", "张三", "XLM" + pj, "按月报工" + pj, "月度工作"), "radioBtn", "0", "appBtn", "1");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("8.00", queryOne("select round(sum(d.manhour),2) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.projectid=?", pj));
		} finally {
			dropMonthProject(pj);
		}
	}

	/** With the shipped settings a month holds 22 working days: a row of 20 days is within the month (the seed gave 1 and refused it). */
	public void testMonthRowOfTwentyDaysIsWithinTheShippedMonth() throws Exception {
		String pj = monthProject();
		try {
			String page = uploadMonth("2026-11", "E2", "张三", "XLM" + pj, "按月报工" + pj, "月度工作", "20");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("160.00", queryOne("select round(sum(d.manhour),2) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.projectid=?", pj));
		} finally {
			dropMonthProject(pj);
		}
	}

	/**
	 * A working day of 7.5 hours and a month of 21.5 days, saved on the common settings screen: the month sheet's one day
	 * becomes 7.5 hours, and a row of 21.5 days is within the month (it was refused as more than 21).
	 */
	public void testMonthSheetWithHalfHourWorkingDay() throws Exception {
		String pj = monthProject();
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "7.5", "hourofweek", "37.5", "dayofmonth", "21.5", "resfeerate", "1.5", "startdayofweek", "1");
		try {
			String page = uploadMonth(pj, "2026-11");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("7.50", queryOne("select round(sum(d.manhour),2) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.projectid=?", pj));
			page = uploadMonth("2026-12", "E2", "张三", "XLM" + pj, "按月报工" + pj, "月度工作", "21.5");
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
		} finally {
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
			dropMonthProject(pj);
		}
	}

	/** A month sheet of a public activity imported as new weeks: their days are submitted, and the statistics count its 8 hours. */
	public void testMonthSheetOfNewWeeksCountsInTheStatistics() throws Exception {
		login();
		String n = "月统" + System.currentTimeMillis() % 100000;
		String[] ga = activity(n);
		String g = ga[0], a = ga[1];
		try {
			assertTrue(uploadMonth("2027-03", "admin", "系统管理员", "", n, n + "甲").contains("<td id=\"success\">success</td>"));
			String r = post("/report/stdreport/workTimeStatAction.do", "method", "common", "starttime", "2027-03-01", "endtime", "2027-03-31",
					"dumpExcel", "0", "commonname", n + "甲", "timesheetexamine", "");
			assertTrue(r, r.contains("stat:'小计',totalwork:'8'}"));
		} finally {
			dropActivity(g, a);
		}
	}

	/** A month sheet imported as pending over a week approved on the grid that is not the month's first: that week's days get the month's hours and are pending again. */
	public void testMonthSheetOverItsSecondWeekUpdatesThatWeek() throws Exception {
		login();
		String n = "月二" + System.currentTimeMillis() % 100000;
		String[] ga = activity(n);
		String g = ga[0], a = ga[1];
		try {
			post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-03-08", "endDate", "2027-03-14", "type", "1",
					"para", "8{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + g + ",," + a);
			String ts = queryOne("select timesheetid from wk_timesheet where taskid=?", a);
			post("/timesheet/approveTimeSheetAction.do", "startDate", "2027-03-08", "endDate", "2027-03-14", "para", ts, "type", "0", "role", "2");
			assertTrue(uploadMonth("2027-03", "admin", "系统管理员", "", n, n + "甲").contains("<td id=\"success\">success</td>"));
			assertEquals("0", queryOne("select max(approvalstate) from wk_timesheetdetail where timesheetid=?", ts));
			assertEquals("1.81", queryOne("select round(sum(manhour),2) from wk_timesheetdetail where timesheetid=?", ts));
		} finally {
			dropActivity(g, a);
		}
	}

	/** A project reported per project (timesheetmode 1), user E2 assigned, the administrator its manager. */
	private String monthProject() throws Exception {
		login();
		secondUser();
		exec("update org_userinfo set employeecode='E2' where userid=2");
		String pj = String.valueOf(820000000L + System.currentTimeMillis() % 100000000L);
		addProject(Integer.parseInt(pj), "按月报工" + pj, "XLM" + pj);
		exec("update pj_baseinfo set timesheetmode=1, effortmode=0 where projectid=?", pj);
		exec("insert into pj_assignment(assignmentid,projectid,userid) values(?,?,2)", pj, pj);
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(?,1,2)", pj);
		return pj;
	}

	private void dropMonthProject(String pj) throws Exception {
		exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", pj);
		exec("delete from wk_timesheet where projectid=?", pj);
		exec("delete from pj_projectaccess where projectid=?", pj);
		exec("delete from tk_baseinfo where projectid=?", pj);
	}

	/** The month template with one row of user E2: 1 day of work on the project and no overtime typed, so the row ends at its days; the month as Excel keeps a typed 2026-11 (a date cell in its month format). */
	private String uploadMonth(String pj, String month) throws Exception {
		return uploadMonth(month, "E2", "张三", "XLM" + pj, "按月报工" + pj, "月度工作");
	}

	private String uploadMonth(String month, String... v) throws Exception {
		return upload("/mywork/excelTimeSheetAction.do", "flie", "t.xls", "application/vnd.ms-excel", monthSheet(month, v), "radioBtn", "1", "appBtn", "1");
	}

	private byte[] monthSheet(String month, String... v) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WorkbookSettings ws = new WorkbookSettings();
		ws.setWriteAccess("pm");
		WritableWorkbook wb = Workbook.createWorkbook(out, Workbook.getWorkbook(new ByteArrayInputStream(download("2"))), ws);
		WritableSheet s = wb.getSheet(0);
		s.addCell(new DateTime(3, 2, new java.text.SimpleDateFormat("yyyy-MM").parse(month), new WritableCellFormat(DateFormats.FORMAT4)));
		s.insertRow(6);
		for (int c = 0; c < v.length; c++) s.addCell(new Label(c, 6, v[c]));
		if (v.length < 6) s.addCell(new Number(5, 6, 1));
		wb.write();
		wb.close();
		return out.toByteArray();
	}

	private byte[] download() throws Exception {
		return download("1");
	}

	private byte[] download(String type) throws Exception {
		InputStream in = new URL(BASE + "/mywork/downloadFileAction.do?filetype1=" + type).openStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	/** The week's start date as Excel keeps a typed date (a date cell in its short date format), then two rows of user E2 above the total row: Monday 4 and 2 hours, Tuesday 3 and 3; the second row has no remark, so its last cell is Tuesday's hours. */
	private static byte[] fill(byte[] template, String start, String code) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WorkbookSettings ws = new WorkbookSettings();
		ws.setWriteAccess("pm");
		WritableWorkbook wb = Workbook.createWorkbook(out, Workbook.getWorkbook(new ByteArrayInputStream(template)), ws);
		WritableSheet s = wb.getSheet(0);
		s.addCell(new DateTime(3, 2, new java.text.SimpleDateFormat("yyyy-MM-dd").parse(start), new WritableCellFormat(DateFormats.FORMAT1)));
		for (int t = 1; t <= 2; t++) {
			int r = 5 + t;
			s.insertRow(r);
			String[] v = { "E2", "张三", code, "离线报工", "1." + t, "任务" + t };
			for (int c = 0; c < v.length; c++) s.addCell(new Label(c, r, v[c]));
			s.addCell(new Number(22, r, t == 1 ? 4 : 2));
			s.addCell(new Number(24, r, 3));
			if (t == 1)
				s.addCell(new Label(39, r, "离线"));
		}
		wb.write();
		wb.close();
		return out.toByteArray();
	}

	/** Week of 2026-11-16, one row of user E2 per activity of group n: 甲 2 hours on Monday, 乙 3 on Tuesday. */
	private static byte[] activities(byte[] template, String code, String n, String... acts) throws Exception {
		return activities(new String[] { "E2", "张三" }, template, code, n, acts);
	}

	private static byte[] activities(String[] user, byte[] template, String code, String n, String... acts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WorkbookSettings ws = new WorkbookSettings();
		ws.setWriteAccess("pm");
		WritableWorkbook wb = Workbook.createWorkbook(out, Workbook.getWorkbook(new ByteArrayInputStream(template)), ws);
		WritableSheet s = wb.getSheet(0);
		s.addCell(new Label(3, 2, "2026-11-16"));
		for (int t = 0; t < acts.length; t++) {
			int r = 6 + t;
			s.insertRow(r);
			String[] v = { user[0], user[1], "", n, code, n + acts[t] };
			for (int c = 0; c < v.length; c++) s.addCell(new Label(c, r, v[c]));
			s.addCell(acts[t].equals("甲") ? new Number(22, r, 2) : new Number(24, r, 3));
			s.addCell(new Label(39, r, "值班"));
		}
		wb.write();
		wb.close();
		return out.toByteArray();
	}

	/** A public activity group named n with one activity n甲, made on the public-activity screens: its group and activity ids. */
	public static String[] activity(String n) throws Exception {
		post("/system/othermanage/insertPjAction.do", "projectname", n, "remark", "r");
		String g = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2", n);
		post("/system/othermanage/insertTkAction.do", "taskname", n + "甲", "description", "d", "projectid", g);
		return new String[] { g, queryOne("select taskid from tk_baseinfo where projectid=?", g) };
	}

	public static void dropActivity(String g, String a) throws Exception {
		exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", g);
		exec("delete from wk_timesheet where projectid=?", g);
		post("/system/othermanage/delAction.do", "pid", g + "-" + a);
		post("/system/othermanage/delAction.do", "pid", g + "-top");
	}
}
