/*
 * Checks that the month report list shows the newest period first. Two cover rows share one fiscal
 * name, and the page must show the period 10 row before the period 9 row.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.WebTestCase;

/**
 * Monthly report covers (stdReportService getMonthReportList): the periods the month report job wrote,
 * newest first.
 */
public class GetMonthReportListActionTest extends WebTestCase {

	public void testNewestPeriodFirst() throws Exception {
		exec("insert into std_rpt_cover_fy(coverid, fiscalyear, fiscalnumber, fiscalname) values (9894, 2026, 9, 'FY9894'), (9895, 2026, 10, 'FY9894')");
		// The finally block deletes both rows even when the assertion fails, so a later run can
		// insert the same ids again.
		try {
			login();
			String r = get("/cmmi/stdReport/getMonthReportListAction.do?fiscalName=FY9894");
			int p10 = r.indexOf("<th>coverID</th><td>9895</td>"), p9 = r.indexOf("<th>coverID</th><td>9894</td>");
			assertTrue(r, p10 > 0 && p9 > p10);
		} finally {
			exec("delete from std_rpt_cover_fy where coverid in (9894, 9895)");
		}
	}
}
