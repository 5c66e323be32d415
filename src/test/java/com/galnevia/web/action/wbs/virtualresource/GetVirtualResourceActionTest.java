/*
 * Exercises the virtual-resource screen action of the fixture project and checks the rendered page
 * and the pj_virtual_res rows after adds, a rename and a delete. Every request goes through send,
 * which prepends the project id and type 0.
 */
package com.galnevia.web.action.wbs.virtualresource;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The virtual-resource screen of a project: resources one by one or in a batch named after the
 * resource type, renaming and deleting.
 */
public class GetVirtualResourceActionTest extends RecordTestSupport {

	/**
	 * Builds the array as projectID, the fixture id, type, 0, then the caller's name-value pairs
	 * in order, so params must come in pairs.
	 */
	private String send(String... params) throws Exception {
		String[] all = new String[params.length + 4];
		all[0] = "projectID";
		all[1] = projectid;
		all[2] = "type";
		all[3] = "0";
		System.arraycopy(params, 0, all, 4, params.length);
		return post("/wbs/virtualresource/getVirtualResourceAction.do", all);
	}

	public void testAddRenameAndDeleteVirtualResources() throws Exception {
		// A batch add (addType 1) with an empty name and resNum 2 makes two resources named from
		// the type part of 1_外包 plus a counter, 外包1 and 外包2. The single add below (addType 0) uses
		// its own name instead.
		send("event", "add", "addType", "1", "resName", "", "resType", "1_外包", "resNum", "2", "resDpt", "1", "stopOrNo", "0");
		String page = send("event", "add", "addType", "0", "resName", "架构师", "resType", "1_外包", "resNum", "", "resDpt", "1", "stopOrNo", "0");
		assertTrue(page, page.contains("成功查询虚拟资源") && page.contains("外包1") && page.contains("外包2") && page.contains("架构师"));
		assertEquals(3, count("select count(*) from pj_virtual_res where projectid=? and delflag=0", projectid));

		String architect = queryOne("select userid from pj_virtual_res where projectid=? and name='架构师'", projectid);
		page = send("event", "update", "resName", "首席架构师", "resType", "1_外包", "resDpt", "1", "resUserID", architect);
		assertTrue(page, page.contains("首席架构师"));
		String other = queryOne("select userid from pj_virtual_res where projectid=? and name='外包2'", projectid);
		page = send("event", "del", "resUserID", other);
		assertFalse(page, page.contains("外包2"));
		// This count has no delflag filter, and three rows drop to 2, so the deleted row is
		// removed, not only flagged.
		assertEquals(2, count("select count(*) from pj_virtual_res where projectid=?", projectid));
	}
}
