package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Phase baselines offered for comparison, and the phase Gantt data.
 */
public class PhaseBaselineTest extends ProjectTestCase {

	public void testBaselinesAndGantt() throws Exception {
		long pid = newProject("阶段基准项目");
		long a = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long b = newPhase(pid, "开发", 2, "2026-03-02", "2026-06-30", 0);
		// a baseline as an approved process leaves it: a copy of the phases under one version
		exec("insert into pj_phase_his(projectver,phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,planstartdate,planenddate,delflag)"
				+ " select 1000,phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,planstartdate,planenddate,delflag from pj_phase where projectid=?", pid);
		newPhase(pid, "测试", 3, "2026-07-01", "2026-07-31", 0);
		exec("insert into pj_phase_his(projectver,phaseid,projectid,phasename,delflag) values(1001,?,?,'需求',0)", a, pid);
		String p = String.valueOf(pid);

		// the newest baseline takes the highest number
		String page = post("/phase/setCompareItemAction.do", "projectID", p);
		assertTrue(page, page.contains("基准1-计划,0,1000") && page.contains("基准1-预测,1,1000") && page.contains("基准2-计划,0,1001"));
		// a phase added after the baseline keeps its own plan in the compared row
		page = post("/phase/getCompareTreeDataAction.do", "projectID", p, "compareFrom", "0,0", "compareTo", "0,1000");
		assertTrue(page, page.contains("2026-07-01"));

		page = post("/phase/getGunTerAction.do", "projectID", p);
		assertTrue(page, page.contains("NodeID=\"0_" + a + "_0\"") && page.contains("NodeID=\"0_" + b + "_0\""));
		assertTrue(page, page.contains("Start=\"2026-03-02\" Finish=\"2026-06-30\""));
	}

	/** The Gantt's progress slice gives a phase's percent done whole: 29% of one day, 14% of ten days (1.4 days, 40 of the second). */
	public void testGanttProgressKeepsThePercent() throws Exception {
		long pid = newProject("阶段进度项目");
		String p = String.valueOf(pid);
		try {
			long a = newPhase(pid, "需求", 1, "2026-02-02", "2026-02-02", 0);
			long b = newPhase(pid, "开发", 2, "2026-03-02", "2026-03-11", 0);
			// stored as the phase forms store it, the percent over 100
			exec("update pj_phase set completepercent=? where phaseid=?", 29 / 100.0, a);
			exec("update pj_phase set completepercent=? where phaseid=?", 14 / 100.0, b);
			for (String page : new String[] { post("/phase/getGunTerAction.do", "projectID", p),
					post("/phase/getGunTerAction.do", "projectID", p, "base", "0", "plan", "3") }) {
				assertTrue(page, page.contains("Start=\"2026-02-02\" Finish=\"2026-02-02\" Type=\"3\" First=\"29\""));
				assertTrue(page, page.contains("Start=\"2026-03-02\" Finish=\"2026-3-3\" Type=\"3\" First=\"100\" Last=\"40\""));
			}
		} finally {
			exec("delete from pj_phase where projectid=?", pid);
			exec("delete from wbs_calendar where projectid=?", pid);
			exec("delete from pj_baseinfo where projectid=?", pid);
		}
	}

	/** A weekday the project calendar marks as no work (workflag 0) is not counted in a phase's work days. */
	public void testWorkDaysLeaveOutTheCalendarsDayOff() throws Exception {
		long pid = newProject("阶段历时项目");
		newPhase(pid, "需求", 1, "2026-01-05", "2026-01-09", 0);
		exec("insert into wbs_calendar(projectid, caldate, workflag, delflag) values(?, to_date('2026-01-06', 'yyyy-MM-dd'), 0, 0)", pid);
		String page = post("/phase/getCompareTreeDataAction.do", "projectID", String.valueOf(pid), "compareFrom", "0,0", "compareTo", "0,0");
		assertTrue(page, page.contains("'workDay':'\\u003cdiv style=\\\"line-height:130%;color:#000000\\\"\\u003e4\\u003c/div\\u003e"));
	}
}
