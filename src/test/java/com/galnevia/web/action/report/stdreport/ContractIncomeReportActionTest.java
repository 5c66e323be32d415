package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Contract income report (contractIncomeReportService): planned income of the contracts signed in a
 * period, per month of a year, from fin_cbs_baseinfo and fin_cbs_track.
 */
public class ContractIncomeReportActionTest extends WebTestCase {

	private static final String Q = "/report/stdreport/contractIncomeReportAction.do?themethod=initContractIncomeReport&dumpExcel=0&timelevel=4&timeyear=2026"
			+ "&incometype=0&starttime=&endtime=&departmentid=&containsub=&owner=&contracttypeid=";

	public void testIncomePerMonth() throws Exception {
		exec("insert into fin_cbs_baseinfo(contractid, contractname, contractcode, contracttypeid, departmentid, subscribedate, createdate, delflag) values "
				+ "(9901, '收入合同甲', 'HT9901', 0, 1, date'2026-02-01', date'2026-02-01', 0), (9902, '收入合同乙', 'HT9902', 0, 1, date'2026-03-01', date'2026-03-01', 0), "
				+ "(9903, '收入合同丙', 'HT9903', 0, 1, date'2025-03-01', date'2025-03-01', 0)");
		exec("insert into fin_cbs_track(eventid, contractid, plandate, planfee, delflag) values "
				+ "(9901, 9901, date'2026-03-10', 1000, 0), (9902, 9901, date'2026-05-10', 2000, 0), (9903, 9902, date'2026-03-20', 500, 0), (9904, 9903, date'2026-03-20', 700, 0), "
				+ "(9905, 9902, date'2026-03-25', 300, 1)");
		login();
		String r = get(Q + "&constarttime=2026-01-01&conendtime=2026-12-31");
		assertTrue(r, r.contains("{\"contractname\":\"收入合同甲\",\"contractcode\":\"HT9901\",\"owner\":\"\",\"deptname\":\"总部\",\"TIMESHEET0\":\"\",\"TIMESHEET1\":\"\",\"TIMESHEET2\":\"1,000.00\",\"TIMESHEET3\":\"\",\"TIMESHEET4\":\"2,000.00\""));
		assertTrue(r, r.contains("{\"contractname\":\"收入合同乙\",\"contractcode\":\"HT9902\",\"owner\":\"\",\"deptname\":\"总部\",\"TIMESHEET0\":\"\",\"TIMESHEET1\":\"\",\"TIMESHEET2\":\"500.00\""));
		// signed outside the period; 乙's deleted plan row (300) is not counted
		assertFalse(r, r.contains("收入合同丙"));

		// the signing period is required
		r = get(Q + "&constarttime=&conendtime=");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!"));
	}

	/** The Excel's month columns carry the year of the months asked for, as the grid's columns (getColumn) do. */
	public void testExcelMonthsOfAnotherYear() throws Exception {
		login();
		String r = get("/report/stdreport/contractIncomeReportAction.do?themethod=initContractIncomeReport&dumpExcel=1&timelevel=2&timeyear="
				+ "&incometype=0&starttime=2025-03&endtime=2025-05&departmentid=&containsub=&owner=&contracttypeid=&constarttime=2025-01-01&conendtime=2025-12-31");
		java.io.File xls = new java.io.File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		assertEquals("2025年03月", sheet.getCell(4, 0).getContents());
		assertEquals("2025年04月", sheet.getCell(5, 0).getContents());
		assertEquals("2025年05月", sheet.getCell(6, 0).getContents());
	}

	/**
	 * The grid's month columns (getColumn) run from the start month across the year end, and the
	 * form's month pickers list this year's twelve months once each, forwards and backwards.
	 */
	public void testMonthColumnsAndPickers() throws Exception {
		login();
		assertEquals("2025-11,2025-12,2026-01,2026-02,", get("/report/stdreport/contractIncomeReportAction.do?themethod=getColumn&timelevel=2"
				+ "&starttime=2025-11&endtime=2026-02&timeyear=").trim());
		// a range over a whole year lists that year's months too
		assertEquals("2024-12,2025-01,2025-02,2025-03,2025-04,2025-05,2025-06,2025-07,2025-08,2025-09,2025-10,2025-11,2025-12,2026-01,",
				get("/report/stdreport/contractIncomeReportAction.do?themethod=getColumn&timelevel=2&starttime=2024-12&endtime=2026-01&timeyear=").trim());
		String r = get("/report/stdreport/contractIncomeReportAction.do?themethod=initContractIncomeReportCon");
		int y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		StringBuilder from = new StringBuilder(), to = new StringBuilder();
		for (int m = 1; m <= 12; m++) {
			from.append(String.format("<tr><td>%d-%02d</td></tr>", y, m));
			to.insert(0, String.format("<tr><td>%d-%02d</td></tr>", y, m));
		}
		assertTrue(r, r.contains("id=\"monthListfrom\"><table border=\"1\">" + from));
		assertTrue(r, r.contains("id=\"monthListto\"><table border=\"1\">" + to));
	}
}
