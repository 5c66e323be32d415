package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * The man-hour synchronization (ReportManhourTrigger) copies the monthly reported days of each project from the
 * report system's view (weekreportConfig: the database pm_sync on this machine) into PJ_ReportManhour, dated the
 * first of the month.
 */
public class ReportManhourTriggerTest extends WebTestCase {

	public void testMonthlyManhoursCopied() throws Exception {
		login();
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_weekrepbyprjandmonth(project_id varchar2(100), project_name varchar2(200),"
				+ " wrr_year number, wrr_month number, wrr_days number)");
		String p = "MH" + System.currentTimeMillis() % 100000000L;
		exec("delete from pm_sync.vo_weekrepbyprjandmonth");
		exec("insert into pm_sync.vo_weekrepbyprjandmonth values (?, '报工项目', 2026, 3, 12.5)", p);
		try {
			assertEquals("报工项目|2026|3|12.5", runScheduledJob("reportManhourTrigger", new String[] { "0", "25", "0", "*" },
					"select projectname||'|'||reportyear||'|'||reportmonth||'|'||manhour from pj_reportmanhour where projectcode=?", p));
			assertEquals("2026-03-01", queryOne("select substr(reporttime,1,10) from pj_reportmanhour where projectcode=?", p));
		} finally {
			exec("delete from pm_sync.vo_weekrepbyprjandmonth");
			exec("delete from pj_reportmanhour where projectcode=?", p);
		}
	}
}
