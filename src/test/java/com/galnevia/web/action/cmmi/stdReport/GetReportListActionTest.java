package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.WebTestCase;

/**
 * Standard report centre (stdReportService): the weekly and monthly standard reports of one kind, newest
 * first, from std_rpt_cover; the periods of a report table; the CMMI schedule and workload figures.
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

	/** The periods of a weekly report table are listed once each, whatever the number of projects reported in them. */
	public void testPeriodsOfAReportTable() throws Exception {
		exec("insert into rpt_pj_week_pjinfo_lenovo(monday, projectid, sunday, thetime) values ('2031-03-03', 9895, '2031-03-09', date'2031-03-10'), "
				+ "('2031-03-03', 9896, '2031-03-09', date'2031-03-10'), ('2031-03-10', 9895, '2031-03-16', date'2031-03-17')");
		login();
		String r = get("/cmmi/stdReport/getTtReportListAction.do?table=rpt_pj_week_pjinfo_lenovo&name=w");
		assertTrue(r, r.contains("<td>2031-03-17 00:00:00</td>") && r.indexOf("<td>2031-03-10 00:00:00</td>") == r.lastIndexOf("<td>2031-03-10 00:00:00</td>")
				&& r.indexOf("<td>2031-03-10 00:00:00</td>") > 0);
	}

	/** The CMMI schedule page shows the latest report's duration or task count (by its 角度), the workload page its total work. */
	public void testScheduleAndWorkloadOfTheLatestReport() throws Exception {
		exec("insert into cmmi_rpt_cover(rptid, projectid, rpttype, curindex, totalwork, totalduration, totaltask) values "
				+ "(98972, 9897, '周报', 2, 120.25, 30, 12), (98971, 9897, '周报', 1, 40.5, 10, 4)");
		login();
		String s = "/cmmi/stdReport/getScheduleAction.do?projectID=9897&jiaodu=";
		assertTrue(get(s + "0").contains("id=\"workload\">30.0<"));
		assertTrue(get(s + "1").contains("id=\"workload\">12.0<"));
		assertTrue(get("/cmmi/stdReport/getWorkLoadAction.do?projectID=9897").contains("id=\"workload\">120.25<"));
	}
}
