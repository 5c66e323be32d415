/*
 * Checks over HTTP that the phase picker lists only a project's top-level phases, split into
 * pages. The project, its three phases and one more phase come from the ProjectTestCase helpers.
 * The last one is then turned into a step under the design phase by updating its row directly, so
 * the test can show that steps never appear on any page.
 */
package com.galnevia.web.action;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The phase picker (searchPhaseService): a project's top-level phases, not its steps, a page at a time.
 */
public class SearchPhasePickerTest extends ProjectTestCase {

	public void testPhasesByPage() throws Exception {
		long pid = newProject("选阶段项目");
		newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long design = newPhase(pid, "设计", 2, "2026-03-02", "2026-04-30", 0);
		newPhase(pid, "编码", 3, "2026-05-04", "2026-06-30", 0);
		// Setting phaseorstep to 1 and parentphaseid to the design phase makes 详细设计 a step rather
		// than a phase.
		exec("update pj_phase set phaseorstep=1, parentphaseid=? where phaseid=?", design, newPhase(pid, "详细设计", 4, "2026-03-02", "2026-03-31", 0));

		String page = get("/searchPhaseAction.do?pageNo=1&pageSize=2&projectID=" + pid);
		// Three top-level phases at two per page give two pages (3 / 2 rounded up). The uncounted
		// step would otherwise still leave two pages, so page 2 also checks that the step is
		// absent.
		assertTrue(page, page.contains("<td id=\"pageTotal\">2</td>"));
		assertTrue(page, page.contains("<th>phaseName</th><td>需求</td></tr><tr><th>planEndDate</th><td>2026-02-27</td>")
				&& page.contains("<th>phaseName</th><td>设计</td>") && page.contains("<th>projectName</th><td>选阶段项目</td>"));
		assertFalse(page, page.contains("编码"));

		page = get("/searchPhaseAction.do?pageNo=2&pageSize=2&projectID=" + pid);
		assertTrue(page, page.contains("<th>phaseName</th><td>编码</td>") && page.contains("<th>planStartDate</th><td>2026-05-04</td>"));
		assertFalse(page, page.contains("需求") || page.contains("详细设计"));
	}

	/** The page size is read as a number. */
	public void testPageSizeMissing() throws Exception {
		String page = get("/searchPhaseAction.do?pageNo=1&projectID=1");
		assertTrue(page, page.contains("<div id=\"errorMessage\">调用错误信息!"));
	}
}
