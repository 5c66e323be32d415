/*
 * Tests the knowledge-transfer actions by saving records through the form, then reading single
 * records and lists either from the current table or from baseline versions made by the support
 * class. A transfer id of 0 creates a record and an existing id edits it.
 */
package com.galnevia.web.action.wbs.loreTransfer;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The knowledge-transfer log of a project. versionType 3 reads the current records (pj_transfer);
 * 0 to 2 read the saved versions (pj_transfer_his), which a project without versions lacks.
 */
public class LoreTransferActionTest extends RecordTestSupport {

	/**
	 * Saves one transfer with fixed details; id 0 inserts and any other id updates that record
	 * under the new name.
	 */
	private void save(String id, String name) throws Exception {
		post("/wbs/loreTransfer/addTransferInfoAction.do", "projectID", projectid, "transferID", id, "transferName", name,
				"transferDate", "2026-12-11", "transferWay", "培训", "transferContent", "部署手册", "receiveCorp", "运维部",
				"description", "两次课");
	}

	public void testRecordCorrectListAndDeleteTransfers() throws Exception {
		save("0", "运维交接");
		save("0", "代码走查");
		assertEquals(2, count("select count(*) from pj_transfer where projectid=?", projectid));
		String first = queryOne("select transferid from pj_transfer where projectid=? and transfername='运维交接'", projectid);

		// Editing the first record keeps the count at two and changes only its name.
		save(first, "运维交接(二期)");
		String page = post("/wbs/loreTransfer/getTransferInfoAction.do", "projectID", projectid, "transferID", first, "versionType", "3");
		assertTrue(page, page.contains("运维交接(二期)") && page.contains("运维部"));
		page = post("/wbs/loreTransfer/getTransferListAction.do", "projectID", projectid, "versionType", "3");
		assertTrue(page, page.contains("代码走查") && page.contains("运维交接(二期)"));
		// The project has no saved versions, so versionType 0 finds nothing, not even the current
		// record.
		assertFalse(post("/wbs/loreTransfer/getTransferListAction.do", "projectID", projectid, "versionType", "0").contains("代码走查"));

		post("/wbs/loreTransfer/deleteTransferInfoAction.do", "projectID", projectid, "transferID", first);
		assertEquals(1, count("select count(*) from pj_transfer where projectid=?", projectid));
	}

	/** A transfer of a baseline as that baseline holds it: the first (versionType 0) of two. */
	public void testTransferOfTheFirstBaseline() throws Exception {
		save("0", "运维交接");
		// Each baseline call stores the current pj_transfer rows as a new version, so the first
		// one keeps the original name.
		baseline(projectid, "pj_transfer");
		String id = queryOne("select transferid from pj_transfer where projectid=?", projectid);
		save(id, "运维交接二期");
		baseline(projectid, "pj_transfer");
		String page = post("/wbs/loreTransfer/getTransferInfoAction.do", "projectID", projectid, "transferID", id, "versionType", "0");
		assertTrue(page, page.contains("<th>transferName</th><td>运维交接</td>"));
	}
}
