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

	/** A whole-number fee of an account row is saved with the analysis, not left out. */
	public void testWholeNumberFeeIsSaved() throws Exception {
		String page = post("/wbs/profitAnalysis/addProfitAnalysisAction.do", "projectID", projectid, "contractID", "0", "budgetType", "1",
				"accountID", "1", "fee", "100");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals(100.0, Double.parseDouble(queryOne("select max(a.feesum) from pj_contractaccount a, pj_contract c where a.contractid=c.contractid"
				+ " and c.projectid=? and c.allorhappen=0 and a.accountid=1", projectid)), 1e-9);
	}
}
