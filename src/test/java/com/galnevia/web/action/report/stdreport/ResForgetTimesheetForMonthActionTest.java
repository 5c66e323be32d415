package com.galnevia.web.action.report.stdreport;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.WebTestCase;

/**
 * Missed timesheets per month (resForgetTimesheetForMonthService): one row per user with one column per
 * month, exported to Excel.
 */
public class ResForgetTimesheetForMonthActionTest extends WebTestCase {

	/** The export shows a user's name as the grid does, '<&>' and not the grid's entities. */
	public void testExportShowsNameAsWritten() throws Exception {
		login();
		String ln = "rfm" + System.currentTimeMillis() % 100000000;
		assertTrue(post("/org/addUserInfoAction.do", "userID", "0", "userName", "R&D<" + ln + ">", "userFrom", "1", "offlineusr", "1",
				"loginName", ln, "password", ln, "employeeCode", ln, "email", ln + "@example.com", "attachDeptID", "1", "delflag", "0",
				"workDeptValue", "1", "userRank", "0", "resourceTypeID", "1").contains(";message=add"));
		// January: 120 of 160 calendar hours reported, so 25% missed
		String uid = queryOne("select userid from org_userinfo where loginname=?", ln), r;
		exec("insert into res_mon_his_load(userid, startdate, timesheetwork, calendarwork) values (?, date'2026-01-01', 120, 160), (?, date'2026-02-01', 200, 160)", uid, uid);
		try {
			r = post("/report/stdreport/resForgetTimesheetForMonthAction.do", "method", "resourceforgettimesheetmonth",
				"starttime", "2026-01-01", "endtime", "2026-02-28", "ressourcename", ln, "timesheettype", "0", "monthlength", "2",
				"colnames", "一月,二月", "dumpExcel", "1");
		} finally {
			exec("delete from res_mon_his_load where userid=?", uid);
		}
		assertTrue(r, r.matches("\\{'success':true,'fileName':'资源按月漏报工 \\d+\\.xls'\\}"));
		File xls = new File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		Sheet s = Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		assertEquals("R&D<" + ln + ">", s.getCell(0, 1).getContents());
		assertEquals("25%", s.getCell(3, 1).getContents());
		assertEquals("0%", s.getCell(4, 1).getContents()); // February: more reported than the calendar holds
	}

	/** Per department, the share of calendar hours missed and the share reported on projects, month by month; per person the project share too. */
	public void testDepartmentMissedAndProjectShares() throws Exception {
		exec("insert into dpt_department(departmentid, departmentname, sequencekey, superiordepartmentid, delflag) values (958191, '月报工部', '10009582', 1, 0)");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate, resourcetypeid) "
				+ "values (958191, '月报工甲', 'mb958191', 'x', 'MB958191', 958191, 0, 0, 0, 0, sysdate, 1)");
		// January 120 of 160 hours reported, 100 on projects; February 200 reported, 40 on projects
		exec("insert into res_mon_his_load(userid, startdate, finishdate, timesheetwork, calendarwork, pjtswork) values "
				+ "(958191, date'2026-01-01', date'2026-01-31', 120, 160, 100), (958191, date'2026-02-01', date'2026-02-28', 200, 160, 40)");
		String q = "/report/stdreport/resForgetTimesheetForMonthAction.do?starttime=2026-01-01&endtime=2026-02-28&ressourcename=&departmentid=958191"
				+ "&containsub=0&timesheettype=0&monthlength=2&colnames=a,b&dumpExcel=0&resourcetypeid=&ressourcesub=0&method=";
		try {
			login();
			String r = get(q + "deptforgettimesheetmonth");
			assertTrue(r, r.contains("月报工部\",\"owner\":\"\",\"TIMESHEET0\":\"25%\",\"TIMESHEET1\":\"0%\""));
			r = get(q + "deptworktimeproportionmonth");
			assertTrue(r, r.contains("月报工部\",\"owner\":\"\",\"TIMESHEET0\":\"62.5%\",\"TIMESHEET1\":\"25%\""));
			r = get(q + "resourceworktimeproportionmonth");
			assertTrue(r, r.contains("{\"resname\":\"月报工甲\",") && r.contains("\"TIMESHEET0\":\"62.5%\",\"TIMESHEET1\":\"25%\""));
		} finally {
			// other reports count the people of a resource type
			exec("update org_userinfo set delflag=1 where userid=958191");
		}
	}
}
