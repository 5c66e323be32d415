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
}
