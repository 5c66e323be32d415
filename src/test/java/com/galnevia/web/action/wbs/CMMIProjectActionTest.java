package com.galnevia.web.action.wbs;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.galnevia.WebTestCase;

/**
 * CMMI report of one project (/wbs/cMMIProjectAction → mainViewService "cmmiproject" →
 * CMMIReportMgr): with connbuglib=Y its bug section reads through CMMIIFMain the adapter that
 * BugManager names, here VP (CMMIVPBug on etl_bug_cmmi and dmd_bug), and writes the figures per
 * phase into the cmmi_rpt_* tables.
 */
public class CMMIProjectActionTest extends WebTestCase {

	private static Date day(int offset) {
		return new Date(System.currentTimeMillis() + offset * 86400000L);
	}

	public void testBugFiguresOfTheReport() throws Exception {
		login();
		addProject(8581, "CMMI缺陷甲", "CM8581");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8581", day(-60), day(60));
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag, planstartdate, planenddate) values"
				+ " (858101, 8581, '需求', 0, 0, ?, ?), (858102, 8581, '测试', 0, 0, ?, ?)", day(-60), day(-31), day(-30), day(60));
		// the severities are entered on the dictionary screen (BUG严重程度, id 123)
		post("/system/paramanager/updateParaAction.do", "ID", "123", "paraID", "-1000", "paraName", "严重", "paraValue", "1",
				"paraID", "-1000", "paraName", "一般", "paraValue", "2");
		try {
			exec("insert into cfg_charac(charaid, name, modulename, datatype, ismulti, delflag) values"
					+ " (858101, '问题类型', 'BUG', 'L', 0, 0), (858102, '发现方式', 'BUG', 'L', 0, 0)");
			exec("insert into cfg_characvalue(characvalueid, charaid, characvalue, stringvalue) values"
					+ " (858101, 858101, '1', '产品'), (858102, 858101, '2', '过程'), (858103, 858102, '1', '评审'), (858104, 858102, '2', '测试')");
			exec("insert into workprocess_stat(objectid, statid, statname, flag, delflag) values (90, 858101, '新建', 0, 0), (90, 858102, '关闭', 2, 0)");
			// severity, problem type, find type, days open
			String bug = "insert into etl_bug_cmmi(projectid, crtdate, severity, problemtype, findtype, status, stayday) values (8581, ?, ?, ?, ?, '858101', ?)";
			exec(bug, day(-40), "1", "2", "1", 1);
			exec(bug, day(-5), "1", "1", "2", 3);
			exec(bug, day(-4), "2", "1", "2", 30);
			exec(bug, day(-3), "2", "1", "2", 12);
			exec("insert into dmd_bug(bugid, projectid, crtdate, modifydate, status) values (858101, 8581, ?, ?, 858102), (858102, 8581, ?, null, 858101)",
					day(-5), day(-2), day(-4));

			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8581").trim());

			String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8581");
			assertNotNull(rptid);
			// product/process problems: the sum (phase 0), phase 1 (需求) one process problem, phase 2 (测试) three product problems
			assertEquals("3/1 0/1 3/0", queryOne("select group_concat(product||'/'||process order by phaseid separator ' ') from cmmi_rpt_question where rptid=?", rptid));
			// severities of phase 2: two of each
			assertEquals("1:1 2:2", queryOne("select group_concat(c3||':'||c4 order by c3 separator ' ') from cmmi_rpt_question_severity where rptid=? and phaseid=2", rptid));
			// found by review (1) in phase 1, by test (2) in phase 2
			assertEquals("1:1:1 2:2:3", queryOne("select group_concat(phaseid||':'||findid||':'||bug order by phaseid separator ' ') from cmmi_rpt_bug_find where rptid=? and findid>0 and bug>0", rptid));
			// opened and closed in phase 2, from dmd_bug
			assertEquals("2/1", queryOne("select openbug||'/'||closebug from cmmi_rpt_bug where rptid=? and phaseid=2", rptid));
			// days open: up to 2, 2-5, 5-10, 10-20, over 20 (written by position as the code writes them)
			assertEquals("1 1 0 1 1", queryOne("select phaseid||' '||bugnum1||' '||bugnum2||' '||bugnum3||' '||bugnum4 from cmmi_rpt_bug_stay where rptid=?", rptid));
			assertEquals("严重,一般", queryOne("select group_concat(name order by id) from cmmi_rpt_bug_seriousinfo where rptid=?", rptid));
		} finally {
			exec("delete from cfg_dictionarypara where paratypename='BUG_SEVERITY'");
			reloadParameters();
		}
	}

	/** A severity named with a comma on the dictionary screen keeps its name and its value in the report's severities. */
	public void testSeverityNameWithAComma() throws Exception {
		login();
		addProject(8594, "CMMI缺陷逗号", "CM8594");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8594", day(-60), day(60));
		post("/system/paramanager/updateParaAction.do", "ID", "123", "paraID", "-1000", "paraName", "严重,致命", "paraValue", "1",
				"paraID", "-1000", "paraName", "一般", "paraValue", "2");
		try {
			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8594").trim());
			String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8594");
			assertEquals("1:严重,致命 2:一般", queryOne("select group_concat(id||':'||name order by id separator ' ') from cmmi_rpt_bug_seriousinfo where rptid=?", rptid));
		} finally {
			exec("delete from cfg_dictionarypara where paratypename='BUG_SEVERITY'");
			reloadParameters();
		}
	}

	/**
	 * Work, schedule and achievement steps read the newest baseline (tk_baseinfo_his, taskver in
	 * milliseconds); the closing step clears the previous report's rows.
	 */
	public void testWorkScheduleAndAchievement() throws Exception {
		login();
		addProject(8583, "CMMI工作量乙", "CM8583");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8583", day(-60), day(60));
		// the baseline also keeps a child task removed from the plan (delflag 1), which no figure counts and which leaves its parent a leaf
		long ver = day(-45).getTime();
		exec("insert into tk_baseinfo_his(projectid, taskid, taskname, taskver, planstartdate, planenddate, planworkload,"
				+ " delflag, milestoneortask, timesheetflag, tasktypeid, parenttaskid) values (8583, 858301, '编码', ?, ?, ?, 4800, 0, 0, 0, 0, 0),"
				+ " (8583, 858302, '已删', ?, ?, ?, 2400, 1, 0, 0, 0, 858301)", ver, day(-40), day(-20), ver, day(-40), day(-20));
		// the task's week is saved, not submitted; another task's week of the project is approved
		String start = day(-26).toString(), end = day(-20).toString(), row = "8583_858301_-1", other = "8583_858303_-1";
		post("/mywork/saveTimeSheetAction.do", "startDate", start, "endDate", end, "ptt", row, "rw_wcd_" + row, "50", "rw_gx_" + row + "_0", "4");
		post("/mywork/saveTimeSheetAction.do", "type", "1", "startDate", start, "endDate", end, "ptt", other, "rw_wcd_" + other, "50", "rw_gx_" + other + "_0", "4");
		assertEquals("success", get("/mywork/approvalTimeSheetAction.do?verified=1&amode=0&remark=ok&vals=858303_8583_0_1&startDate=" + start + "&endDate=" + end).trim());
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8583").trim());
		String first = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8583");
		exec("update cmmi_rpt_reqchg_fiscal set analysis='月度需求分析' where rptid=? and monthid=1", first);
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8583").trim());
		String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8583");
		// the month's requirement-change analysis is carried over to the next report
		assertEquals("月度需求分析", queryOne("select analysis from cmmi_rpt_reqchg_fiscal where rptid=? and monthid=1", rptid));

		// work: the baseline's 80 hours planned in the week the task ends, the WBS total on the forecast row
		assertEquals("80", queryOne("select planwork from cmmi_rpt_forcastwarp where rptid=?", rptid));
		assertEquals("80 80", queryOne("select sum(planwork)||' '||max(bcws) from cmmi_rpt_work_week where rptid=?", rptid));
		assertEquals(queryOne("select count(*) from cmmi_rpt_work_week where rptid=?", rptid),
				queryOne("select count(*) from cmmi_rpt_res_week where rptid=?", rptid));
		// schedule: the task's detail row
		assertEquals("1", queryOne("select count(*) from cmmi_rpt_schd_date_week_task where rptid=? and taskname='编码'", rptid));
		// which takes no actual dates from the week without approved hours
		assertEquals("0", queryOne("select count(*) from cmmi_rpt_schd_date_week_task where rptid=? and actualstartdate is not null", rptid));
		// achievement: one task planned to end, counted once in the running total
		assertEquals("1 1", queryOne("select sum(plantasknum)||' '||max(sumplantasknum) from cmmi_rpt_archive_week where rptid=?", rptid));
		// closing step: the previous report is cleared
		assertEquals("0", queryOne("select count(*) from cmmi_rpt_cover where rptid=?", first));
		assertEquals("0", queryOne("select count(*) from cmmi_rpt_work_week where rptid=?", first));
		// with its scale, forecast, monthly cost, phase work and question rows
		assertEquals("0", queryOne("select (select count(*) from cmmi_rpt_scale_code where rptid=?)+(select count(*) from cmmi_rpt_forcastwarp where rptid=?)"
				+ "+(select count(*) from cmmi_rpt_cost_month where rptid=?)+(select count(*) from cmmi_rpt_work_phase where rptid=?)"
				+ "+(select count(*) from cmmi_rpt_question where rptid=?) from dual", first, first, first, first, first));
	}

	/** The cost of each month sums the budget of the fiscal months up to it; earned value is the completion of the whole budget. */
	public void testCostPerMonth() throws Exception {
		login();
		addProject(8584, "CMMI成本丙", "CM8584");
		exec("update pj_baseinfo set planstartdate=date'2026-10-14', planenddate=date'2026-12-10', completepercent=30 where projectid=8584");
		exec("insert into pj_financebudget(projectid, taskid, paraid, financetypeid, fiscalyear, fiscalnumber, planbudget, actualbudget, delflag) values"
				+ " (8584, 0, '0', 2, 2026, 10, 1000, 900, 0), (8584, 0, '0', 2, 2026, 11, 2000, 1700, 0), (8584, 0, '0', 2, 2026, 12, 4000, 0, 0)");
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8584").trim());
		String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8584");
		// October, November, December
		assertEquals("1:1000:900:2100 2:3000:2600:2100 3:7000:2600:2100", queryOne("select group_concat(monthid||':'||bcws||':'||acwp||':'||bcwp"
				+ " order by monthid separator ' ') from cmmi_rpt_cost_month where rptid=?", rptid));
	}

	/** The requirement-change work of each month lists the changes made in that month, per requirement. */
	public void testRequirementWorkPerMonth() throws Exception {
		login();
		addProject(8585, "CMMI需求丁", "CM8585");
		exec("update pj_baseinfo set planstartdate=date'2026-10-01', planenddate=date'2026-12-31' where projectid=8585");
		exec("insert into pj_change(projectid, changeid, functioncode, changetype, recorddate, planworkload, actualworkload, changephase, funcpnum, initialreq, delflag) values"
				+ " (8585, 858501, 'FA', 0, date'2026-10-14', 5, 0, 0, 2, 0, 0), (8585, 858502, 'FA', 1, date'2026-11-18', 2, 0, 0, 3, 0, 0)");
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8585").trim());
		String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8585");
		// October's addition (5) and November's update (2), each in its own month
		assertEquals("5 2", queryOne("select group_concat(reqwork order by monthid separator ' ') from cmmi_rpt_reqchg_fiscal_work where rptid=? and reqname='FA'", rptid));
		assertEquals("2", queryOne("select count(distinct monthid) from cmmi_rpt_reqchg_topten where rptid=? and name='FA'", rptid));
	}

	/** The initial requirements counted by the report are the project's live ones: a request deleted from the change list (10 + 5, then 5 deleted) is not. */
	public void testDeletedInitialRequirementIsNotCounted() throws Exception {
		login();
		addProject(8588, "CMMI初始需求", "CM8588");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8588", day(-30), day(60));
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			String form = post("/wbs/change/getChangeVOAction.do", "projectID", "8588", "changeID", "0", "fromType", "project", "variType", "0");
			ids[i] = form.replaceAll("(?s).*id=\"changeID\">(\\d+)<.*", "$1");
			List<String> p = new ArrayList<String>(Arrays.asList("changeID", ids[i], "projectID", "8588", "changeName", "初始" + i,
					"changeNumber", "", "owner", "1", "changeStatus", "1", "changetype", "0", "funcpnum", i == 0 ? "10" : "5", "initialreq", "1",
					"variType", "0", "newadd", "1", "fromType", "project", "quanxian", "2_2_1"));
			for (String f : new String[] { "planstartdate", "planenddate", "actualstartdate", "actualenddate", "reqstartdate", "reqenddate",
					"completedate", "identifydate", "planWorkLoad", "actualWorkLoad", "actualcost" })
				p.addAll(Arrays.asList(f, ""));
			post("/wbs/change/insertChangeAction.do", p.toArray(new String[0]));
		}
		post("/wbs/change/delChangeAction.do", "projectID", "8588", "changeID", ids[1], "fromType", "project");
		assertEquals("1", queryOne("select delflag from pj_change where changeid=?", ids[1]));
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8588").trim());
		String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8588");
		assertEquals("10", queryOne("select max(initreq) from cmmi_rpt_reqchg_fiscal where rptid=?", rptid));
	}

	/** The work forecast of a phase pairs the scope baseline's estimated work with its actual work (30+20 and 36+18 hours). */
	public void testPhaseWorkForecastAgainstActualWork() throws Exception {
		login();
		addProject(8587, "CMMI估算戊", "CM8587");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8587", day(-60), day(60));
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag, planstartdate, planenddate) values (858701, 8587, '开发', 0, 0, ?, ?)", day(-60), day(60));
		exec("insert into tk_taskscopeinfo(projectid, taskid, taskname, parenttaskid, assessplan, assessplanworkload, assessactual, assessactualworkload) values"
				+ " (8587, 858701, '登录', 0, '3', 30, '4', 36), (8587, 858702, '查询', 0, '2', 20, '2', 18)");
		exec("insert into tk_taskscopeinfo_his(projectid, taskid, taskname, parenttaskid, assessplan, assessplanworkload, assessactual, assessactualworkload, taskver)"
				+ " select projectid, taskid, taskname, parenttaskid, assessplan, assessplanworkload, assessactual, assessactualworkload, ? from tk_taskscopeinfo where projectid=8587", day(-10).getTime());
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8587").trim());
		String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8587");
		assertEquals("50 54", queryOne("select forcastwork||' '||actualwork from cmmi_rpt_forcastwarp_phase where rptid=? and phaseid=1", rptid));
	}

	/** 延迟计算周数 set to 1 on the dictionary screen (id 136) takes the report's current week back one: one week row fewer. */
	public void testDelayWeekTakesTheCurrentWeekBack() throws Exception {
		login();
		addProject(8589, "CMMI延迟己", "CM8589");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8589", day(-60), day(60));
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8589").trim());
		int weeks = Integer.parseInt(queryOne("select count(*) from cmmi_rpt_work_week where rptid=(select max(rptid) from cmmi_rpt_cover where projectid=8589)"));
		assertTrue(post("/system/paramanager/getParaListAction.do").contains("CMMI报表延迟-136;"));
		post("/system/paramanager/updateParaAction.do", "ID", "136", "paraID", "13601", "paraName", "延迟计算周数", "paraValue", "1");
		try {
			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8589").trim());
			String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8589");
			assertEquals("1", queryOne("select delayweek from cmmi_rpt_cover where rptid=?", rptid));
			assertEquals(String.valueOf(weeks - 1), queryOne("select count(*) from cmmi_rpt_work_week where rptid=?", rptid));
		} finally {
			post("/system/paramanager/updateParaAction.do", "ID", "136", "paraID", "13601", "paraName", "延迟计算周数", "paraValue", "0");
		}
	}

	/** A scope version dated after the first phase ends counts in the second phase only, whichever unit its first row has. */
	public void testScopeVersionCountsFromItsDate() throws Exception {
		login();
		addProject(8590, "CMMI规模丁", "CM8590");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8590", day(-60), day(60));
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag, planstartdate, planenddate) values"
				+ " (859001, 8590, '设计', 0, 0, ?, ?), (859002, 8590, '编码', 0, 0, ?, ?)", day(-60), day(-31), day(-30), day(60));
		exec("insert into cfg_dictionarypara(paraid, paraname, paratypename, paravalue, delflag) values"
				+ " (859001, 'KLOC', 'CMMI_ASSESSWORK_ASSESSUNIT', '1', 0), (859002, '页', 'CMMI_ASSESSWORK_ASSESSUNIT', '2', 0)");
		try {
			// the page row comes first in the version (one version number for both rows)
			long ver = day(-10).getTime();
			exec("insert into tk_taskscopeinfo_his(projectid, taskid, taskname, taskver, assessplan, assessplanworkload, assessactual, assessactualworkload, assessunit, modifydate)"
					+ " values (8590, 859011, '设计书', ?, '50', 10, '40', 8, '2', ?), (8590, 859012, '程序', ?, '3', 20, '2', 16, '1', ?)",
					ver, day(-12), ver, day(-11));
			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8590").trim());
			String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8590");
			assertEquals("1:0 2:30", queryOne("select group_concat(phaseid||':'||forcastwork order by phaseid separator ' ') from cmmi_rpt_forcastwarp_phase where rptid=?", rptid));
		} finally {
			exec("delete from cfg_dictionarypara where paraid in (859001, 859002)");
		}
	}

	/**
	 * 其他信息 (connpanellib=Y) writes the project's control panel of this month from the report's own figures: 7 hours'
	 * work and 2 of overtime approved in it, 28.57% overtime, shown on the panel. The project starts on the first of a
	 * month; when that falls mid-week, the report's months begin with the month before (the panel took that month's figures).
	 */
	public void testOtherInfoWritesThisMonthsControlPanel() throws Exception {
		login();
		addProject(8593, "CMMI面板", "CM8593");
		LocalDate mid = LocalDate.now().withDayOfMonth(15);
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8593", Date.valueOf(mid.minusMonths(2).withDayOfMonth(1)), day(60));
		String row = "8593_859301_-1", start = mid.toString(), end = mid.plusDays(6).toString();
		post("/mywork/saveTimeSheetAction.do", "type", "1", "startDate", start, "endDate", end, "ptt", row, "rw_wcd_" + row, "50",
				"rw_gx_" + row + "_0", "4", "rw_gx_" + row + "_1", "3", "rw_gxot_" + row + "_1", "2");
		get("/mywork/approvalTimeSheetAction.do?verified=1&amode=0&remark=ok&vals=859301_8593_0_1&startDate=" + start + "&endDate=" + end);
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8593").trim());
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=8593");
		assertNotNull(panel);
		try {
			String page = post("/wbs/controlPanel/getControlPanelInfoAction.do", "projectID", "8593", "ctlPanelID", panel,
					"reportID", queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=?", panel), "projectRequire", "0");
			String shown = "";
			for (String item : new String[] { "本期正常工时总计", "期间加班工时总计", "本期加班率" })
				shown += page.replaceAll("(?s).*<th>" + item + "</th><td>.*?<th>itemValue</th><td>([^<]*)<.*", "$1") + " ";
			assertEquals("7.0 2.0 28.57 ", shown);
		} finally {
			exec("delete from pj_ctlpanelitem where ctlperiodid in (select ctlperiodid from pj_ctlpanel where ctlpanelid=?)", panel);
			exec("delete from pj_ctlpanel where ctlpanelid=?", panel);
			exec("delete from pj_ctlpanelrequire where ctlpanelid=?", panel);
		}
	}

	/** Only live projects (not deleted, not opportunities, type 1) get a report. */
	public void testDeletedProjectGetsNoReport() throws Exception {
		login();
		addProject(8582, "CMMI已删项目", "CM8582");
		exec("update pj_baseinfo set delflag=1, planstartdate=?, planenddate=? where projectid=8582", day(-60), day(60));
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8582").trim());
		assertEquals("0", queryOne("select count(*) from cmmi_rpt_cover where projectid=8582"));
	}

	/** A project given two project managers on the access page no longer stops the report: one of them is named. */
	public void testTwoManagersAreReadOnce() throws Exception {
		login();
		addProject(8589, "CMMI两经理", "CM8589");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8589", day(-60), day(60));
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", "8589", "typeID", "1", "userstr", "2",
				"idstr", "1," + liveNamesake("CMMI经理", "CMMIPM"));
		assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8589").trim());
		assertEquals("1", queryOne("select count(*) from cmmi_rpt_cover where projectid=8589"));
	}

	/**
	 * The project list names the holders of the project roles by role name, in live roles only: a member of
	 * the role 项目监理 that was removed and made again, given the new role too, is named once and the report is written.
	 */
	public void testRoleHoldersAreReadInLiveRoles() throws Exception {
		login();
		addProject(8586, "CMMI监理项目", "CM8586");
		exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=8586", day(-60), day(60));
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "项目监理", "description", "", "roleTypeID", "4");
		String old = queryOne("select roleid from org_role where rolename='项目监理' and delflag=0");
		post("/wbs/addProjectAccessControlAction.do", "projectID", "8586", "typeID", "1", "roleID", old, "userID", "1");
		get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + old);
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "项目监理", "description", "", "roleTypeID", "4");
		String r = queryOne("select roleid from org_role where rolename='项目监理' and delflag=0");
		try {
			post("/wbs/addProjectAccessControlAction.do", "projectID", "8586", "typeID", "1", "roleID", r, "userID", "1");
			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8586").trim());
			assertEquals("1", queryOne("select count(*) from cmmi_rpt_cover where projectid=8586"));
		} finally {
			get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
			exec("delete from pj_projectaccess where projectid=8586");
		}
	}

	private static void cvs(File dir, String... args) throws Exception {
		List<String> c = new ArrayList<String>(Arrays.asList("cvs", "-Q", "-d", "/var/tmp/pm-cvs"));
		c.addAll(Arrays.asList(args));
		assertEquals(0, new ProcessBuilder(c).directory(dir).inheritIO().start().waitFor());
	}

	/**
	 * The configuration figures (conncfglib=Y) come from the CVS module named after the project (cvsScript,
	 * scripts/cvslog.sh): three files added on the first day of the second phase, one changed twice, one removed;
	 * a project with no module gets zero figures.
	 */
	public void testConfigurationFiguresFromCVS() throws Exception {
		login();
		File work = Files.createTempDirectory("cvs").toFile();
		String mod = "CMMICVS8591_" + System.currentTimeMillis() % 100000; // the repository is the machine's, shared by every copy
		try {
			for (int id : new int[] { 8591, 8592 }) {
				addProject(id, id == 8591 ? mod : "CMMICVS" + id, "CM" + id);
				exec("update pj_baseinfo set planstartdate=?, planenddate=? where projectid=?", day(-60), day(60), id);
				exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag, planstartdate, planenddate) values (?, ?, '设计', 0, 0, ?, ?),"
						+ " (?, ?, '编码', 0, 0, ?, ?)", id * 100 + 1, id, day(-60), day(-1), id * 100 + 2, id, day(0), day(60));
			}
			cvs(work, "import", "-m", "m", mod, "v", "r");
			cvs(work, "checkout", mod);
			File m = new File(work, mod);
			for (String f : new String[] { "a.txt", "b.txt", "c.txt" })
				Files.write(new File(m, f).toPath(), f.getBytes());
			cvs(m, "add", "a.txt", "b.txt", "c.txt");
			cvs(m, "commit", "-m", "add");
			for (int i = 0; i < 2; i++) {
				Files.write(new File(m, "a.txt").toPath(), ("a" + i).getBytes());
				cvs(m, "commit", "-m", "change");
			}
			cvs(m, "remove", "-f", "b.txt");
			cvs(m, "commit", "-m", "remove");

			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8591").trim());
			String rptid = queryOne("select max(rptid) from cmmi_rpt_cover where projectid=8591");
			// per phase: added, deleted, updated, changes, running total
			assertEquals("1:0/0/0/0/0 2:3/1/2/3/6", queryOne("select group_concat(phaseid||':'||additem||'/'||delitem||'/'||uptitem||'/'||chgtimes||'/'||sumall"
					+ " order by phaseid separator ' ') from cmmi_rpt_cfgitemchg_phase where rptid=?", rptid));
			// the month: items at its end, added, deleted, updated; the files by changes
			assertEquals("2/3/1/2", queryOne("select enditem||'/'||additem||'/'||delitem||'/'||uptitem from cmmi_rpt_cfgitemchg_fiscal where rptid=? and additem>0", rptid));
			assertEquals("a.txt:2 b.txt:1 c.txt:0", queryOne("select itemname||':'||itemchgnum||' '||itemname2||':'||itemchgnum2||' '||itemname3||':'||itemchgnum3"
					+ " from cmmi_rpt_cfgitemchg_topten where rptid=? and itemchgnum>0", rptid));

			assertEquals("0", post("/wbs/cMMIProjectAction.do", "projectID", "8592").trim());
			assertEquals("2 0", queryOne("select count(*)||' '||sum(additem+delitem+uptitem+chgtimes) from cmmi_rpt_cfgitemchg_phase"
					+ " where rptid=(select max(rptid) from cmmi_rpt_cover where projectid=8592)"));
		} finally {
			new ProcessBuilder("rm", "-rf", work.getPath(), "/var/tmp/pm-cvs/" + mod).start().waitFor();
		}
	}
}
