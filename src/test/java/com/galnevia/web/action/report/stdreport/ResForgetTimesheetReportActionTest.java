package com.galnevia.web.action.report.stdreport;

import java.io.File;

import jxl.Workbook;

import com.galnevia.WebTestCase;

/**
 * Missed timesheets (resForgetTimesheetReportService): the week columns of a date range, one for every
 * week the range touches, as the report's rows have them.
 */
public class ResForgetTimesheetReportActionTest extends WebTestCase {

	public void testWeekColumnsCoverTheWholeRange() throws Exception {
		login();
		// Wednesday to the Tuesday two weeks on: three weeks (Monday first, as configured)
		assertEquals("{begin:'2026-03-02,2026-03-09,2026-03-16',end:'2026-03-08,2026-03-15,2026-03-22'}",
				get("/report/stdreport/resForgetTimesheetReportAction.do?starttime=2026-03-04&endtime=2026-03-17&getdatestate=1"));
	}

	/** The Excel export shows a user's name as the grid does, not the grid's entities. */
	public void testExportShowsNameAsWritten() throws Exception {
		login();
		String ln = "rfw" + System.currentTimeMillis() % 100000000;
		assertTrue(post("/org/addUserInfoAction.do", "userID", "0", "userName", "R&D<" + ln + "> O'Brien", "userFrom", "1", "offlineusr", "1",
				"loginName", ln, "password", ln, "employeeCode", ln, "email", ln + "@example.com", "attachDeptID", "1", "delflag", "0",
				"workDeptValue", "1", "userRank", "0", "resourceTypeID", "1").contains(";message=add"));
		String r = post("/report/stdreport/resForgetTimesheetReportAction.do", "starttime", "2026-03-02", "endtime", "2026-03-15",
				"ressourcename", ln, "timesheettype", "0", "weeksize", "2", "colnames", "W1,W2", "dumpExcel", "1");
		assertTrue(r, r.matches("\\{'success':true,'fileName':'漏报工查询 \\d+\\.xls'\\}"));
		File xls = new File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		String name = Workbook.getWorkbook(xls).getSheet(0).getCell(0, 1).getContents();
		xls.delete();
		assertEquals("R&D<" + ln + "> O'Brien", name);
	}
}
