package com.galnevia.web.action.wbs;

/**
 * Project access rights: named users in project roles, and departments.
 */
public class ProjectAccessControlTest extends ProjectTestCase {

	public void testAddListAndRemoveProjectMembers() throws Exception {
		long id = newProject("权限项目");
		String pid = String.valueOf(id);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "2", "idstr", "1");
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "3", "idstr", "1");
		// the same role given again adds no second row
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "3", "idstr", "1");
		assertEquals("2", queryOne("select count(*) from pj_projectaccess where projectid=? and userid=1", id));

		String page = post("/wbs/accesscontrol/getProjectAccessControlAction.do", "projectID", pid, "typeID", "1");
		assertTrue(page, page.contains("项目经理") && page.contains("项目成员"));

		page = post("/wbs/accesscontrol/deleteProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userid", "1", "roleid", "3");
		assertTrue(page, page.contains("id=\"projectID\""));
		assertEquals("2", queryOne("select roleid from pj_projectaccess where projectid=?", id));

		// departments: the answer goes to the forward named by obj ("dpt")
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "obj", "dpt", "dptid", "1");
		try {
			page = post("/wbs/accesscontrol/getProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "obj", "dpt");
			assertTrue(page, page.contains("<th>dptid</th><td>1</td>"));
		} finally {
			exec("delete from pj_departmentaccess where projectid=?", id);
		}
	}

	/** The project menu's 访问控制 link sends the project only, without typeID: the access list opens. */
	public void testAccessListFromTheMenuWithoutType() throws Exception {
		long id = newProject("菜单权限项目");
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2", "idstr", "1");
		try {
			String page = get("/wbs/accesscontrol/getProjectAccessControlAction.do?projectID=" + id);
			assertTrue(page, page.contains("项目经理"));
		} finally {
			exec("delete from pj_projectaccess where projectid=?", id);
		}
	}

	/** The single-member add (roleID, userID) writes the same access row as the access page. */
	public void testAddOneMemberByRoleAndUser() throws Exception {
		long id = newProject("单人权限项目");
		String page = post("/wbs/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "roleID", "2", "userID", "1");
		assertFalse(page, page.contains("errorMessage"));
		assertEquals("2|1", queryOne("select roleid||'|'||accesstype from pj_projectaccess where projectid=? and userid=1", id));
	}

	/**
	 * A user made 项目经理 (role 2) on the access page works on the project's plan (40201) and sub-projects (40902), a user made
	 * 项目成员 (role 3) reads the plan: the task's assignment shows them levels 2 and 1, and the manager's sub-project delete is
	 * not refused for want of the right.
	 */
	public void testProjectRolesWorkOnThePlan() throws Exception {
		long id = newProject("角色计划项目"), sub = newId("projectid"), task = newId("taskid");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,currentstatus,delflag)"
				+ " values(?,?,'角色子项目',3,?,?,1,1,0)", sub, "T" + sub, id, String.format("%04d0001", id % 10000));
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,taskname,sequencekey,metatype,timesheetflag,delflag,inchargepersonid)"
				+ " values(?,?,0,'计划任务','0001',0,0,0,1)", task, id);
		long[] users = { newId("userid"), newId("userid") };
		try {
			String[] levels = { "2", "1" };
			for (int i = 0; i < 2; i++) {
				String login = "pr" + users[i];
				exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
						+ " values(?,?,?,?,?,1,0,0,0,0,sysdate)", users[i], login, login, com.galnevia.business.utils.Base64Encode.encode(login), login);
				login();
				post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", String.valueOf(2 + i),
						"idstr", String.valueOf(users[i]));
				assertEquals("success", post("/loginAction.do", "loginName", login, "password", login).trim());
				String page = get("/task/getTaskAssignmentAction.do?taskID=" + task);
				assertTrue(page, page.contains("<td id=\"seedisplayFlag\">" + levels[i] + "</td>"));
			}
			assertEquals("success", post("/loginAction.do", "loginName", "pr" + users[0], "password", "pr" + users[0]).trim());
			String page = post("/wbs/deleteProjectAction.do", "projectID", String.valueOf(sub));
			assertFalse(page, page.contains("没有上级项目的删除子项目操作权限"));
		} finally {
			exec("delete from pj_projectaccess where projectid=?", id);
			exec("delete from org_userinfo where userid in (?,?)", users[0], users[1]);
			exec("delete from tk_baseinfo where taskid=?", task);
			exec("delete from pj_baseinfo where projectid=?", sub);
		}
	}

	/** The members' grid: each named role of the project, then its members with their resource type and department. */
	public void testMembersGridByRole() throws Exception {
		long id = newProject("成员表格项目");
		String pid = String.valueOf(id);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "2", "idstr", "1");
		String page = post("/wbs/accesscontrol/getprojectuserAccessControlAction.do", "projectID", pid, "typeID", "1");
		assertTrue(page, page.contains("{operation:'1',accesstype:'1',name:'项目经理',roleid:'2',userid:'',resource:'',department:''")
				&& page.contains("name:'系统管理员',roleid:'2',userid:'1',resource:'员工',department:'总部'"));
		assertFalse(page, page.contains("项目成员"));
	}

	/** The project-level access list (/wbs) shows the named members the single-member add wrote. */
	public void testProjectAccessListShowsMembers() throws Exception {
		long id = newProject("权限列表项目");
		post("/wbs/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "roleID", "2", "userID", "1");
		String page = post("/wbs/getProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1");
		assertTrue(page, page.contains("项目经理"));
	}

	/** The single-member remove (info project;user;role) takes away the row the single-member add wrote. */
	public void testRemoveOneMemberByInfo() throws Exception {
		long id = newProject("单人移除项目");
		post("/wbs/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "roleID", "2", "userID", "1");
		String page = post("/wbs/deleteProjectAccessControlAction.do", "info", id + ";1;2", "typeID", "1");
		assertFalse(page, page.contains("errorMessage"));
		assertEquals("0", queryOne("select count(*) from pj_projectaccess where projectid=?", id));
	}

	/** A department granted access names the granting user, in the grant and in its access notice (56). */
	public void testDepartmentGrantNamesItsGrantor() throws Exception {
		long id = newProject("部门授权项目");
		post("/system/msgConfig/addMsgConfigAction.do", "title", "56", "msgScheduleID", "0", "content", "{{角色类型}}", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "obj", "dpt", "dptid", "1");
			assertEquals("1", queryOne("select modifyperson from pj_departmentaccess where projectid=?", id));
			assertEquals("1", queryOne("select createuserid from pj_alert where trigertype=56 and projectid=?", id));
		} finally {
			exec("delete from pj_departmentaccess where projectid=?", id);
			exec("delete from pj_alert where trigertype=56");
			exec("delete from cfg_msgschedule where title='56'");
		}
	}

	/**
	 * Two users made project manager (role 2) on the access page: the manager's name is read once, so the projects in one's
	 * charge, a saved project filter (ProjectDAO), the weekly view, also by that filter (CostProjectListDAO), and the home
	 * page's project tree (MainPageDAO) still list the project; its standard weekly report is generated and shown
	 * (StdReportDAO, PjWeekReportDao), its abstract (ProjectAbstractDAO) keeps its name and its summary (ProjectSummaryTrackDAO)
	 * its owner.
	 */
	public void testTwoManagersKeepTheProjectLists() throws Exception {
		String tag = "双经理" + System.nanoTime() % 100000;
		// a listed project (its own status, rights to it, indicators) with the admin and a second user as its managers
		long id = newProject(tag), stat = newId("statid"), component = 4159000 + stat % 1000;
		exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(1,?,?,0,0)", stat, tag);
		exec("insert into org_functioncomponent(componentid,componentname,componenttype,parentcomponentid,delflag) values(?,?,1,0,0)", component, tag);
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(1,?,2)", component);
		exec("update pj_baseinfo set currentstatus=?, prioritytypeid=1 where projectid=?", stat, id);
		exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) values(?,0,0,0,0)", id);
		String second = liveNamesake(tag, "M" + id);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2", "idstr", "1," + second);
		try {
			String page = get("/mywork/myProjectListShowAction.do?method=getMyProjectList");
			assertTrue(page, page.contains(tag + "</name>"));
			post("/wbs/projectTreeAction.do", "viewType", "searchproject", "isFilter", "1", "filterid", "0", "filtername", tag,
					"filterdescription", "", "projectName", tag, "projectCode", "", "departmentid", "", "parentProjectCode", "",
					"parentProjectName", "", "description", "", "projectStatus", "", "projectType", "", "startYear", "", "type", "");
			String filter = queryOne("select filterid from userfilter where filtername=?", tag);
			page = get("/wbs/projectTreeAction.do?viewType=searchByFilterid&displayType=list&searchByFilterid=" + filter);
			assertTrue(page, page.contains(tag + "&lt;/name&gt;"));
			page = get("/wbs/projectweekview/projectWeekViewAction.do?searchByFilterid=385");
			assertTrue(page, page.contains("成功查询项目周报视图"));
			page = get("/mywork/pageProjectTreeAction.do?id=" + id);
			assertTrue(page, page.contains(tag + "&lt;/name&gt;"));
			page = get("/wbs/projectweekview/projectWeekViewAction.do?searchByFilterid=" + filter);
			assertTrue(page, page.contains("成功查询项目周报视图"));
			post("/wbs/ajaxPjReportAction.do", "projectID", String.valueOf(id));
			page = get("/cmmi/stdReport/pjWeekReportAction.do?rptID=" + queryOne("select rptid from std_rpt_cover where projecttype=?", String.valueOf(id)));
			assertTrue(page, page.contains("<th>projectname</th><td>" + tag + "</td>"));
			page = get("/report/project/projectAbstractAction.do?projectId=" + id);
			assertTrue(page, page.contains("<th>projectName</th><td>" + tag + "</td>"));
			page = get("/wbs/projectSummary/projectSummaryActionNew.do?themethod=getProjectSummaryInfo&typeID=1&projectID=" + id);
			assertTrue(page, java.util.regex.Pattern.compile("(?i)owner</th><td>[^<]").matcher(page).find());
		} finally {
			exec("delete from pj_projectaccess where projectid=?", id);
			exec("delete from userfilter where filtername=?", tag);
		}
	}
}
