package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.WebTestCase;

/**
 * Standard report centre (stdReportService): the weekly and monthly standard reports of one kind, newest
 * first, from std_rpt_cover.
 */
public class GetReportListActionTest extends WebTestCase {

	public void testWeekAndMonthReports() throws Exception {
		exec("insert into std_rpt_cover(rptid, projecttype, rpttype, rptcode, startdate, enddate, createdate) values "
				+ "(9891, 9891, '周报', 'W1', date'2026-03-02', date'2026-03-08', date'2026-03-09'), (9892, 9891, '周报', 'W2', date'2026-03-09', date'2026-03-15', date'2026-03-16'), "
				+ "(9893, 9891, '月报', 'M1', date'2026-03-01', date'2026-03-31', date'2026-04-01'), "
				+ "(9894, 9892, '周报', 'W9', date'2026-03-09', date'2026-03-15', date'2026-03-16')");
		login();
		String r = get("/cmmi/stdReport/getReportListAction.do?reportType=week&projectID=9891");
		int w2 = r.indexOf("<th>rptCode</th><td>W2</td>"), w1 = r.indexOf("<th>rptCode</th><td>W1</td>");
		assertTrue(r, w2 > 0 && w1 > w2 && !r.contains("M1") && !r.contains("W9"));
		assertTrue(r, r.contains("<th>startDate</th><td>2026-03-09</td>") && r.contains("<th>endDate</th><td>2026-03-15</td>"));

		r = get("/cmmi/stdReport/getReportListAction.do?reportType=weekDemo4Lenovo&projectID=9891");
		assertTrue(r, r.contains("id=\"reportList\""));

		r = get("/cmmi/stdReport/getReportListAction.do?reportType=month&projectID=9891");
		assertTrue(r, r.contains("<th>rptCode</th><td>M1</td>") && r.contains("<th>rptType</th><td>月报</td>") && !r.contains("W1"));

		// the kind of report must be named
		r = get("/cmmi/stdReport/getReportListAction.do?projectID=9891");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}
}
