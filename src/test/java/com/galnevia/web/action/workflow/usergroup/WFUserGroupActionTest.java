package com.galnevia.web.action.workflow.usergroup;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "workflow user groups": groups and their users; a group that a step hands work to cannot be deleted.
 */
public class WFUserGroupActionTest extends OldFlowTestCase {

	private static final String G = "/workflow/usergroup/wFUserGroupAction.do";

	private String newGroup(String name) throws Exception {
		String page = post(G, "method", "doAddOrUpdate", "groupName", name, "remark", "测试");
		assertTrue(page, page.contains("id=\"groupId\""));
		return queryOne("select max(groupid) from obj_wfgroup where groupname=? and delflag=0", name);
	}

	public void testGroupsAndTheirUsers() throws Exception {
		login();
		String g1 = newGroup("评审组");
		String g2 = newGroup("财务组");
		post(G, "method", "addGroupUsers", "groupId", g1, "usersId", "1");
		assertEquals("1", queryOne("select userid from obj_wfgroupuser where groupid=?", g1));
		String page = post(G, "method", "getGroupUserList", "groupId", g1);
		assertTrue(page, page.contains("系统管理员"));
		page = post(G, "method", "toList");
		assertTrue(page, page.contains("评审组") && page.contains("财务组"));
		page = post(G, "method", "toSearch");
		assertTrue(page, page.contains("<th>displayFlag</th>"));
		// a name is matched as written, not as a LIKE pattern ('_' is no wildcard)
		newGroup("评审_");
		post(G, "method", "doAddOrUpdate", "groupId", g2, "groupName", "评_组", "remark", "");
		assertEquals("评_组", queryOne("select groupname from obj_wfgroup where groupid=?", g2));
		assertTrue(post(G, "method", "doAddOrUpdate", "groupId", g2, "groupName", "评审组", "remark", "").contains("已经存在"));
		// and with its letter case: beside Review, REVIEW is another name
		try {
			newGroup("Review");
			newGroup("REVIEW");
			assertTrue(post(G, "method", "doAddOrUpdate", "groupName", "Review", "remark", "").contains("已经存在"));
		} finally {
			exec("delete from obj_wfgroup where upper(groupname)='REVIEW'");
		}

		post(G, "method", "doDelete", "groupsID", g2);
		assertEquals("1", queryOne("select delflag from obj_wfgroup where groupid=?", g2));
	}

	/** A group's users are listed in the order saved for them, and the users taken out of it leave the others. */
	public void testUsersReorderedAndRemoved() throws Exception {
		login();
		String g = newGroup("成员排序组");
		post(G, "method", "addGroupUsers", "groupId", g, "usersId", "1,5");
		assertEquals("{success:true}", post(G, "method", "sortUserList", "groupid", g, "sequenceStr", "1:2,5:1").trim());
		assertEquals("5,1", queryOne("select group_concat(userid order by sequencekey) from obj_wfgroupuser where groupid=?", g));
		String page = post(G, "method", "getGroupUserList", "groupId", g);
		assertTrue(page, page.indexOf("<th>USERNAME</th><td>审核人</td>") < page.indexOf("<th>USERNAME</th><td>系统管理员</td>"));

		page = post(G, "method", "removeGroupUsers", "groupId", g, "usersId", "5");
		assertTrue(page, page.contains("id=\"groupId\">" + g + "<"));
		assertEquals("1", queryOne("select group_concat(userid) from obj_wfgroupuser where groupid=?", g));
	}

	/**
	 * Groups searched (doSearch) by part of their name and by a user they hold, by name or employee code.
	 */
	public void testGroupsSearched() throws Exception {
		login();
		String a = newGroup("检索甲组"), b = newGroup("检索乙组");
		post(G, "method", "addGroupUsers", "groupId", a, "usersId", "1");
		String page = post(G, "method", "doSearch", "groupName", "检索");
		assertTrue(page, page.contains("检索甲组") && page.contains("检索乙组"));
		page = post(G, "method", "doSearch", "groupName", "乙");
		assertTrue(page, page.contains("检索乙组") && !page.contains("检索甲组"));
		page = post(G, "method", "doSearch", "containUserName", "管理员");
		assertTrue(page, page.contains("检索甲组") && !page.contains("检索乙组"));
		page = post(G, "method", "doSearch", "containUserCode", "adm");
		assertTrue(page, page.contains("检索甲组") && !page.contains("检索乙组"));
		post(G, "method", "doDelete", "groupsID", a + "," + b);
	}

	/** Groups searched by use: the group that a step's handlers name is in use, the other one is not. */
	public void testGroupsSearchedByUse() throws Exception {
		login();
		String used = newGroup("用途甲组"), free = newGroup("用途乙组");
		int flowid = newFlow("用途");
		int s = addStep(flowid, "审核", "A1");
		post(W + "/flowStepClAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s, "steptype", "4",
				"firperson", "3", "productpm", used, "properson", "0", "lastperson", "0", "startwfperson", "0");
		String page = post(G, "method", "doSearch", "groupName", "用途", "isUsed", "inUse");
		assertTrue(page, page.contains("用途甲组") && !page.contains("用途乙组"));
		page = post(G, "method", "doSearch", "groupName", "用途", "isUsed", "unUse");
		assertTrue(page, page.contains("用途乙组") && !page.contains("用途甲组"));
	}

	public void testAGroupInUseCannotBeDeleted() throws Exception {
		login();
		String g = newGroup("在用组");
		int flowid = newFlow("群组");
		int s = addStep(flowid, "审核", "A1");
		post(W + "/flowStepClAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s, "steptype", "4",
				"firperson", "3", "productpm", g, "properson", "0", "lastperson", "0", "startwfperson", "0");
		String page = post(G, "method", "doDelete", "groupsID", g);
		assertTrue(page, page.contains("已经被流程引用"));
		assertEquals("0", queryOne("select delflag from obj_wfgroup where groupid=?", g));
	}
}
