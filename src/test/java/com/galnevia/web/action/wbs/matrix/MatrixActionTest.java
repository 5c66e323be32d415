package com.galnevia.web.action.wbs.matrix;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The time phases of a project's scope and completion matrices: new phases, renaming, and the
 * phases carried into both matrices (XML). Dropping a phase stops at Oracle's
 * "delete pj_timephase where ..." without FROM, which MariaDB refuses.
 */
public class MatrixActionTest extends RecordTestSupport {

	public void testTimePhasesAndMatrices() throws Exception {
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "一阶段", "completePercent", "50",
				"phaseid", "-1", "phaseName", "二阶段", "completePercent", "100");
		assertEquals(2, count("select count(*) from pj_timephase where projectid=? and delflag=0", projectid));
		String first = queryOne("select phaseid from pj_timephase where projectid=? and phasename='一阶段'", projectid);
		String second = queryOne("select phaseid from pj_timephase where projectid=? and phasename='二阶段'", projectid);

		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", first, "phaseName", "需求阶段", "completePercent", "40",
				"phaseid", second, "phaseName", "二阶段", "completePercent", "100");
		assertEquals("需求阶段", queryOne("select phasename from pj_timephase where phaseid=?", first));
		assertEquals("40", queryOne("select completepercent from pj_timephase where phaseid=?", first));

		String page = post("/wbs/matrix/gettimeListAction.do", "projectID", projectid);
		assertTrue(page, page.contains("需求阶段") && page.contains("二阶段"));
		page = post("/wbs/matrix/scopeMatrixList.do", "projectID", projectid, "type", "0");
		assertTrue(page, page.contains("BoundMatrix") && page.contains("PhaseName=\"" + first + "|" + second + ",需求阶段|二阶段,40|100\""));
		page = post("/wbs/matrix/completeMatrixList.do", "projectID", projectid, "type", "0");
		assertTrue(page, page.contains("CompleteMatrix") && page.contains("需求阶段|二阶段"));
	}
}
