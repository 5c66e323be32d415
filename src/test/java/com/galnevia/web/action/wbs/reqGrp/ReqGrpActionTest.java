package com.galnevia.web.action.wbs.reqGrp;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Requirement groups of a project: adding groups answers the plain result text. (Listing needs the
 * method-named forwards; deleting stops at Oracle's "delete grp_req where ..." without FROM.)
 */
public class ReqGrpActionTest extends RecordTestSupport {

	public void testAddGroups() throws Exception {
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "一期需求", "changeids", "").trim());
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "二期需求", "changeids", "").trim());
		assertEquals(2, count("select count(*) from grp_req where projectid=?", projectid));
		assertEquals(1, count("select count(*) from grp_req where projectid=? and grpname='二期需求'", projectid));
	}
}
