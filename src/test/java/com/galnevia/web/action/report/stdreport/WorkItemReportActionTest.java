package com.galnevia.web.action.report.stdreport;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.galnevia.WebTestCase;

/**
 * Work-item statistics (workItemReportService): a project's work items of one entity (here risks,
 * workitem_92) counted per status, with their share.
 */
public class WorkItemReportActionTest extends WebTestCase {

	private static final String Q = "/report/stdreport/workItemReportAction.do?themethod=initWorkitemStatReport&dumpExcel=0&entityid=92&projectid=9931"
			+ "&entitystat=&entitytype=&departmentid=&containsub=";

	public void testCountPerStatus() throws Exception {
		exec("insert into workprocess_stat(objectid, statid, statname, delflag, flag) values (92, 9931, '风险已识别', 0, 0), (92, 9932, '风险已关闭', 0, 2)");
		exec("insert into workitem_92(id, name, projectid, objstat, createdate, delflag) values (9931, '甲', 9931, 9931, date'2026-03-02', 0), "
				+ "(9932, '乙', 9931, 9931, date'2026-03-03', 0), (9933, '丙', 9931, 9932, date'2026-03-04', 0), (9934, '丁', 9931, 9932, date'2026-03-04', 1), "
				+ "(9935, '戊', 9931, 9931, date'2025-12-31', 0)");
		login();
		String r = get(Q + "&starttime=2026-01-01&endtime=2026-12-31");
		// 戊, created before the period, is not counted
		assertTrue(r, r.contains("{stat:'风险已关闭',num:'1',") && r.contains("{stat:'风险已识别',num:'2',"));

		// the period is required
		r = get(Q + "&starttime=&endtime=");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!"));
	}

	public void testCountPerPhase() throws Exception {
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag) values (9941, 9941, '需求阶段', 1, 0), (9942, 9941, '设计阶段', 1, 0)");
		exec("insert into workitem_92(id, name, projectid, phaseid, objstat, createdate, delflag) values (9941, '甲', 9941, 9941, 1, date'2026-03-02', 0), "
				+ "(9942, '乙', 9941, 9942, 1, date'2026-03-03', 0), (9943, '丙', 9941, 9942, 1, date'2026-03-04', 0)");
		login();
		String r = get("/report/stdreport/workItemReportAction.do?themethod=initWorkitemPhaseReport&dumpExcel=0&entityid=92&projectid=9941"
				+ "&entitystat=&entitytype=&departmentid=&containsub=&starttime=2026-01-01&endtime=2026-12-31");
		assertTrue(r, r.contains("{stat:'设计阶段',num:'2',scale:'66.67%'},{stat:'需求阶段',num:'1',scale:'33.33%'}"));
	}

	public void testCountPerType() throws Exception {
		exec("insert into workprocess(objectid, classid, classname, delflag) values (92, 99561, '技术风险', 0), (92, 99562, '进度风险', 0)");
		exec("insert into workitem_92(id, name, projectid, objtype, objstat, createdate, delflag) values (99561, '甲', 9956, 99561, 1, date'2026-03-02', 0), "
				+ "(99562, '乙', 9956, 99561, 1, date'2026-03-03', 0), (99563, '丙', 9956, 99562, 1, date'2026-03-04', 0), (99564, '丁', 9956, 99562, 1, date'2025-03-04', 0)");
		try {
			login();
			String r = get("/report/stdreport/workItemReportAction.do?themethod=initWorkitemTypeReport&dumpExcel=0&entityid=92&projectid=9956"
					+ "&entitystat=&entitytype=&departmentid=&containsub=&starttime=2026-01-01&endtime=2026-12-31");
			// 丁, created before the period, is not counted
			assertTrue(r, r.contains("{type:'技术风险',num:'2',scale:'66.67%'},{type:'进度风险',num:'1',scale:'33.33%'}"));
			// a request without a status filter counts them the same
			r = get("/report/stdreport/workItemReportAction.do?themethod=initWorkitemTypeReport&dumpExcel=0&entityid=92&projectid=9956"
					+ "&entitytype=&departmentid=&containsub=&starttime=2026-01-01&endtime=2026-12-31");
			assertTrue(r, r.contains("{type:'技术风险',num:'2',scale:'66.67%'},{type:'进度风险',num:'1',scale:'33.33%'}"));
		} finally {
			// the risk types are listed elsewhere
			exec("delete from workprocess where classid in (99561, 99562)");
		}
	}

	/** Work items counted per week of their creation, from two weeks ago to this week, a week without any counted as 0. */
	public void testCountPerWeek() throws Exception {
		exec("insert into workitem_92(id, name, projectid, objstat, createdate, delflag) values (99571, '甲', 9957, 1, curdate() - interval 7 day, 0), "
				+ "(99572, '乙', 9957, 1, curdate() - interval 7 day, 0), (99573, '丙', 9957, 1, curdate(), 0), (99574, '丁', 9957, 1, curdate(), 1)");
		login();
		String r = get("/report/stdreport/workItemReportAction.do?themethod=initWorkitemNumReport&dumpExcel=0&entityid=92&projectid=9957"
				+ "&entitystat=&entitytype=&timelevel=1&wtimefrom=2&wtimeto=0");
		// weeks start on Monday, as configured
		Calendar monday = Calendar.getInstance();
		monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 14);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String w0 = f.format(monday.getTime());
		monday.add(Calendar.DATE, 7);
		String w1 = f.format(monday.getTime());
		monday.add(Calendar.DATE, 7);
		assertEquals("{'successProperty':true,'totalProperty':'1',root:[{prd:'" + w0 + "',num:'0',scale:'0%'},{prd:'" + w1 + "',num:'2',scale:'66.67%'},"
				+ "{prd:'" + f.format(monday.getTime()) + "',num:'1',scale:'33.33%'}]}", r.trim());
	}
}
