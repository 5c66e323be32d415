package com.galnevia.web.action.workflow.system;

import com.galnevia.WebTestCase;

/**
 * The classic engine's group picker: groups found by a member's name, and a group's members.
 */
public class SearchGroupActionTest extends WebTestCase {

	/**
	 * Only the groups that hold the named user are listed; a member's own description is shown as his description, and
	 * his department's owner apart from it.
	 */
	public void testSearchByMemberNameAndMembers() throws Exception {
		login();
		exec("insert into org_userinfo(userid,username,employeecode,attachdepartmentid,description,delflag) values (930990,'组员九三零','E930990',1,'组员描述',0)");
		exec("insert into obj_wfgroup(groupid,groupname,delflag) values (930990,'有其组',0),(930991,'无其组',0)");
		exec("insert into obj_wfgroupuser(groupid,userid) values (930990,'930990'),(930991,'1')");
		try {
			String page = post("/workflow/system/searchGroupAction.do", "username", "组员九三零");
			assertEquals(page, 1, page.split("GroupInfoVO@").length - 1);
			page = get("/workflow/system/getGroupUserInfoAction.do?groupID=930990");
			assertTrue(page, page.contains("<th>description</th><td>组员描述</td>"));
			assertTrue(page, page.contains("<th>departmentowner</th><td>" + queryOne("select departmentowner from dpt_department where departmentid=1") + "</td>"));
		} finally {
			exec("delete from obj_wfgroupuser where groupid in (930990,930991)");
			exec("delete from obj_wfgroup where groupid in (930990,930991)");
			exec("delete from org_userinfo where userid=930990");
		}
	}

	/** The members of several groups at once, narrowed by the quick search text; the groups' names are joined. */
	public void testMembersOfSeveralGroupsByQuickSearch() throws Exception {
		login();
		exec("insert into org_userinfo(userid,username,employeecode,attachdepartmentid,delflag) values (930992,'组员九九二','E930992',1,0),(930993,'组员九九三','E930993',1,0)");
		exec("insert into obj_wfgroup(groupid,groupname,delflag) values (930992,'甲组',0),(930993,'乙组',0)");
		exec("insert into obj_wfgroupuser(groupid,userid) values (930992,'930992'),(930993,'930993'),(930993,'1')");
		try {
			String page = get("/workflow/system/getGroupsUserAction.do?groupIDs=930992,930993");
			assertTrue(page, page.contains("id=\"groupsname\">甲组,乙组<") && page.contains("<th>userID</th><td>1</td>"));
			page = post("/workflow/system/getGroupsUserAction.do", "groupIDs", "930992,930993", "quickSearchText", "九九三");
			assertTrue(page, page.contains("<th>userName</th><td>组员九九三</td>"));
			assertFalse(page, page.contains("<th>userName</th><td>组员九九二</td>") || page.contains("<th>userID</th><td>1</td>"));
		} finally {
			exec("delete from obj_wfgroupuser where groupid in (930992,930993)");
			exec("delete from obj_wfgroup where groupid in (930992,930993)");
			exec("delete from org_userinfo where userid in (930992,930993)");
		}
	}
}
