package com.galnevia.web.action.wbs.org;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The project organisation: roles (organisation units) and the people in them.
 */
public class ProjectOrgTest extends ProjectTestCase {

	public void testAddRolesAndPeople() throws Exception {
		String p = String.valueOf(newProject("组织项目"));
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "项目管理办公室", "rolename", "项目总监", "duty", "统筹");
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "开发组", "rolename", "开发经理", "duty", "开发");
		assertEquals("2", queryOne("select count(*) from pj_orgwbs where projectid=?", p));

		String role = queryOne("select orgwbsid from pj_orgwbs where projectid=? and rolename='开发经理'", p);
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgUser", "roleId", role, "username", "张三", "departmentname",
				"研发部", "duty", "模块开发", "phonenumber", "010-62345678", "email", "zs@example.com");
		assertEquals("张三", queryOne("select username from pj_orguser where orgwbsid=?", role));
		assertEquals("010-62345678", queryOne("select phonenumber from pj_orguser where orgwbsid=?", role));
		// a role that still has a person is not deleted
		assertEquals("-2", post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "delOrgRole", "roleId", role).trim());
		assertEquals("2", queryOne("select count(*) from pj_orgwbs where projectid=?", p));
		// a role is read back on the page of its action
		String page = post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "getOrgRole", "roleId", role);
		assertTrue(page, page.contains("开发经理") && page.contains("updateOrgRole"));
	}

	/** A role's duties of 207 characters are kept whole, in the project and in its baseline. */
	public void testLongRoleDutyIsKept() throws Exception {
		String p = String.valueOf(newProject("组织职责项目"));
		String duty = "负责项目整体目标的达成：组织编制项目管理计划、范围说明书与工作分解结构，审批各阶段计划与基线变更；"
				+ "主持项目周例会和里程碑评审，跟踪进度、成本与质量偏差并决定纠正措施；协调客户、供应商与公司内部各部门的资源冲突，"
				+ "对外代表项目组与客户高层沟通，定期提交项目月报；识别和管理重大风险与问题，必要时向项目管理委员会升级；"
				+ "负责项目组成员的任务分配、绩效考核与培训安排，组织阶段验收、最终验收与项目结项总结，归档全部过程资料。";
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "项目管理办公室", "rolename", "项目总监", "duty", duty);
		assertEquals(duty, queryOne("select duty from pj_orgwbs where projectid=?", p));
		baseline(p, "pj_orgwbs");
		String role = queryOne("select orgwbsid from pj_orgwbs where projectid=?", p);
		String page = post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "getOrgRole", "roleId", role, "type", "2");
		assertTrue(page, page.contains(duty));
	}

	/** A role of a baseline as that baseline holds it: the latest (type 2) of two. */
	public void testRoleOfTheLatestBaseline() throws Exception {
		String p = String.valueOf(newProject("组织基准项目"));
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "开发组", "rolename", "开发经理", "duty", "开发");
		baseline(p, "pj_orgwbs");
		String role = queryOne("select orgwbsid from pj_orgwbs where projectid=?", p);
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "updateOrgRole", "roleId", role, "orgunit", "开发组", "rolename", "研发总监", "duty", "开发");
		baseline(p, "pj_orgwbs");
		String page = post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "getOrgRole", "roleId", role, "type", "2");
		assertTrue(page, page.contains("研发总监"));
	}

	/** A person of a baseline as that baseline holds him: the latest (type 2) of two, the form listing that baseline's roles once. */
	public void testPersonOfTheLatestBaseline() throws Exception {
		String p = String.valueOf(newProject("组织人员基准项目"));
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "开发组", "rolename", "开发经理", "duty", "开发");
		String role = queryOne("select orgwbsid from pj_orgwbs where projectid=?", p);
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgUser", "roleId", role, "username", "张三", "departmentname", "研发部", "duty", "模块开发");
		baseline(p, "pj_orgwbs");
		String user = queryOne("select orguserid from pj_orguser where orgwbsid=?", role);
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "updateOrgUser", "roleId", role, "orgUserId", user, "username", "张三", "departmentname", "测试部", "duty", "模块开发");
		baseline(p, "pj_orgwbs");
		String page = post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "getOrgUser", "orgUserId", user, "type", "2");
		assertTrue(page, page.contains("测试部") && !page.contains("研发部") && page.split("开发经理").length == 3);
	}

	/** The organisation list shows each role, a role without people too (the (+) join). */
	public void testOrganisationListsRolesWithAndWithoutPeople() throws Exception {
		String p = String.valueOf(newProject("组织列表项目"));
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "办公室", "rolename", "总监", "duty", "统筹");
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgRole", "orgunit", "开发组", "rolename", "组长", "duty", "开发");
		String role = queryOne("select orgwbsid from pj_orgwbs where projectid=? and rolename='组长'", p);
		post("/wbs/org/projectOrgAction.do", "projectID", p, "action", "addOrgUser", "roleId", role, "username", "李四", "departmentname", "研发部",
				"duty", "编码", "phonenumber", "1", "email", "ls@example.com");
		String page = post("/wbs/org/projectOrgAction.do", "projectID", p);
		assertTrue(page, page.contains("成功查询") && page.contains("总监") && page.contains("组长") && page.contains("李四"));
	}
}
