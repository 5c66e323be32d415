package com.galnevia.web.action.share;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * The pickers for users, departments, projects and user groups (search*Service), and adding a
 * user group.
 */
public class PickerTest extends OrgTestCase {

	public void testUserAndDepartmentPickers() throws Exception {
		login();
		String u = addOfflineUser("pick_a", "拣选甲");
		String d = addDept("1", "拣选部", "PK1");

		String r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeID=0&nodeType=1&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0");
		assertTrue(r, r.contains("'nodeID':'1','nodeType':'1','dataType':'dept','name':'总部'"));
		r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeID=1&nodeType=1&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0");
		assertTrue(r, r.contains("'nodeID':'" + u + "','nodeType':'1','dataType':'user','name':'拣选甲'"));
		assertTrue(r, r.contains("'nodeID':'" + d + "','nodeType':'1','dataType':'dept','name':'拣选部'"));
		r = post("/share/getSearchTreeAction.do?method=searchUserList&roleID=&componentID=", "dataList[]", u + ",user", "dataList[]", "1,user");
		assertTrue(r, r.contains("'employeeCode':'PICK_A','userID':'" + u + "','userName':'拣选甲'"));
		assertTrue(r, r.contains("'userID':'1','userName':'系统管理员'"));

		r = get("/share/searchDeptAction.do?method=getSearchDeptTree&nodeID=0&nodeType=1&nodeParentID=0&nodeSequencekey=0");
		assertTrue(r, r.contains("'nodeID':'1','nodeType':'1','dataType':'dept','name':'总部','departmentCode':'HQ'"));
		r = get("/share/searchDeptAction.do?method=initDeptList&deptID=" + d);
		assertTrue(r, r.contains("{'departmentID':'" + d + "','departmentName':'拣选部',departmentCode:'PK1'"));

		String d2 = addDept("1", "拣选二部", "PK2");
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "拣选部门组", "groupType", "1", "relateID", d + "," + d2).trim());
		String g = queryOne("select groupid from cfg_customgroup where groupname='拣选部门组'");
		try {
			r = get("/share/searchDeptAction.do?method=getSearchDeptTree&nodeType=4&nodeParentID=0&nodeSequencekey=0&nodeID=" + g);
			assertTrue(r, r.contains("'nodeID':'" + d + "','nodeType':'4','dataType':'dept','name':'拣选部'"));
			assertTrue(r, r.contains("'nodeID':'" + d2 + "','nodeType':'4','dataType':'dept','name':'拣选二部'"));
		} finally {
			exec("delete from cfg_customgrouprelate where groupid=?", g);
			exec("delete from cfg_customgroup where groupid=?", g);
		}
	}

	public void testAddGroupAndProjectPicker() throws Exception {
		login();
		String u = addOfflineUser("pick_g", "组员");
		String r = postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "拣选组", "groupType", "3", "relateID", "1," + u);
		assertEquals("{success:true}", r.trim());
		String g = queryOne("select groupid from cfg_customgroup where groupname='拣选组'");
		assertEquals("2", queryOne("select count(*) from cfg_customgrouprelate where groupid=?", g));
		// saved again with the same members, the group holds each once
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", g, "groupName", "拣选组", "groupType", "3", "relateID", "1," + u).trim());
		assertEquals("2", queryOne("select count(*) from cfg_customgrouprelate where groupid=?", g));
		r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeID=0&nodeType=4&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0");
		assertTrue(r, r.contains("'nodeID':'" + g + "','nodeType':'4','dataType':'group','name':'拣选组'"));
		r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeType=4&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0&nodeID=" + g);
		assertTrue(r, r.contains("'nodeID':'" + u + "','nodeType':'4','dataType':'user','name':'组员'"));

		addProject(9501, "拣选项目", "PX1");
		r = get("/share/searchProjectAction.do?method=initProjectList&type=1&projectID=9501");
		assertTrue(r, r.contains("{'projectID':'9501','projectName':'拣选项目',projectCode:'PX1'"));
	}

	/** The project picker lists a project whose access page gave it two project managers. */
	public void testProjectPickerListsAProjectWithTwoManagers() throws Exception {
		login();
		addProject(9502, "两经理拣选", "PX2");
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", "9502", "typeID", "1", "userstr", "2",
				"idstr", "1," + addOfflineUser("pick_pm2", "拣选经理"));
		String r = get("/share/searchProjectAction.do?method=initProjectList&type=1&projectID=9502");
		assertTrue(r, r.contains("{'projectID':'9502','projectName':'两经理拣选'"));
	}

	/** The search pages: departments by name, users holding a function. */
	public void testSearchPages() throws Exception {
		login();
		String d = addDept("1", "查找测试部", "SR1");
		String page = post("/searchDepartmentAction.do", "departmentName", "查找测试", "departmentCode", "", "description", "",
				"parentDepartmentCode", "", "parentDepartmentName", "", "purview", "", "pageNo", "1", "pageSize", "10");
		assertTrue(page, page.contains("<th>departmentID</th><td>" + d + "</td>") && page.contains("<th>departmentName</th><td>查找测试部</td>"));
		assertTrue(page, page.contains("<td id=\"pageTotal\">1</td>"));

		page = get("/searchUserAction.do?actionName=searchDeptRoleUser&userName=&loginName=&employeeCode=&departmentName=&roleID=&functionID=80201&accessLevel=2&purview=&pageNo=1&pageSize=10");
		assertTrue(page, page.contains("<th>userName</th><td>系统管理员</td>"));

		exec("insert into org_userinfo(userid,username,loginname,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid) values (930001,'查找测试员','sr930001',?,0,0,0,0)", d);
		try {
			page = post("/searchUsersAction.do", "actionName", "searchDeptRoleUserWithInSubDeptCondition", "departmentName", "查找测试",
					"userName", "", "loginName", "", "employeeCode", "", "roleID", "0", "purview", "0", "pageNo", "1", "pageSize", "10");
			assertTrue(page, page.contains("<th>userName</th><td>查找测试员</td>"));
		} finally {
			exec("delete from org_userinfo where userid=930001");
		}
	}

	public void testUnknownSearch() throws Exception {
		login();
		String page = get("/searchUsersAction.do?actionName=noSuchSearch&pageNo=1&pageSize=10");
		assertTrue(page, page.contains("无效的动作名称[noSuchSearch]"));
	}

	/** The user search's page count counts the users it lists: the page lists staff of isInside 0 only. */
	public void testUserSearchPageCountCountsListedUsers() throws Exception {
		login();
		exec("insert into org_userinfo(userid,username,loginname,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid) values (930011,'页数员甲','pc930011',1,0,0,0,0)");
		exec("insert into org_userinfo(userid,username,loginname,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid) values (930012,'页数员乙','pc930012',1,1,0,0,0)");
		try {
			String page = post("/searchUsersAction.do", "actionName", "searchDeptRoleUserWithInSubDeptCondition", "departmentName", "",
					"userName", "页数员", "loginName", "", "employeeCode", "", "roleID", "0", "purview", "0", "pageNo", "1", "pageSize", "1");
			assertTrue(page, page.contains("<th>userName</th><td>页数员甲</td>") && page.contains("<td id=\"pageTotal\">1</td>"));
		} finally {
			exec("delete from org_userinfo where userid in (930011,930012)");
		}
	}

	/** The department search's page count leaves out the departments marked dirty, as its list does. */
	public void testDepartmentSearchPageCountLeavesOutDirty() throws Exception {
		login();
		addDept("1", "页数部一", "PC1");
		String d = addDept("1", "页数部二", "PC2");
		post("/org/updateDeptStructrueInfoAction.do", "deptID", d, "parentdepartmentID", "1", "departmentName", "页数部二",
				"description", "页数部二", "departmentCode", "PC2", "accountCode", "PC2", "dirty", "1");
		assertEquals("1", queryOne("select dirty from dpt_department where departmentid=?", d));
		String page = post("/searchDepartmentAction.do", "departmentName", "页数部", "departmentCode", "", "description", "",
				"parentDepartmentCode", "", "parentDepartmentName", "", "purview", "", "pageNo", "1", "pageSize", "1");
		assertTrue(page, page.contains("<th>departmentName</th><td>页数部一</td>") && page.contains("<td id=\"pageTotal\">1</td>"));
	}

	/** The user picker's search whose last field is left empty filters by the filled one. */
	public void testUserSearchWithEmptyLastField() throws Exception {
		login();
		String r = get("/share/getSearchTreeAction.do?method=searchUser&roleID=&componentID=&userName="
				+ "&fieldName=loginname;;;roleid&fieldType=0;;;4&fieldValue=admin;;;");
		assertTrue(r, r.contains("'userID':'1'"));
	}

	/** The department picker's search whose last field is left empty filters by the filled one. */
	public void testDeptSearchWithEmptyLastField() throws Exception {
		login();
		String r = post("/share/searchDeptAction.do?method=searchDept", "deptName", "",
				"fieldName", "departmentname;;;departmentcode", "fieldType", "0;;;0", "fieldValue", "总部;;;");
		assertTrue(r, r.contains("'departmentID':'1','departmentName':'总部'"));
	}

	/** The project picker's search whose last field is left empty filters by the filled one. */
	public void testProjectSearchWithEmptyLastField() throws Exception {
		login();
		addProject(9503, "空尾拣选", "PX3");
		String r = post("/share/searchProjectAction.do?method=searchProject", "projectName", "", "type", "1", "from", "all",
				"fieldName", "projectname;;;projectcode", "fieldType", "0;;;0", "fieldValue", "空尾拣选;;;");
		assertTrue(r, r.contains("{'projectID':'9503','projectName':'空尾拣选'"));
	}

	/** The user picker's search by project and by role together keeps both conditions. */
	public void testUserSearchByProjectAndRole() throws Exception {
		login();
		addProject(9511, "拣选角色项目", "PR1");
		exec("insert into org_userinfo(userid,username,loginname,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid) values (930031,'角色员甲','rp930031',1,0,0,0,0)");
		exec("insert into org_userinfo(userid,username,loginname,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid) values (930032,'角色员乙','rp930032',1,0,0,0,0)");
		exec("insert into pj_assignment(assignmentid,projectid,userid,ismatch) values (930031,9511,930031,1)");
		exec("insert into org_userroleinfo(roleid,departmentid,userid) values (3,1,930031)");
		exec("insert into org_userroleinfo(roleid,departmentid,userid) values (3,1,930032)");
		try {
			String r = get("/share/getSearchTreeAction.do?method=searchUser&roleID=&componentID=&userName=rp9300"
					+ "&fieldName=projectid;;;roleid&fieldType=4;;;4&fieldValue=9511;;;3");
			assertTrue(r, r.contains("930031") && !r.contains("930032"));
		} finally {
			exec("delete from org_userroleinfo where userid in (930031,930032)");
			exec("delete from pj_assignment where assignmentid=930031");
			exec("delete from org_userinfo where userid in (930031,930032)");
			exec("delete from pj_baseinfo where projectid=9511");
		}
	}

	/**
	 * The team member picker (queryUserbyConditionAction) finds users by part of the name in a department and its
	 * sub-departments, and lists the users already chosen.
	 */
	public void testTeamMemberSearch() throws Exception {
		login();
		String d = addDept("1", "团队拣选部", "PKT1");
		String sub = addDept(d, "团队拣选组", "PKT2");
		exec("insert into org_userinfo(userid,username,loginname,employeecode,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid)"
				+ " values (930041,'团拣甲','tp930041','TP930041',?,0,0,0,0),(930042,'团拣乙','tp930042','TP930042',1,0,0,0,0)", sub);
		try {
			String r = post("/org/queryUserbyConditionAction.do", "condition", "团拣;no;0;0;" + d + ";0;no;no;" + seq(d) + ";yes",
					"projectID", "0", "suserid", "930042", "susername", "团拣乙", "pageNo", "1", "pageSize", "10");
			assertTrue(r, r.contains("NodeData nodeid=\"930041\"") && !r.contains("NodeData nodeid=\"930042\""));
			assertTrue(r, r.contains("<tr><th>userID</th><td>930042</td></tr>"));
		} finally {
			exec("delete from org_userinfo where userid in (930041,930042)");
		}
	}

	/** The annotation user search (searchAnnotUserAction) lists, of a department searched by name, only the users whose role may annotate. */
	public void testAnnotationUserSearch() throws Exception {
		login();
		String d = addDept("1", "批注拣选部", "PKN1");
		exec("insert into org_userinfo(userid,username,loginname,employeecode,attachdepartmentid,isinside,delflag,offlineusr,resourcetypeid)"
				+ " values (930061,'批注甲','an930061','AN930061',?,0,0,0,0),(930062,'批注乙','an930062','AN930062',?,0,0,0,0)", d, d);
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(930061,'批注角色',1,0,0,0,0,'930061',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(930061,20501,2)");
		exec("insert into org_userroleinfo(userid,roleid,departmentid) values(930061,930061,?)", d);
		try {
			String r = post("/searchAnnotUserAction.do", "username", "", "usercode", "no", "departmentname", "批注拣选", "suserid", "", "susername", "",
					"pageNo", "1", "pageSize", "10");
			assertTrue(r, r.contains("<tr><th>userID</th><td>930061</td></tr>") && !r.contains("930062"));
		} finally {
			exec("delete from org_userroleinfo where userid=930061");
			exec("delete from org_roleaccess where roleid=930061");
			exec("delete from org_role where roleid=930061");
			exec("delete from org_userinfo where userid in (930061,930062)");
		}
	}

	/** The department search of one's own departments (searchDepartmentByUserAction) by name under a parent named in part. */
	public void testDepartmentSearchUnderAParent() throws Exception {
		login();
		String parent = addDept("1", "部查上级", "PKD1");
		addDept(parent, "部查下级", "PKD2");
		addDept("1", "部查别处", "PKD3");
		String r = post("/searchDepartmentByUserAction.do", "departmentName", "部查", "departmentCode", "", "description", "", "parentDepartmentCode", "",
				"parentDepartmentName", "查上", "pageNo", "1", "pageSize", "10");
		assertTrue(r, r.contains("<td>部查下级</td>") && !r.contains("部查别处") && !r.contains("<td>部查上级</td>"));
	}

	/** A department and a user whose names hold an apostrophe are listed by the pickers under those names. */
	public void testPickersListNamesWithAnApostrophe() throws Exception {
		login();
		String d = addDept("1", "撇号部", "PK4");
		exec("update dpt_department set departmentname=? where departmentid=?", "D'Arcy部", d);
		String r = get("/share/searchDeptAction.do?method=initDeptList&deptID=" + d);
		assertEquals(r, "D'Arcy部", net.sf.json.JSONObject.fromObject(r).getJSONArray("root").getJSONObject(0).getString("departmentName"));
		String u = addOfflineUser("pick_apos", "撇号用户");
		exec("update org_userinfo set username=? where userid=?", "O'Neil", u);
		r = get("/share/getSearchTreeAction.do?method=initUserList&userID=" + u);
		assertEquals(r, "O'Neil", net.sf.json.JSONObject.fromObject(r).getJSONArray("root").getJSONObject(0).getString("userName"));
	}

	/** A user group saved with no members is made, and holds none. */
	public void testAddGroupWithoutMembers() throws Exception {
		login();
		try {
			assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "无成员组", "groupType", "3").trim());
			String g = queryOne("select groupid from cfg_customgroup where groupname='无成员组'");
			assertNotNull(g);
			assertEquals("0", queryOne("select count(*) from cfg_customgrouprelate where groupid=?", g));
		} finally {
			exec("delete from cfg_customgroup where groupname='无成员组'");
		}
	}

	/** The workflow group picker's list (searchUserGroupAction) holds the live groups and leaves out a deleted one. */
	public void testWorkflowGroupList() throws Exception {
		login();
		exec("insert into obj_wfgroup(groupid,groupname,delflag) values (930071,'拣选流程组',0),(930072,'拣选删除组',1)");
		try {
			String r = get("/share/searchUserGroupAction.do?method=getSearchUserGroupData");
			assertTrue(r, r.startsWith("{\"success\":true,\"root\":[") && r.contains("{\"id\":\"930071\",\"name\":\"拣选流程组\"}") && !r.contains("930072"));
		} finally {
			exec("delete from obj_wfgroup where groupid in (930071,930072)");
		}
	}

	/** A user group's node in the user picker leaves out a deleted member, as the department node does. */
	public void testGroupNodeLeavesOutDeletedUser() throws Exception {
		login();
		String u = addOfflineUser("pick_del", "删后组员");
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "删后组", "groupType", "3", "relateID", "1," + u).trim());
		String g = queryOne("select groupid from cfg_customgroup where groupname='删后组'");
		post("/org/deleteUserInfoAction.do", "userID", u);
		String r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeType=4&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0&nodeID=" + g);
		assertTrue(r, r.contains("'nodeID':'1','nodeType':'4','dataType':'user'") && !r.contains("'nodeID':'" + u + "'"));
	}
	/** A project's node in the user picker leaves out a deleted member, as the department node does. */
	public void testProjectNodeLeavesOutDeletedUser() throws Exception {
		login();
		String u = addOfflineUser("pick_pdel", "删后项目成员");
		long p = com.galnevia.web.action.wbs.ProjectTestCase.newProject("删后成员项目");
		post("/wbs/addAppointedResourceAction.do", "projectID", String.valueOf(p), "userID", u, "projectPlanstartdate", "2026-02-01",
				"projectPlanenddate", "2026-03-31", "assignmentpercent", "50");
		post("/org/deleteUserInfoAction.do", "userID", u);
		String r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeType=2&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0&nodeID=" + p);
		assertEquals("1", queryOne("select count(*) from pj_assignment where projectid=? and userid=? and ismatch=1", p, u));
		assertTrue(r, r.startsWith("{success:true") && !r.contains("'nodeID':'" + u + "'"));
	}

	/** A project's node lists a member named for two periods once, as the project's searchUserList does. */
	public void testProjectNodeListsAMemberOfTwoPeriodsOnce() throws Exception {
		login();
		String u = addOfflineUser("pick_two", "两期成员");
		long p = com.galnevia.web.action.wbs.ProjectTestCase.newProject("两期成员项目");
		post("/wbs/addAppointedResourceAction.do", "projectID", String.valueOf(p), "userID", u, "projectPlanstartdate", "2026-02-01",
				"projectPlanenddate", "2026-03-31", "assignmentpercent", "50", "userID", u, "projectPlanstartdate", "2026-04-01",
				"projectPlanenddate", "2026-05-31", "assignmentpercent", "100");
		String r = get("/share/getSearchTreeAction.do?method=getSearchUserTree&nodeType=2&roleID=&componentID=&nodeParentID=0&nodeSequencekey=0&nodeID=" + p);
		assertEquals(r, 1, r.split("'nodeID':'" + u + "'", -1).length - 1);
	}

	/** A user group's name is refused only among the user's own groups, the ones his group node lists. */
	public void testGroupNameTakenByAnotherUserIsFree() throws Exception {
		login();
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "各人组", "groupType", "3", "relateID", "1").trim());
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values (930041,'组主乙','gp930041',?,'GP930041',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("gp930041"));
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "gp930041", "password", "gp930041").trim());
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "各人组", "groupType", "3", "relateID", "1").trim());
		String r = postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "各人组", "groupType", "3", "relateID", "1");
		assertTrue(r, r.contains("组名称已存在"));
		assertEquals("1", queryOne("select count(*) from cfg_customgroup where groupname='各人组' and groupuser=930041"));
	}

	/** A group name that differs from one of the user's own only in letter case is another name. */
	public void testGroupNameDifferingOnlyInCaseIsFree() throws Exception {
		login();
		try {
			assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "Case组", "groupType", "3", "relateID", "1").trim());
			assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "case组", "groupType", "3", "relateID", "1").trim());
			assertTrue(postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "case组", "groupType", "3", "relateID", "1").contains("组名称已存在"));
		} finally {
			exec("delete from cfg_customgrouprelate where groupid in (select groupid from cfg_customgroup where groupname in ('Case组','case组'))");
			exec("delete from cfg_customgroup where groupname in ('Case组','case组')");
		}
	}

	public void testDepartmentGroupAlonePicksItsDepartments() throws Exception {
		login();
		String d = addDept("1", "组选部", "GD1");
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "只选组", "groupType", "1", "relateID", d).trim());
		String g = queryOne("select groupid from cfg_customgroup where groupname='只选组'");
		String r = post("/share/searchDeptAction.do?method=searchDeptList", "dataList[]", g + ",group");
		assertTrue(r, r.contains("{'departmentID':'" + d + "','departmentName':'组选部'"));
	}

	public void testDepartmentGroupNodeLeavesOutDeletedDepartment() throws Exception {
		login();
		String d = addDept("1", "删后部", "GD2");
		assertEquals("{success:true}", postUtf8("/share/addGroupAction.do", "groupID", "0", "groupName", "删部组", "groupType", "1", "relateID", "1," + d).trim());
		String g = queryOne("select groupid from cfg_customgroup where groupname='删部组'");
		postUtf8("/org/delDeptAction.do", "objectID", "0", "deptids[]", d);
		String r = get("/share/searchDeptAction.do?method=getSearchDeptTree&nodeType=4&nodeParentID=0&nodeSequencekey=0&nodeID=" + g);
		assertTrue(r, r.contains("'name':'总部'") && !r.contains("删后部"));
	}
}
