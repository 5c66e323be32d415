package com.galnevia.web.action.org;

/**
 * The department structure tree: add, view, edit, move and delete departments (deptStructrueService).
 */
public class DeptStructrueTest extends OrgTestCase {

	public void testAddEditMoveAndDelete() throws Exception {
		login();
		String parent = addDept("1", "结构测试部", "ST0");
		String a = addDept(parent, "一组", "ST1");
		String b = addDept(parent, "二组", "ST2");
		assertEquals(seq(parent) + "0001", seq(a));
		assertEquals(seq(parent) + "0002", seq(b));
		assertEquals("总部/结构测试部/一组", queryOne("select departmentowner from dpt_department where departmentid=?", a));

		String page = get("/org/deptStructrueTreeAction.do");
		assertTrue(page, page.contains("&lt;name&gt;一组&lt;/name&gt;&lt;NodeData nodeid=\"" + a + "\""));

		page = post("/org/updateDeptStructrueInfoAction.do", "deptID", a, "parentdepartmentID", parent,
				"departmentName", "甲组", "departmentCode", "ST1A", "description", "改名", "accountCode", "ST1A", "dirty", "0",
				"charac_C_88701", "3", "charac_C_88701", "7");
		assertTrue(page, page.contains("成功更新"));
		assertEquals("a checkbox characteristic keeps both values", "3_7",
				queryOne("select characvalueid from dpt_departmentcharac where departmentid=? and characid=88701", a));
		assertEquals("甲组", queryOne("select departmentname from dpt_department where departmentid=?", a));
		assertEquals("总部/结构测试部/甲组", queryOne("select departmentowner from dpt_department where departmentid=?", a));

		page = get("/org/getDeptStructrueAction.do?mode=display&deptID=" + a);
		assertTrue(page, page.contains("<th>departmentName</th><td>甲组</td>"));
		assertTrue(page, page.contains("<th>parentDepartmentName</th><td>结构测试部</td>"));
		page = get("/org/getDeptStructrueAction.do?deptID=" + a);
		assertTrue(page, page.contains("<td id=\"type\">1</td>") && page.contains("<td>甲组</td>"));

		String seqA = seq(a), seqB = seq(b);
		get("/org/updateDeptStructrueDown.do?deptID=" + a);
		assertEquals(seqB, seq(a));
		assertEquals(seqA, seq(b));

		page = get("/org/delDeptStructrueInfoAction.do?deptID=" + b);
		assertTrue(page, page.contains("成功删除"));
		assertNull(queryOne("select departmentid from dpt_department where departmentid=?", b));
		assertEquals("1", queryOne("select count(*) from sys_log_temp where content like ?", "删除部门结构：ST2  二组"));
	}

	/** Deleting a department moves its later siblings and their children up under the same parent key. */
	public void testDeleteRenumbersTheLaterSiblings() throws Exception {
		login();
		String parent = addDept("1", "重排部门", "SR0");
		String a = addDept(parent, "前组", "SR1");
		String b = addDept(parent, "后组", "SR2");
		String b1 = addDept(b, "后组一", "SR21");
		get("/org/delDeptStructrueInfoAction.do?deptID=" + a);
		assertEquals(seq(parent) + "0001", seq(b));
		assertEquals(seq(parent) + "00010001", seq(b1));
	}

	/** A department already deleted is not logged as deleted a second time. */
	public void testDeletingAGoneDepartmentWritesNoLog() throws Exception {
		login();
		String d = addDept("1", "重删部门", "SG1");
		get("/org/delDeptStructrueInfoAction.do?deptID=" + d);
		String page = get("/org/delDeptStructrueInfoAction.do?deptID=" + d);
		assertTrue(page, page.contains("部门已被其他网络用户删除"));
		assertEquals("0", queryOne("select count(*) from sys_log_temp where content=?", "删除部门结构：null  null"));
	}

	/** A department that owns a project stays. */
	public void testDepartmentWithAProjectIsNotDeleted() throws Exception {
		login();
		String d = addDept("1", "有项目的部门", "SP1");
		exec("insert into pj_baseinfo(projectid, projectname, type, delflag, departmentid, currentstatus) values (?, 'P', 1, 0, ?, 1)",
				90000 + Integer.parseInt(d), d);
		String page = get("/org/delDeptStructrueInfoAction.do?deptID=" + d);
		assertTrue(page, page.contains("当前部门有关联项目，请先修改项目隶属部门"));
		assertEquals(d, queryOne("select departmentid from dpt_department where departmentid=?", d));
		exec("update pj_baseinfo set currentstatus=3 where projectid=?", 90000 + Integer.parseInt(d));
		page = get("/org/delDeptStructrueInfoAction.do?deptID=" + d);
		assertTrue("a closed (已关闭) project does not hold its department: " + page, page.contains("成功删除"));
	}

	/** Renaming a department rewrites its own path; a department named "总" leaves the head office's path "总部" as it is. */
	public void testRenameKeepsTheOtherPaths() throws Exception {
		login();
		String parent = addDept("1", "改名部门", "RN0");
		String d = addDept(parent, "总", "RN1");
		String page = post("/org/updateDeptStructrueInfoAction.do", "deptID", d, "parentdepartmentID", parent,
				"departmentName", "甲", "departmentCode", "RN1", "description", "总", "accountCode", "RN1", "dirty", "0");
		assertTrue(page, page.contains("成功更新"));
		assertEquals("总部/改名部门/甲", queryOne("select departmentowner from dpt_department where departmentid=?", d));
		assertEquals("总部", queryOne("select departmentowner from dpt_department where departmentid=1"));
	}

	/** A department with a later sibling moved two levels up takes its new parent and key. */
	public void testMoveTwoLevelsUp() throws Exception {
		login();
		String p = addDept("1", "上移部门", "MU0");
		String a = addDept(p, "上移一组", "MU1");
		String a1 = addDept(a, "上移一组一", "MU11");
		addDept(a, "上移一组二", "MU12");
		String page = post("/org/updateDeptStructrueInfoAction.do", "deptID", a1, "parentdepartmentID", "1",
				"departmentName", "上移一组一", "departmentCode", "MU11", "description", "", "accountCode", "MU11", "dirty", "0");
		assertTrue(page, page.contains("成功更新"));
		assertEquals("1|总部/上移一组一|8", queryOne("select concat(superiordepartmentid,'|',departmentowner,'|',length(sequencekey)) from dpt_department where departmentid=?", a1));
	}

	/** A department moved to the top level (no parent) takes a top-level key. */
	public void testMoveToTheTopLevel() throws Exception {
		login();
		String p = addDept("1", "移顶部门", "MT0");
		String a = addDept(p, "移顶一组", "MT1");
		try {
			String page = post("/org/updateDeptStructrueInfoAction.do", "deptID", a, "parentdepartmentID", "0",
					"departmentName", "移顶一组", "departmentCode", "MT1", "description", "", "accountCode", "MT1", "dirty", "0");
			assertTrue(page, page.contains("成功更新"));
			assertEquals("0|4", queryOne("select concat(superiordepartmentid,'|',length(sequencekey)) from dpt_department where departmentid=?", a));
		} finally {
			get("/org/delDeptStructrueInfoAction.do?deptID=" + a);
		}
	}

	/** A department moved out of its parent closes the gap: the next sibling can be moved up to the first place. */
	public void testMoveOutRenumbersTheLaterSiblings() throws Exception {
		login();
		String p = addDept("1", "移出部门", "MO0");
		addDept(p, "移出一组", "MO1");
		String b = addDept(p, "移出二组", "MO2");
		String c = addDept(p, "移出三组", "MO3");
		String page = post("/org/updateDeptStructrueInfoAction.do", "deptID", b, "parentdepartmentID", "1",
				"departmentName", "移出二组", "departmentCode", "MO2", "description", "", "accountCode", "MO2", "dirty", "0");
		assertTrue(page, page.contains("成功更新"));
		page = get("/org/updateDeptStructrueUp.do?deptID=" + c);
		assertTrue(page, page.contains("节点上移更新成功"));
		assertEquals(seq(p) + "0001", seq(c));
	}

	/** Reordering moves a child deleted on the department list with its parent, so the parent's next child is keyed under it. */
	public void testReorderTakesTheDeletedChildAlong() throws Exception {
		login();
		String p = addDept("1", "带删部门", "RD0");
		String a = addDept(p, "带删一组", "RD1");
		String b = addDept(p, "带删二组", "RD2");
		String a1 = addDept(a, "带删一组一", "RD11");
		addDept(b, "带删二组一", "RD21");
		assertEquals("{'success':true}", post("/org/delDeptAction.do", "objectID", "6", "deptids[]", a1).trim());
		get("/org/updateDeptStructrueDown.do?deptID=" + a);
		assertEquals(seq(a) + "0002", seq(addDept(a, "带删一组二", "RD12")));
	}

	/** Deleting the ninth of ten departments moves the tenth up to 0009, so it can be moved up past the gap. */
	public void testDeleteRenumbersTheTenthSibling() throws Exception {
		login();
		String p = addDept("1", "十组部门", "TS0"), c9 = null, c10 = null;
		for (int i = 1; i <= 10; i++) {
			c9 = c10;
			c10 = addDept(p, "十组" + i, "TS" + i);
		}
		get("/org/delDeptStructrueInfoAction.do?deptID=" + c9);
		assertEquals(seq(p) + "0009", seq(c10));
		get("/org/updateDeptStructrueUp.do?deptID=" + c10);
		assertEquals(seq(p) + "0008", seq(c10));
	}

	/** A department four levels down with names of 72 characters keeps its whole path (over 255 characters). */
	public void testDeepPathOfLongNames() throws Exception {
		login();
		String d = "1", n = new String(new char[35]).replace("\0", "研发");
		for (int i = 1; i <= 4; i++)
			d = addDept(d, i + "部" + n, "LP" + i);
		assertEquals("总部/1部" + n + "/2部" + n + "/3部" + n + "/4部" + n,
				queryOne("select departmentowner from dpt_department where departmentid=?", d));
	}

	/** A text characteristic typed in its text area keeps its whole text; past 255 characters the save was refused. */
	public void testLongTextCharacteristicIsKept() throws Exception {
		login();
		String d = addDept("1", "长文部门", "LT1");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			text.append("部门职责第").append(i).append("条：负责省级调度平台的运维值守与故障响应。");
		}
		String page = post("/org/updateDeptStructrueInfoAction.do", "deptID", d, "parentdepartmentID", "1",
				"departmentName", "长文部门", "departmentCode", "LT1", "description", "长文部门", "accountCode", "LT1", "dirty", "0",
				"charac_T_88711", text.toString());
		assertTrue(page, page.contains("成功更新"));
		assertEquals(text.toString(), queryOne("select stringvalue from dpt_departmentcharac where departmentid=? and characid=88711", d));
	}

	/** A refused add (a characteristic past its column) leaves no department behind, even one given a role holder. */
	public void testRefusedAddLeavesNoDepartment() throws Exception {
		login();
		StringBuilder v = new StringBuilder();
		for (int i = 0; i < 100; i++) v.append(i).append('_');
		String page = post("/org/addDeptStructrueInfoAction.do", "deptID", "1", "departmentName", "拒存部门", "departmentCode", "RA1",
				"description", "拒存部门", "accountCode", "RA1", "roleID", "1", "userID1", "1", "charac_C_88701", v.toString());
		assertTrue(page, page.contains("errorMessage"));
		assertEquals("0", queryOne("select count(*) from dpt_department where departmentcode='RA1'"));
	}

	/** A move under another department that the database refuses (a name past its column) leaves the department's key under its old parent. */
	public void testRefusedMoveKeepsTheKey() throws Exception {
		login();
		try {
			String p = addDept("1", "移拒部门", "XR0");
			String a = addDept(p, "移拒一组", "XR1");
			String t = addDept("1", "移拒目标", "XR2");
			String key = seq(a);
			String page = post("/org/updateDeptStructrueInfoAction.do", "deptID", a, "parentdepartmentID", t,
					"departmentName", String.format("%0300d", 0), "departmentCode", "XR1", "description", "", "accountCode", "XR1", "dirty", "0");
			assertTrue(page, page.contains("errorMessage"));
			assertEquals(p + "|" + key, queryOne("select concat(superiordepartmentid,'|',sequencekey) from dpt_department where departmentid=?", a));
		} finally {
			exec("delete from dpt_department where departmentcode like 'XR_'");
		}
	}

	/** A person named in two department roles of a new department is told of each role (157), as the department edit tells him. */
	public void testNewDepartmentTellsEachRoleOfOnePerson() throws Exception {
		login();
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9456,'部门助理',5,0,0,0,0,'9456',0)");
		post("/system/msgConfig/addMsgConfigAction.do", "title", "157", "msgScheduleID", "0", "content", "角色", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			String page = post("/org/addDeptStructrueInfoAction.do", "deptID", "1", "departmentName", "双角部门", "departmentCode", "DR1",
					"description", "双角部门", "accountCode", "DR1", "roleID", "4", "userID4", "1", "roleID", "9456", "userID9456", "1");
			String d = queryOne("select departmentid from dpt_department where departmentcode='DR1'");
			assertNotNull(page, d);
			assertEquals("部门助理,部门经理", queryOne("select group_concat(v.variablevalue order by v.variablevalue separator ',') from pj_alert a, pj_msgvariable v"
					+ " where v.alertid=a.alertid and v.variablename='角色' and a.trigertype=157 and a.relatedid=1 and a.projectid=?", d));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=157)");
			exec("delete from pj_alert where trigertype=157");
			exec("delete from cfg_msgschedule where title='157'");
			exec("delete from dpt_departmentaccess where departmentid in (select departmentid from dpt_department where departmentcode='DR1')");
			exec("delete from dpt_department where departmentcode='DR1'");
			exec("delete from org_role where roleid=9456");
		}
	}
}
