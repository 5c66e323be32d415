package com.galnevia.vocation.schedule;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONObject;

import com.galnevia.WebTestCase;

/**
 * The weekly project report and its mail, as scheduled tasks of a published plan: PjWeekReport
 * writes this week's report (cdm_rpt_weeks, Monday to Sunday, and the cdm_rpt_* sections), then
 * PjWeekMail builds each listed project's Excel sheet (WeeklyExcel) for a mail through
 * SimpleMailSender to the SMTP host of the settings.
 */
public class PjWeekMailTest extends WebTestCase {

	private static final String URL = "/schedule/uTFScheduleAction.do";

	public void testWeeklyReportAndItsMail() throws Exception {
		login();
		String stamp = String.valueOf(System.currentTimeMillis());
		int p1 = (int) (System.currentTimeMillis() % 1000000L) + 7000000, p2 = p1 + 1;
		addProject(p1, "周报项目甲" + stamp, "WK" + p1);
		addProject(p2, "周报项目乙" + stamp, "WK" + p2);
		exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 2)", p1);
		// a milestone, a task of this week assigned to the administrator, an open problem and an open risk of p1
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, phasestatus, delflag) values (?, ?, '周报里程碑', 3, 0, 0)", p1, p1);
		exec("insert into tk_baseinfo(taskid, projectid, taskname, sequencekey, planstartdate, planenddate, completepercent, delflag)"
				+ " values (?, ?, '周报任务', '0001', ?, ?, 0.4, 0)", p1, p1, new java.sql.Date(System.currentTimeMillis() - 86400000L),
				new java.sql.Date(System.currentTimeMillis() + 86400000L));
		exec("insert into tk_assignment(taskid, projectid, userid) values (?, ?, 1)", p1, p1);
		// the newest baseline: a 5-day task already due, and its 5-day child of a later week since taken out of the plan (delflag 1)
		exec("insert into tk_baseinfo_his(projectid, taskid, taskver, planstartdate, planenddate, planduration, delflag, timesheetflag, parenttaskid)"
				+ " values (?, ?, 1, ?, ?, 2400, 0, 0, 0), (?, ?, 1, ?, ?, 2400, 1, 0, ?)", p1, p1, day(-20), day(-15), p1, p1 + 1, day(9), day(14), p1);
		// p2's newest baseline: a 10-day task from this Sunday, the report's end, and a holiday in its span since taken out of the project calendar (delflag 1)
		Calendar sun = Calendar.getInstance();
		sun.add(Calendar.DATE, 6 - (sun.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		exec("insert into tk_baseinfo_his(projectid, taskid, taskver, planstartdate, planenddate, planduration, delflag, timesheetflag, parenttaskid)"
				+ " values (?, ?, 1, ?, ?, 4800, 0, 0, 0)", p2, p2 + 1, new java.sql.Date(sun.getTimeInMillis()), new java.sql.Date(sun.getTimeInMillis() + 9 * 86400000L));
		exec("insert into wbs_calendar(projectid, caldate, workflag, delflag) values (?, ?, 0, 1)", p2, new java.sql.Date(sun.getTimeInMillis() + 86400000L));
		exec("insert into workitem_91(id, entityid, name, projectid, assignto, delflag) values (?, 91, '周报问题', ?, 1, 0)", p1, p1);
		exec("insert into workitem_92(id, entityid, name, description, projectid, assignto, delflag) values (?, 92, '周报风险', '周报风险描述', ?, 1, 0)", p1, p1);
		try {
			checkWeeklyReportAndItsMail(stamp, p1, p2);
		} finally {
			// the project manager role would make the administrator an approver for other tests
			exec("delete from pj_projectaccess where projectid=? and userid=1", p1);
			for (String t : new String[] { "pj_phase", "tk_baseinfo", "tk_baseinfo_his", "tk_assignment", "workitem_91", "workitem_92" })
				exec("delete from " + t + " where projectid=?", p1);
			exec("delete from tk_baseinfo_his where projectid=?", p2);
			exec("delete from wbs_calendar where projectid=?", p2);
		}
	}

	private void checkWeeklyReportAndItsMail(String stamp, int p1, int p2) throws Exception {

		runPlan("周报" + stamp, "com.galnevia.second.report.pjweek.schedule.PjWeekReport");
		// this week's report, Monday to Sunday
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		String monday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		String rptId = queryOne("select iid from cdm_rpt_weeks where to_char(dbegin,'yyyy-mm-dd')=?", monday);
		assertNotNull("no weekly report", rptId);

		// the sections, read from the cdm_rpt_*_view views
		assertEquals("周报项目甲" + stamp + "|总部|系统管理员", queryOne("select concat(projectname, '|', departmentname, '|', pmname) from cdm_rpt_project where iid=? and projectid=?", rptId, p1));
		assertEquals("1", queryOne("select concat(fplanpercent, '') from cdm_rpt_project where iid=? and projectid=?", rptId, p1));
		assertEquals("周报项目乙" + stamp, queryOne("select projectname from cdm_rpt_project where iid=? and projectid=? and pmname is null", rptId, p2));
		// 1 of its 10 days by Sunday: the holiday taken out of the calendar no longer counts
		assertEquals(0.1, Double.parseDouble(queryOne("select fplanpercent from cdm_rpt_project where iid=? and projectid=?", rptId, p2)), 1e-9);
		assertEquals("周报里程碑|里程碑|未完成", queryOne("select concat(phasename, '|', phasetype, '|', state) from cdm_rpt_curphase where iid=? and phaseid=?", rptId, p1));
		assertEquals("0.4|系统管理员", queryOne("select concat(fpercent, '|', sperson) from cdm_rpt_curtask where iid=? and taskid=?", rptId, p1));
		assertEquals("周报问题|系统管理员", queryOne("select concat(sdesc, '|', sperson) from cdm_rpt_curproblem where iid=? and problemid=?", rptId, p1));
		assertEquals("周报风险描述|系统管理员", queryOne("select concat(sdesc, '|', sperson) from cdm_rpt_currisk where iid=? and riskid=?", rptId, p1));
		// the hours by resource type are each project's own, not one project 0's
		assertTrue(Integer.parseInt(queryOne("select count(*) from cdm_rpt_hours where iid=? and projectid=?", rptId, p1)) > 0);
		exec("insert into cdm_pjweek_sendeeuser(rptid, projectid, muserid, cuserid, iflag) values (?, ?, '1', '1', 0)", rptId, p1);
		exec("insert into cdm_pjweek_sendeeuser(rptid, projectid, muserid, cuserid, iflag) values (?, ?, '1', '1', 0)", rptId, p2);
		StringBuilder mail = new StringBuilder();
		ServerSocket smtp = catchMail(mail);
		try {
			runPlan("周报邮件" + stamp, "com.galnevia.vocation.schedule.PjWeekMail");
		} finally {
			smtp.close();
		}
		// one mail a project to its recipient (the administrator), each with the project's sheet (an Excel workbook), and both rows are marked sent
		String m = mail.toString();
		assertEquals(m, 3, m.split("MAIL FROM:").length);
		assertEquals(m, 3, m.split("RCPT TO:<admin@example.com>\nRCPT TO:<admin@example.com>").length);
		assertEquals(m, 3, m.split("Content-Disposition: attachment; \n\tfilename=\"=\\?gb2312\\?B\\?[^\n]*\n\n0M8R4KGx").length);
		assertEquals("0", queryOne("select count(*) from cdm_pjweek_sendeeuser where rptid=? and projectid in (?, ?) and iflag=0", rptId, p1, p2));
		// the same week again: its report row is reused, not doubled, and its sections are cleared before they are written again
		runPlan("周报再次" + stamp, "com.galnevia.second.report.pjweek.schedule.PjWeekReport");
		assertEquals(rptId, queryOne("select max(iid) from cdm_rpt_weeks where to_char(dbegin,'yyyy-mm-dd')=?", monday));
		assertEquals("1", queryOne("select count(*) from cdm_rpt_weeks where to_char(dbegin,'yyyy-mm-dd')=?", monday));
		assertEquals("1", queryOne("select count(*) from cdm_rpt_project where iid=? and projectid=?", rptId, p1));
		assertEquals("1", queryOne("select count(*) from cdm_rpt_curtask where iid=? and taskid=?", rptId, p1));
	}

	private static java.sql.Date day(int offset) {
		return new java.sql.Date(System.currentTimeMillis() + offset * 86400000L);
	}

	/** Saves a plan of one task, fires it in a moment and waits for the run to end. */
	private void runPlan(String name, String className) throws Exception {
		JSONObject r = JSONObject.fromObject(utf("method", "saveTask", "name", name, "className", className));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		int task = r.getJSONObject("data").getInt("id");
		Date fire = new Date(System.currentTimeMillis() + 2000);
		String cron = new SimpleDateFormat("s m H d M").format(fire) + " ? " + new SimpleDateFormat("yyyy").format(fire);
		r = JSONObject.fromObject(utf("method", "savePlan", "name", name, "triggerType", "5",
				"startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "cronTrigger[cronExpression]", cron,
				"tasks[]", String.valueOf(task)));
		assertTrue(r.toString(), r.getBoolean("successProperty"));
		String planId = queryOne("select id from cfg_schedule_plan where name=?", name);
		assertTrue(JSONObject.fromObject(utf("method", "publishPlan", "id", planId)).getBoolean("successProperty"));
		String result = null;
		for (int i = 0; i < 100 && result == null; i++) {
			Thread.sleep(150);
			result = queryOne("select result from obj_schedule_plan_event where planid=? and eventtype='FIRE' and endtime is not null", planId);
		}
		assertEquals("SUCCESS", result);
	}

	private String utf(String... params) throws Exception {
		StringBuilder sb = new StringBuilder(URL);
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return get(sb.toString());
	}
}
