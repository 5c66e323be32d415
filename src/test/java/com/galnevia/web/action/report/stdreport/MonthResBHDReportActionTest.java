package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Resource saturation per month (monthResBHDReportService): one row per active user with one column per
 * month of the period asked for (months back from now, the same months on the 29th to 31st of a month),
 * from res_mon_his_load.
 */
public class MonthResBHDReportActionTest extends WebTestCase {

	private static final String Q = "/report/stdreport/monthResBHDReportAction.do?themethod=initMonthResBHDReport&dumpExcel=0&isShowResType=0"
			+ "&ressourcename=&departmentid=&containsub=&resourcetypeid=";

	public void testMonthlySaturation() throws Exception {
		exec("insert into res_mon_his_load(userid, startdate, finishdate, timesheetwork, calendarwork) values (1, last_day(add_months(sysdate, -2)) + interval 1 day, last_day(add_months(sysdate, -1)), 120, 160), "
				+ "(1, last_day(add_months(sysdate, -3)) + interval 1 day, last_day(add_months(sysdate, -2)), 8, 0)");
		login();
		String r = get(Q + "&starttime=2&endtime=0");
		assertTrue(r, r.startsWith("{'successProperty':true,"));
		// a month of no calendar hours shows -
		assertTrue(r, r.contains("{\"resname\":\"系统管理员\",\"deptname\":\"总部\",\"restype\":\"员工\",\"TIMESHEET0\":\"\",\"TIMESHEET1\":\"-\",\"TIMESHEET2\":\"75%\""));
		r = get(Q + "&starttime=3&endtime=0");
		assertTrue(r, r.contains("\"TIMESHEET3\":"));

		// the period is given in months back, not as dates
		r = get(Q + "&starttime=2026-01-01&endtime=2026-03-31");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!"));
	}
}
