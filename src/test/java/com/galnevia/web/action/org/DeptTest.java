package com.galnevia.web.action.org;

/**
 * Department master data on deptService: reorder and delete (with the departments below).
 */
public class DeptTest extends OrgTestCase {

	public void testReorderAndDelete() throws Exception {
		login();
		String parent = addDept("1", "排序测试部", "DS0");
		String a = addDept(parent, "甲", "DS1");
		String b = addDept(parent, "乙", "DS2");
		String a1 = addDept(a, "甲一", "DS11");
		String seqA = seq(a), seqB = seq(b);

		String r = post("/org/updateDeptUpAction.do", "objectID", "6", "deptids[]", b);
		assertEquals("{'success':true}", r.trim());
		assertEquals(seqA, seq(b));
		assertEquals(seqB, seq(a));
		assertEquals(seqB + "0001", seq(a1));
		r = post("/org/updateDeptDownAction.do", "objectID", "6", "deptids[]", b);
		assertEquals("{'success':true}", r.trim());
		assertEquals(seqB, seq(b));

		r = post("/org/delDeptAction.do", "objectID", "6", "deptids[]", a);
		assertEquals("{'success':true}", r.trim());
		assertEquals("1", queryOne("select delflag from dpt_department where departmentid=?", a));
		assertEquals("1", queryOne("select delflag from dpt_department where departmentid=?", a1));
		assertEquals("0", queryOne("select delflag from dpt_department where departmentid=?", b));
	}

	public void testDeleteWithoutDepartments() throws Exception {
		login();
		String r = post("/org/delDeptAction.do", "objectID", "6");
		assertTrue(r, r.startsWith("{'success':false"));
	}

	/** Saving a top department (saveDeptInfoAction) rewrites its own path only; the head office keeps its own. */
	public void testSavingATopDepartmentKeepsTheOtherTopPaths() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='departmentid'");
		String top = queryOne("select uidvalue from uidgenerator where uidname='departmentid'");
		exec("insert into dpt_department(departmentid,departmentname,superiordepartmentid,sequencekey,departmentowner,delflag)"
				+ " select ?, '分部', 0, lpad(max(sequencekey)+1,4,'0'), '分部', 0 from dpt_department where length(sequencekey)=4", top);
		try {
			String r = postUtf8("/org/saveDeptInfoAction.do", "objectID", "6", "workItemID", top, "fieldLen", "1",
					"fieldList[0][fieldID]", "departmentname", "fieldList[0][fieldText]", "部门名称", "fieldList[0][fieldType]", "0",
					"fieldList[0][fieldValue]", "东部", "fieldList[0][systype]", "1", "fileListLen", "0");
			assertTrue(r, r.startsWith("{'success':true"));
			assertEquals("东部", queryOne("select departmentowner from dpt_department where departmentid=?", top));
			assertEquals("总部", queryOne("select departmentowner from dpt_department where departmentid=1"));
		} finally {
			exec("delete from dpt_department where departmentid=?", top);
		}
	}

	/** Saving a department with a later sibling under a parent two levels up (saveDeptInfoAction) moves it there. */
	public void testSavingADepartmentTwoLevelsUp() throws Exception {
		login();
		String p = addDept("1", "保存上移部门", "SU0");
		String a = addDept(p, "保存上移组", "SU1");
		String a1 = addDept(a, "保存上移组一", "SU11");
		addDept(a, "保存上移组二", "SU12");
		String r = postUtf8("/org/saveDeptInfoAction.do", "objectID", "6", "workItemID", a1, "fieldLen", "1",
				"fieldList[0][fieldID]", "SuperiorDepartmentID", "fieldList[0][fieldText]", "上级部门", "fieldList[0][fieldType]", "93",
				"fieldList[0][fieldValue]", "1", "fieldList[0][systype]", "1", "fileListLen", "0");
		assertTrue(r, r.startsWith("{'success':true"));
		assertEquals("1|总部/保存上移组一|8", queryOne("select concat(superiordepartmentid,'|',departmentowner,'|',length(sequencekey)) from dpt_department where departmentid=?", a1));
	}

	/** The tree of all departments (myDepartmentAction type=all) leaves out a department deleted by delDeptAction. */
	public void testAllDepartmentsTreeLeavesOutADeletedDepartment() throws Exception {
		login();
		String gone = addDept("1", "全树删除部", "AT0");
		addDept(gone, "全树删除组", "AT1");
		addDept("1", "全树保留部", "AT2");
		assertEquals("{'success':true}", post("/org/delDeptAction.do", "objectID", "6", "deptids[]", gone).trim());
		String page = get("/org/myDepartmentAction.do?type=all");
		assertTrue(page, page.contains("全树保留部") && !page.contains("全树删除"));
	}

	/** A department saved under another parent (saveDeptInfoAction) closes the gap: the next sibling moves up to the first place. */
	public void testSavingADepartmentOutRenumbersTheLaterSiblings() throws Exception {
		login();
		String p = addDept("1", "保存移出部门", "SO0");
		addDept(p, "保存移出一组", "SO1");
		String b = addDept(p, "保存移出二组", "SO2");
		String c = addDept(p, "保存移出三组", "SO3");
		String r = postUtf8("/org/saveDeptInfoAction.do", "objectID", "6", "workItemID", b, "fieldLen", "1",
				"fieldList[0][fieldID]", "SuperiorDepartmentID", "fieldList[0][fieldText]", "上级部门", "fieldList[0][fieldType]", "93",
				"fieldList[0][fieldValue]", "1", "fieldList[0][systype]", "1", "fileListLen", "0");
		assertTrue(r, r.startsWith("{'success':true"));
		assertEquals("{'success':true}", post("/org/updateDeptUpAction.do", "objectID", "6", "deptids[]", c).trim());
		assertEquals(seq(p) + "0001", seq(c));
	}

	/** A save under another parent (saveDeptInfoAction) that the database refuses (a name past its column) leaves the department's key under its old parent. */
	public void testRefusedSaveUnderAnotherParentKeepsTheKey() throws Exception {
		login();
		try {
			String p = addDept("1", "保存移拒部门", "SR0");
			String a = addDept(p, "保存移拒一组", "SR1");
			String t = addDept("1", "保存移拒目标", "SR2");
			String key = seq(a);
			String r = postUtf8("/org/saveDeptInfoAction.do", "objectID", "6", "workItemID", a, "fieldLen", "2",
					"fieldList[0][fieldID]", "SuperiorDepartmentID", "fieldList[0][fieldText]", "上级部门", "fieldList[0][fieldType]", "93",
					"fieldList[0][fieldValue]", t, "fieldList[0][systype]", "1",
					"fieldList[1][fieldID]", "departmentname", "fieldList[1][fieldText]", "部门名称", "fieldList[1][fieldType]", "0",
					"fieldList[1][fieldValue]", String.format("%0300d", 0), "fieldList[1][systype]", "1", "fileListLen", "0");
			assertTrue(r, r.startsWith("{'success':false"));
			assertEquals(p + "|" + key, queryOne("select concat(superiordepartmentid,'|',sequencekey) from dpt_department where departmentid=?", a));
		} finally {
			exec("delete from dpt_department where departmentcode like 'SR_'");
		}
	}

	/** A department role (roleID4, 部门经理) saved empty by saveDeptInfoAction has its holder removed from the department page. */
	public void testDepartmentManagerSavedEmptyIsCleared() throws Exception {
		login();
		String d = addDept("1", "经理清空部", "MC0");
		for (String u : new String[] { "1", "" })
			assertTrue(postUtf8("/org/saveDeptInfoAction.do", "objectID", "6", "workItemID", d, "fieldLen", "1",
					"fieldList[0][fieldID]", "roleID4", "fieldList[0][fieldText]", "部门经理", "fieldList[0][fieldType]", "3",
					"fieldList[0][fieldValue]", u, "fieldList[0][systype]", "1", "fileListLen", "0").startsWith("{'success':true"));
		String page = get("/org/getDeptStructrueAction.do?deptID=" + d);
		assertTrue(page, page.contains("<th>roleName</th><td>部门经理</td>") && page.contains("<th>userID</th><td>0</td>"));
	}

	/** A new department saved on the configurable form (saveDeptInfoAction, workItemID 0) is written under its parent with its manager, and its page (deptInfoAction) shows him. */
	public void testNewDepartmentSavedAndViewed() throws Exception {
		login();
		String r = saveForm("/org/saveDeptInfoAction.do", "6", "0", new String[0], "departmentname", "0", "表单新部门",
				"departmentcode", "0", "FN1", "SuperiorDepartmentID", "93", "1", "delflag", "0", "0", "roleID4", "3", "1");
		assertTrue(r, r.startsWith("{'success':true"));
		String d = r.replaceAll(".*'workItemID':'(\\d+)'.*", "$1");
		assertEquals("FN1|1|总部/表单新部门|0", queryOne("select concat(departmentcode,'|',superiordepartmentid,'|',departmentowner,'|',delflag) from dpt_department where departmentid=?", d));
		assertEquals("1", queryOne("select userid from dpt_departmentaccess where departmentid=? and roleid=4", d));
		String page = get("/org/deptInfoAction.do?objectID=6&workItemID=" + d);
		assertTrue(page, page.contains("<th>roleid</th><td>4</td></tr><tr><th>userid</th><td>1</td>") && page.contains("基本信息"));
	}

	/** The department list (deptListDataAction) shows a department by its list-view columns, and its export (exportDeptListAction) writes it. */
	public void testDepartmentListDataAndExport() throws Exception {
		login();
		String d = addDept("1", "列表导出部", "LE1");
		String r = get("/org/deptListDataAction.do?objectID=6");
		assertTrue(r, r.matches(".*\\{[^}]*departmentid:'" + d + "'[^}]*departmentname:'列表导出部'[^}]*}.*")
				|| r.matches(".*\\{[^}]*departmentname:'列表导出部'[^}]*departmentid:'" + d + "'[^}]*}.*"));
		assertNotNull(r, exportedSheet(get("/org/exportDeptListAction.do?objectID=6")).findCell("列表导出部"));
	}
}
