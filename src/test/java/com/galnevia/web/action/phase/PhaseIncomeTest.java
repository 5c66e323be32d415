package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The split of a project's work over its phases.
 */
public class PhaseIncomeTest extends ProjectTestCase {

	public void testSaveAndListThePhaseSplit() throws Exception {
		long pid = newProject("阶段分配项目");
		long a = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long b = newPhase(pid, "开发", 2, "2026-03-02", "2026-06-30", 0);
		String p = String.valueOf(pid);
		String page = post("/phase/savePhaseIncomeList.do", "projectID", p, "phaseType", "3",
				"phaseId", String.valueOf(a), "startDate", "2026-01-05", "endDate", "2026-02-27", "planWorkload", "30",
				"phaseId", String.valueOf(b), "startDate", "2026-03-02", "endDate", "2026-07-31", "planWorkload", "70");
		assertEquals(200, status);
		assertEquals("30", queryOne("select planworkload from pj_phase where phaseid=?", a));
		assertEquals("2026-07-31", queryOne("select to_char(planenddate,'yyyy-mm-dd') from pj_phase where phaseid=?", b));

		page = post("/phase/phaseIncomeListAction.do", "projectID", p, "phaseType", "3");
		assertTrue(page, page.contains("<th>phaseIncomes</th>") && page.contains("<th>phaseWorkLoad</th><td>100.0</td>"));
	}

	/** The split recounted from the list (work 1) takes its dates as the list shows them. */
	public void testRecountTakesTheListedDates() throws Exception {
		long pid = newProject("阶段工日项目");
		long a = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		String page = post("/phase/phaseIncomeListAction.do", "projectID", String.valueOf(pid), "phaseType", "3", "work", "1",
				"phaseId", String.valueOf(a), "startDate", "2026-01-06", "endDate", "2026-02-20", "planWorkload", "12");
		assertTrue(page, page.contains("<th>startDate</th><td>2026-01-06</td>"));
		assertEquals("2026-02-20", queryOne("select to_char(planenddate,'yyyy-mm-dd') from pj_phase where phaseid=?", a));
	}

	/** A phase with no planned workload yet (as a methodology template's phases are made) is listed with 0, and the others after it too. */
	public void testPhaseWithoutWorkloadIsListed() throws Exception {
		long pid = newProject("阶段无工日项目");
		long a = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		newPhase(pid, "开发", 2, "2026-03-02", "2026-06-30", 0);
		exec("update pj_phase set planworkload=10 where phaseid=?", a);
		String page = post("/phase/phaseIncomeListAction.do", "projectID", String.valueOf(pid), "phaseType", "3");
		assertTrue(page, page.contains("<th>phaseName</th><td>开发</td>") && page.contains("<th>phaseWorkLoad</th><td>10.0</td>"));
	}

	/**
	 * Budget lines ending on a phase's last day are counted in the phase: one from before the phase counts its ten work
	 * days, as one ending a day later does, and a one-day line on that day counts it, as one a day earlier does.
	 */
	public void testRecountTakesLinesEndingOnThePhasesLastDay() throws Exception {
		// with the share of the project's 20 budgeted days, in percent
		assertEquals("10.0 50.0", recount("2031-03-03", "2031-03-14", "2031-02-24"));
		assertEquals("1.0 5.0", recount("2031-03-03", "2031-03-07", "2031-03-07"));
	}

	/** The phase work of a new project's phase (start to end) recounted from one budget line from lineStart to the phase's end. */
	private String recount(String start, String end, String lineStart) throws Exception {
		long pid = newProject("阶段末日项目" + lineStart);
		long a = newPhase(pid, "开发", 1, start, end, 0);
		exec("insert into pj_resourcebudget_dc(budgetid,projectid,planstartdate,planenddate) values(?,?,?,?)", pid, pid, lineStart, end);
		exec("insert into pj_resourcebudget_inspur(budgetid,projectid) values(?,?)", pid, pid);
		exec("insert into pj_resworkload_inspur(budgetid,workload) values(?,20)", pid);
		String page = post("/phase/phaseIncomeListAction.do", "projectID", String.valueOf(pid), "phaseType", "3", "work", "1",
				"phaseId", String.valueOf(a), "startDate", start, "endDate", end, "planWorkload", "0");
		return page.replaceAll("(?s).*<th>phaseWorkLoad</th><td>([^<]*)</td>.*", "$1")
				+ " " + page.replaceAll("(?s).*<th>completePercent</th><td>([^<]*)</td>.*", "$1");
	}
}
