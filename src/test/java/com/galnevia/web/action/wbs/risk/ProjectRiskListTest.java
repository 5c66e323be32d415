package com.galnevia.web.action.wbs.risk;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The project's risk grid (work item 92): its list data, read through the work-item configuration of risks.
 */
public class ProjectRiskListTest extends RecordTestSupport {

	/** A risk saved through the work-item form is written to workitem_92 and listed by the grid with its name and the status its type starts in. */
	public void testSavedRiskIsListed() throws Exception {
		String id = saveWorkItem("92", "风险" + projectid);
		assertEquals(projectid, queryOne("select projectid from workitem_92 where id=? and name=?", id, "风险" + projectid));
		assertEquals(1, count("select count(*) from workitem_92_field where itemid=?", id));

		String page = workItemGrid("/wbs/risk/projectRiskListDataAction.do", "92");
		String row = gridRow(page, id);
		assertTrue(page, page.startsWith("{totalProperty:") && row.contains("name:'风险" + projectid + "'") && row.contains("objstat:'环节0'"));
	}

	/** A risk's grid row carries its owner once, however many fields the view shows. */
	public void testRiskRowCarriesItsOwnerOnce() throws Exception {
		String id = saveWorkItem("92", "风险" + projectid);
		String row = gridRow(workItemGrid("/wbs/risk/projectRiskListDataAction.do", "92"), id);
		assertEquals(row, 1, row.split("\\bowner:", -1).length - 1);
	}

	/** A risk renamed on the work-item form to a name with an apostrophe keeps that name. */
	public void testRiskRenamedWithAnApostrophe() throws Exception {
		String id = saveWorkItem("92", "风险" + projectid);
		String page = post("/mywork/workItem/saveWorkItemInfoAction.do", "objectID", "92", "workItemID", id, "projectID", projectid,
				"fieldLen", "1", "fileListLen", "0", "statUserFlag", "false", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "0",
				"fieldList[0][systype]", "1", "fieldList[0][fieldValue]", "O'Brien's risk");
		assertTrue(page, page.contains("'success':true"));
		assertEquals("O'Brien's risk", queryOne("select name from workitem_92 where id=?", id));
	}

	/** A risk named with an apostrophe is listed with the apostrophe escaped, so the grid's script data stays whole. */
	public void testRiskWithAnApostropheIsListed() throws Exception {
		String id = saveWorkItem("92", "O'Brien" + projectid);
		String row = gridRow(workItemGrid("/wbs/risk/projectRiskListDataAction.do", "92"), id);
		assertTrue(row, row.contains("name:'O\\'Brien" + projectid + "'"));
	}
}
