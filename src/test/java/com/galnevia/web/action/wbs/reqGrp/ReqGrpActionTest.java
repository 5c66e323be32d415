package com.galnevia.web.action.wbs.reqGrp;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Requirement groups of a project: adding groups answers the plain result text, the list counts each
 * group's changes, deleting takes the ticked groups.
 */
public class ReqGrpActionTest extends RecordTestSupport {

	public void testAddGroups() throws Exception {
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "一期需求", "changeids", "").trim());
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "二期需求", "changeids", "").trim());
		assertEquals("101", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "二期需求", "changeids", "").trim());
		// names are compared as written: Beta and BETA are two groups
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "Beta", "changeids", "").trim());
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "BETA", "changeids", "").trim());
		assertEquals(4, count("select count(*) from grp_req where projectid=?", projectid));
		assertEquals(1, count("select count(*) from grp_req where projectid=? and grpname='二期需求'", projectid));
		// a name is checked within its project: another project takes it too
		try {
			assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", "-" + projectid, "method", "add", "grpname", "二期需求", "changeids", "").trim());
		} finally {
			exec("delete from grp_req where projectid=?", "-" + projectid);
		}
	}

	/** A group's change count names the changes its list shows: a deleted change is counted in neither. */
	public void testGroupCountLeavesOutDeletedChanges() throws Exception {
		assertEquals("0", post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", "三期需求", "changeids", "").trim());
		String grp = queryOne("select grpid from grp_req where projectid=?", projectid);
		int id = Integer.parseInt(queryOne("select nvl(max(changeid),0) from pj_change"));
		exec("insert into pj_change(changeid,projectid,changename,changestatus,grp,delflag) values(?,?,'保留的变更',1,?,0),(?,?,'删除的变更',1,?,1)",
				id + 1, projectid, grp, id + 2, projectid, grp);
		String list = post("/wbs/change/viewChangeAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchChange", "grpname", "三期需求");
		assertTrue(list, list.contains("成功查询1条记录") && !list.contains("删除的变更"));
		String page = post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "list4set");
		assertTrue(page, page.contains("<th>grpname</th><td>三期需求</td></tr><tr><th>c</th><td>1</td>"));
		exec("delete from pj_change where projectid=?", projectid);
	}

	/** The ticked group is deleted and the other stays ("delete grp_req where ..." without FROM, which MariaDB refused). */
	public void testDeleteTakesTheTickedGroup() throws Exception {
		for (String name : new String[] { "删除的组", "留下的组" })
			post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "add", "grpname", name, "changeids", "");
		post("/wbs/reqGrp/reqGrpAction.do", "projectid", projectid, "method", "del", "grpids",
				queryOne("select grpid from grp_req where projectid=? and grpname='删除的组'", projectid));
		assertEquals("留下的组", queryOne("select group_concat(grpname) from grp_req where projectid=?", projectid));
	}
}
