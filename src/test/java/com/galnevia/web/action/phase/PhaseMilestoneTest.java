package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Milestones of a phase: add, reorder, delete.
 */
public class PhaseMilestoneTest extends ProjectTestCase {

	public void testAddReorderAndDeleteMilestones() throws Exception {
		long pid = newProject("里程碑项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		String p = String.valueOf(pid), ph = String.valueOf(phase);
		post("/phase/addPhaseMilestoneAction.do", "projectID", p, "phaseID", ph, "sequencekey", "0001", "milestoneName", "概要设计评审",
				"description", "", "plandate", "2026-02-01", "actualdate", "");
		post("/phase/addPhaseMilestoneAction.do", "projectID", p, "phaseID", ph, "sequencekey", "0002", "milestoneName", "详细设计评审",
				"description", "", "plandate", "2026-02-20", "actualdate", "");
		String first = queryOne("select phasemilestoneid from pj_phasemilestone where phaseid=? and milestonename='概要设计评审'", phase);
		String second = queryOne("select phasemilestoneid from pj_phasemilestone where phaseid=? and milestonename='详细设计评审'", phase);
		assertEquals("2026-02-20", queryOne("select to_char(plandate,'yyyy-mm-dd') from pj_phasemilestone where phasemilestoneid=?", second));

		post("/phase/chgMilestoneSequenceAction.do", "projectID", p, "phaseID", ph, "id1", first, "key1", "0002", "id2", second, "key2", "0001");
		assertEquals("详细设计评审", queryOne("select milestonename from pj_phasemilestone where phaseid=? and sequencekey='0001'", phase));

		post("/phase/delPhaseMilestoneAction.do", "projectID", p, "phaseID", ph, "phasemilestoneid", first);
		assertEquals("1", queryOne("select count(*) from pj_phasemilestone where phaseid=? and delflag=0", phase));
	}

	/** The phase's milestone card takes the phase or step it is opened on. */
	public void testMilestoneCardOfAPhase() throws Exception {
		long pid = newProject("里程碑卡片");
		long phase = newPhase(pid, "测试", 1, "2026-01-05", "2026-02-27", 0);
		exec("update pj_phase set phasetype=0 where phaseid=?", phase);
		String p = String.valueOf(pid), ph = String.valueOf(phase);
		post("/phase/addPhaseMilestoneAction.do", "projectID", p, "phaseID", ph, "sequencekey", "0001", "milestoneName", "测试评审",
				"description", "", "plandate", "2026-02-01", "actualdate", "");
		String page = post("/phase/initPhaseMilestoneAction.do", "projectID", p, "phaseID", ph, "phaseOrStep", "0");
		assertTrue(page, page.contains("测试评审"));
	}

	/** The milestone chart of a project (milestoneRelationAction, phaseMilestoneRelationAction) lists its milestones and spans their dates. */
	public void testMilestoneChartOfAProject() throws Exception {
		long pid = newProject("里程碑图项目");
		long m = newPhase(pid, "上线", 1, "2026-05-29", "2026-05-29", 0);
		exec("update pj_phase set phaseorstep=3, modifyperson=1, forecastdate='2027-03-01', forecastenddate='2027-03-01' where phaseid=?", m);
		String page = post("/phase/milestoneRelationAction.do", "projectID", String.valueOf(pid));
		assertTrue(page, page.contains("\"iid\":\"" + m + "\"") && page.contains("\"Name\":\"上线\""));
		page = post("/phase/phaseMilestoneRelationAction.do", "projectID", String.valueOf(pid));
		assertTrue(page, page.contains("<td id=\"startDate\">2025-12-22</td>") && page.contains("<td id=\"endDate\">2027-03-15</td>"));
	}

	/** A milestone saved with the actual date it already holds sends no "actual date" notice to its relatetype-1 successors; a new date does. */
	public void testUnchangedActualDateSendsNoNotice() throws Exception {
		long pid = newProject("里程碑通知项目");
		long m = newPhase(pid, "GoLive", 1, "2026-02-10", "2026-02-10", 0);
		exec("update pj_phase set phaseorstep=3, actualstartdate='2026-02-12', acutalenddate='2026-02-12' where phaseid=?", m);
		long rel = newId("taskrelationid");
		exec("insert into tk_taskrelation(taskrelationid,pretaskid,preprojectid,posttaskid,postprojectid,relatetype) values(?,?,?,0,?,1)", rel, m, pid, pid);
		exec("insert into cfg_msgschedule(msgscheduleid,title,isuse,content) values(948501,'34',1,'里程碑完成')");
		String alerts = "select count(*) from pj_alert where trigertype=34 and projectid=?";
		try {
			saveMilestone(pid, m, "2026-02-12");
			assertEquals("0", queryOne(alerts, pid));
			saveMilestone(pid, m, "2026-02-13");
			assertEquals("2", queryOne(alerts, pid));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where projectid=?)", pid);
			exec("delete from pj_alert where projectid=?", pid);
			exec("delete from cfg_msgschedule where msgscheduleid=948501");
			exec("delete from tk_taskrelation where taskrelationid=?", rel);
		}
	}

	/** The milestone form's save; the page posts UTF-8, so the values stay ASCII. */
	private static void saveMilestone(long pid, long m, String actual) throws Exception {
		post("/phase/savePhaseInfoAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(m), "phaseName", "GoLive", "phaseOrStep", "3",
				"parentPhaseID", "0", "phaseStatus", "0", "initFlag", "0", "phaseObjectID", "23", "fieldLen", "0", "planEndDate", "2026-02-10", "actualEndDate", actual);
	}
}
