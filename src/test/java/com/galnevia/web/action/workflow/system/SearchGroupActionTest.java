package com.galnevia.web.action.workflow.system;

import com.galnevia.WebTestCase;

/**
 * The classic engine's group picker: groups found by a member's name.
 */
public class SearchGroupActionTest extends WebTestCase {

	/** Only the groups that hold the named user are listed. */
	public void testSearchByMemberName() throws Exception {
		login();
		exec("insert into org_userinfo(userid,username,employeecode,attachdepartmentid,delflag) values (930990,'组员九三零','E930990',1,0)");
		exec("insert into obj_wfgroup(groupid,groupname,delflag) values (930990,'有其组',0),(930991,'无其组',0)");
		exec("insert into obj_wfgroupuser(groupid,userid) values (930990,'930990'),(930991,'1')");
		try {
			String page = post("/workflow/system/searchGroupAction.do", "username", "组员九三零");
			assertEquals(page, 1, page.split("GroupInfoVO@").length - 1);
		} finally {
			exec("delete from obj_wfgroupuser where groupid in (930990,930991)");
			exec("delete from obj_wfgroup where groupid in (930990,930991)");
			exec("delete from org_userinfo where userid=930990");
		}
	}
}
