/*
 * Saves a phase's milestones in one post of parallel fields, one phasemilestoneid, milestonename,
 * description, plandate and actualdate group per milestone. milestone() inserts the starting rows
 * with no actual date. row() reads a row back as one pipe-joined string. A second post with a
 * non-numeric project id must fail and leave the first save's values unchanged.
 */
package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The milestone list of a phase saved at once (updatePhaseMilestoneAction): parallel fields, one entry a milestone.
 */
public class PhaseMilestoneEditTest extends ProjectTestCase {

	public void testSaveSeveralMilestones() throws Exception {
		long pid = newProject("里程碑编辑项目");
		long phase = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		// The sequence keys 0001 and 0002 set the two milestones' order within the phase.
		long m1 = milestone(pid, phase, "需求评审", "2026-02-10", "0001"), m2 = milestone(pid, phase, "需求基线", "2026-02-20", "0002");
		String p = String.valueOf(pid);

		String page = post("/phase/updatePhaseMilestoneAction.do", "projectID", p, "phaseID", String.valueOf(phase),
				"phasemilestoneid", String.valueOf(m1), "milestonename", "需求终审", "description", "客户参加", "plandate", "2026-02-12", "actualdate", "2026-02-13",
				"phasemilestoneid", String.valueOf(m2), "milestonename", "需求冻结", "description", "", "plandate", "2026-02-25", "actualdate", "");
		assertTrue(page, page.contains("<title>success</title>"));
		// After the save, modifyperson is 1. The empty description and actual date of the second
		// milestone come back as '-' through nvl.
		assertEquals("需求终审|客户参加|2026-02-12|2026-02-13|1", row(m1));
		assertEquals("需求冻结|-|2026-02-25|-|1", row(m2));

		// the project id is read as a number: nothing is saved
		page = post("/phase/updatePhaseMilestoneAction.do", "projectID", "x", "phaseID", String.valueOf(phase),
				"phasemilestoneid", String.valueOf(m1), "milestonename", "改名", "description", "", "plandate", "2026-02-12", "actualdate", "");
		// The error page carries the number parse message for "x", and m1 keeps the name from the
		// first save.
		assertTrue(page, page.contains("<div id=\"errorMessage\">调用错误信息!For input string: \"x\"</div>"));
		assertEquals("需求终审", queryOne("select milestonename from pj_phasemilestone where phasemilestoneid=?", m1));
	}

	private static long milestone(long pid, long phase, String name, String plan, String seq) throws Exception {
		// The id comes from newId, so each call inserts a fresh row.
		long id = newId("phasemilestoneid");
		exec("insert into pj_phasemilestone(phasemilestoneid, phaseid, projectid, milestonename, description, plandate, sequencekey, delflag) values (?, ?, ?, ?, '', ?, ?, 0)",
				id, phase, pid, name, plan, seq);
		return id;
	}

	private static String row(long id) throws Exception {
		// Joins name, description, plan day, actual day and modifyperson with '|', and gives '-'
		// for a null description or actual date.
		return queryOne("select concat_ws('|', milestonename, nvl(description, '-'), to_char(plandate, 'yyyy-mm-dd'), nvl(to_char(actualdate, 'yyyy-mm-dd'), '-'), modifyperson)"
				+ " from pj_phasemilestone where phasemilestoneid=?", id);
	}
}
