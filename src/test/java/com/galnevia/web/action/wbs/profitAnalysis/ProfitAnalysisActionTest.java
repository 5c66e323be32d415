package com.galnevia.web.action.wbs.profitAnalysis;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The profit analysis of a project: read with the project's contract row joined to the project (Oracle's "(+)" outer join,
 * which MariaDB refused), so a project without one shows too; saved, it shows what was saved.
 */
public class ProfitAnalysisActionTest extends RecordTestSupport {

	public void testProjectWithoutContractShowsThenShowsWhatWasSaved() throws Exception {
		String page = post("/wbs/profitAnalysis/getProfitAnalysisAction.do", "projectID", projectid, "budgetType", "1", "typeID", "1");
		assertTrue(page, page.contains("<th>projectCode</th><td>P" + projectid + "</td>") && page.contains("<th>taxRate</th><td>0</td>"));

		page = post("/wbs/profitAnalysis/addProfitAnalysisAction.do", "projectID", projectid, "contractID", "0", "budgetType", "1",
				"taxrate", "17", "fiscal", "2026");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("17 2026", queryOne("select max(taxrate||' '||fiscal) from pj_contract where projectid=? and allorhappen=0", projectid));
		page = post("/wbs/profitAnalysis/getProfitAnalysisAction.do", "projectID", projectid, "budgetType", "1", "typeID", "1");
		assertTrue(page, page.contains("<th>taxRate</th><td>17</td>") && page.contains("<th>fiscal</th><td>2026</td>"));
	}
}
