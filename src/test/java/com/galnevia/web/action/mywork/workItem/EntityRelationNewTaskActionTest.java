package com.galnevia.web.action.mywork.workItem;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * The members of a project offered when a work item makes a task: a user added through the user page
 * is put into the project and listed (the list reads whether a member is a virtual resource as a number).
 */
public class EntityRelationNewTaskActionTest extends OrgTestCase {

	public void testMemberAddedFromTheUserPageIsListed() throws Exception {
		login();
		String u = addOfflineUser("member_a", "成员甲", "1");
		long p = 930800;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag)"
				+ " values(?,'M930800','成员项目',1,0,'9308',1,'2026-01-05','2026-06-30',0)", p);
		try {
			post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "themethod", "insertPerson", "projectid", String.valueOf(p), "userid", u);
			String list = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "themethod", "getPersonid", "projectid", String.valueOf(p));
			assertTrue(list, list.contains("成员甲"));
		} finally {
			exec("delete from pj_assignment where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
			exec("delete from org_userroleinfo where userid=?", u);
			exec("delete from org_userworkdepartment where userid=?", u);
			exec("delete from org_userinfo where userid=?", u);
		}
	}
}
