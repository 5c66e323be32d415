package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.WebTestCase;

/**
 * Work estimation (assessWorkService): a project's productivity rows in cmmi_productivity, saved (new
 * rows inserted, known rows updated) and listed.
 */
public class ProductivityActionTest extends WebTestCase {

	private String[] rows(String code1) {
		return new String[] { "projectID", "9871", "fromtype", "1", "moduleunit", "KLOC", "moduleunit", "FP", "avgvalue", "1.5", "avgvalue", "2",
				"codevalue", code1, "codevalue", "20", "assessworkid", "1", "assessworkid", "2", "assessworkname", "编码", "assessworkname", "设计",
				"assesstype", "1", "assesstype", "2", "productivityunit", "h", "productivityunit", "h", "description", "说明一", "description", "说明二" };
	}

	public void testSaveAndListProductivity() throws Exception {
		addProject(9871, "估算项目", "EST1");
		login();
		String r = post("/cmmi/assesswork/updateproductivityAction.do", rows("10"));
		assertTrue(r, r.contains("<div id=\"successMessage\">成功更新</div>"));
		assertEquals("2", queryOne("select count(*) from cmmi_productivity where projectid=9871"));
		assertEquals("编码", queryOne("select assessworkname from cmmi_productivity where projectid=9871 and assessworkid=1"));

		post("/cmmi/assesswork/updateproductivityAction.do", rows("12"));
		assertEquals("2", queryOne("select count(*) from cmmi_productivity where projectid=9871"));
		assertEquals("12", queryOne("select codevalue from cmmi_productivity where projectid=9871 and assessworkid=1"));

		r = get("/cmmi/assesswork/getproductivityAction.do?projectID=9871&fromtype=1");
		assertTrue(r, r.contains("<th>assessworkname</th><td>编码</td>") && r.contains("<th>assessworkname</th><td>设计</td>"));
		assertTrue(r, r.contains("<th>moduleunit</th><td>KLOC</td>") && r.contains("<th>codevalue</th><td>12.0</td>"));
	}

	/** A new productivity row keeps the unit it was entered with and its values as entered (1.2, not 1.2000000476837158). */
	public void testNewRowKeepsItsUnit() throws Exception {
		addProject(9877, "估算新增", "EST7");
		login();
		try {
			String r = post("/cmmi/assesswork/insertproductivityAction.do", "projectID", "9877", "moduleunit", "100", "avgvalue", "1.2", "codevalue", "0.8");
			assertTrue(r, r.contains("<title>success</title>"));
			assertEquals("100", queryOne("select moduleunit from cmmi_productivity where projectid=9877"));
			assertEquals("1.2 0.8", queryOne("select concat(avgvalue, ' ', codevalue) from cmmi_productivity where projectid=9877"));
		} finally {
			exec("delete from cmmi_productivity where projectid=9877");
			exec("delete from pj_baseinfo where projectid=9877");
		}
	}

	public void testWorkUnitTreeKeepsOneRoot() throws Exception {
		addProject(9872, "估算树", "EST2");
		login();
		// the tree's 完成级别 and 优先级 columns list TK_BASEINFO_TYPE and TK_BASEINFO_PRIORITY, entered on the dictionary screen
		assertTrue(post("/system/paramanager/updateParaAction.do", "ID", "103", "paraID", "-1000", "paraName", "A级", "paraValue", "1").contains("更新数字字典成功"));
		assertTrue(post("/system/paramanager/updateParaAction.do", "ID", "104", "paraID", "-1000", "paraName", "高", "paraValue", "1").contains("更新数字字典成功"));
		// the dictionary save reloads the cached dictionaries, so the tree offers the new values at once
		try {
			// the first visit writes the root unit, the second finds it (units are live while delflag=0)
			get("/cmmi/assesswork/assessworklistAction.do?projectID=9872&fromtype=0&displayFlag=1");
			String tree = get("/cmmi/assesswork/assessworklistAction.do?projectID=9872&fromtype=0&displayFlag=1");
			assertTrue(tree, tree.contains("<col id=\"scopetype\" width=\"90\" list=\"A级\" value=\"1\">完成级别</col>")
					&& tree.contains("<col id=\"scopepriority\" width=\"45\" list=\"高\" value=\"1\">优先级</col>"));
			assertEquals("1", queryOne("select count(*) from cmmi_assessunit where projectid=9872"));
		} finally {
			exec("delete from cmmi_assessunit where projectid=9872");
			exec("delete from pj_baseinfo where projectid=9872");
		}
	}

	public void testInsertBeforeASiblingKeepsAnotherUnitsChild() throws Exception {
		addProject(9873, "估算插入", "EST3");
		login();
		try {
			get("/cmmi/assesswork/assessworklistAction.do?projectID=9873&fromtype=0&displayFlag=1");
			String root = queryOne("select taskid from cmmi_assessunit where projectid=9873");
			add(root, "A", "0");
			add(root, "B", "0");
			add(queryOne("select taskid from cmmi_assessunit where projectid=9873 and taskname='A'"), "A1", "0");
			// a unit inserted at B's place moves B and its own children one place on, not A's child
			add(queryOne("select taskid from cmmi_assessunit where projectid=9873 and taskname='B'"), "N", "1");
			assertEquals("100100010001", queryOne("select sequencekey from cmmi_assessunit where projectid=9873 and taskname='A1'"));
			assertEquals("10010003", queryOne("select sequencekey from cmmi_assessunit where projectid=9873 and taskname='B'"));
		} finally {
			exec("delete from cmmi_assessunit where projectid=9873");
			exec("delete from pj_baseinfo where projectid=9873");
		}
	}

	/** A unit deleted in one project moves up its own later siblings only: the same places in another project keep their keys. */
	public void testDeletingAUnitKeepsAnotherProjectsKeys() throws Exception {
		addProject(9861, "估算删除甲", "EST61");
		addProject(9862, "估算删除乙", "EST62");
		login();
		try {
			for (String p : new String[] { "9861", "9862" }) {
				get("/cmmi/assesswork/assessworklistAction.do?projectID=" + p + "&fromtype=0&displayFlag=1");
				String root = queryOne("select taskid from cmmi_assessunit where projectid=?", p);
				for (String name : new String[] { "A", "B" })
					post("/cmmi/assesswork/insertassworkAction.do", "projectID", p, "taskID", root, "taskname", name, "addtype", "0", "updatetype", "0");
			}
			post("/cmmi/assesswork/deleteassessworkAction.do", "projectID", "9861", "taskID", queryOne("select taskid from cmmi_assessunit where projectid=9861 and taskname='A'"));
			assertEquals("10010001", queryOne("select group_concat(sequencekey) from cmmi_assessunit where projectid=9861 and taskname in ('A','B')"));
			assertEquals("10010001 10010002", queryOne("select group_concat(sequencekey order by taskname separator ' ') from cmmi_assessunit where projectid=9862 and taskname in ('A','B')"));
		} finally {
			exec("delete from cmmi_assessunit where projectid in (9861, 9862)");
			exec("delete from pj_baseinfo where projectid in (9861, 9862)");
		}
	}

	private static void add(String taskID, String name, String addtype) throws Exception {
		post("/cmmi/assesswork/insertassworkAction.do", "projectID", "9873", "taskID", taskID, "taskname", name, "addtype", addtype, "updatetype", "0");
	}

	/** The configuration-item owner is the project member in the live role 配置管理员: a removed role of that name, made again, is not read. */
	public void testConfigurationItemOwnerIsInTheLiveRole() throws Exception {
		addProject(9874, "配置项项目", "EST4");
		login();
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "配置管理员", "description", "", "roleTypeID", "4");
		get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + queryOne("select roleid from org_role where rolename='配置管理员' and delflag=0"));
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "配置管理员", "description", "", "roleTypeID", "4");
		String r = queryOne("select roleid from org_role where rolename='配置管理员' and delflag=0");
		try {
			post("/wbs/addProjectAccessControlAction.do", "projectID", "9874", "typeID", "1", "roleID", r, "userID", "1");
			String page = get("/cmmi/assesswork/getcmmiCfgitemAction.do?projectID=9874");
			assertTrue(page, page.contains("<th>itempersonname</th><td>系统管理员</td>"));
		} finally {
			get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
			exec("delete from pj_projectaccess where projectid=9874");
			exec("delete from pj_baseinfo where projectid=9874");
		}
	}

	/** Two members given the role 配置管理员 on the access page: the configuration item names one of them as its owner. */
	public void testConfigurationItemWithTwoOwners() throws Exception {
		addProject(9875, "双配置管理员项目", "EST5");
		login();
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "配置管理员", "description", "", "roleTypeID", "4");
		String r = queryOne("select roleid from org_role where rolename='配置管理员' and delflag=0");
		String second = liveNamesake("第二配置管理员", "CF" + System.nanoTime() % 100000);
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", "9875", "typeID", "1", "userstr", r, "idstr", "1," + second);
			String page = get("/cmmi/assesswork/getcmmiCfgitemAction.do?projectID=9875");
			assertTrue(page, page.contains("<th>itempersonname</th><td>系统管理员</td>") || page.contains("<th>itempersonname</th><td>第二配置管理员</td>"));
		} finally {
			get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
			post("/org/deleteUserInfoAction.do", "userID", second);
			exec("delete from pj_projectaccess where projectid=9875");
			exec("delete from pj_baseinfo where projectid=9875");
		}
	}

	/** A project's control limits are kept as entered on the CMMI settings page (1.2, not 1.2000000476837158). */
	public void testControlLimitsKeepTheirDecimals() throws Exception {
		addProject(9878, "控制限项目", "EST8");
		login();
		try {
			post("/cmmi/assesswork/updatecmmiinfoAction.do", "projectID", "9878", "type", "3", "upperlimit", "1.2", "lowerlimit", "0.8");
			String page = get("/cmmi/assesswork/getcmmiinfoAction.do?projectID=9878&type=3");
			assertTrue(page, page.contains("<th>upperlimit</th><td>1.2</td>") && page.contains("<th>lowerlimit</th><td>0.8</td>"));
		} finally {
			exec("delete from cmmi_pjbaseinfo where projectid=9878");
			exec("delete from pj_baseinfo where projectid=9878");
		}
	}

	/** A phase's assessment type and task-type values are kept by the phase name as written: Design and DESIGN each keep their own. */
	public void testPhasesDifferingInCaseKeepTheirOwnAssessment() throws Exception {
		login();
		try {
			for (String[] p : new String[][] { { "Design", "10", "1" }, { "DESIGN", "20", "2" } }) {
				String r = post("/cmmi/assesswork/updatetasktypeAction.do", "projectID", "9869", "phasename", p[0], "counttype", "1", "assesstype", "1",
						"assessworktype", "1", "totalworkload", p[1], "actualtotalworkload", p[1], "tasktypeid", "1", "assessvalue", p[2], "description", p[0]);
				assertTrue(r, r.contains("成功更新"));
			}
			assertEquals("2", queryOne("select count(*) from cmmi_assesstype where projectid=9869"));
			assertEquals("1", queryOne("select assessvalue from cmmi_tasktype where projectid=9869 and phasename='Design'"));
		} finally {
			exec("delete from cmmi_assesstype where projectid=9869");
			exec("delete from cmmi_tasktype where projectid=9869");
		}
	}

	/** A project's configuration item is written on its first save and changed in place on the next, then read back. */
	public void testConfigurationItemIsSavedAndChanged() throws Exception {
		addProject(9879, "配置项保存", "EST9");
		login();
		String r = post("/cmmi/assesswork/updatecmmiCfgitemAction.do", "projectID", "9879", "itemname", "需求规格", "description", "初版");
		assertTrue(r, r.contains("<div id=\"successMessage\">成功更新</div>"));
		post("/cmmi/assesswork/updatecmmiCfgitemAction.do", "projectID", "9879", "itemname", "设计说明", "description", "二版");
		assertEquals("1|设计说明|二版|1", queryOne("select concat_ws('|', count(*), max(itemname), max(description), max(modifyperson)) from cmmi_cfgitem where projectid=9879"));
		r = get("/cmmi/assesswork/getcmmiCfgitemAction.do?projectID=9879");
		assertTrue(r, r.contains("<th>itemname</th><td>设计说明</td>") && r.contains("<th>description</th><td>二版</td>"));
	}

	/** The assessed workload of a work type is the last estimate's leaf units' planned size over the project's productivity (average, or by code for another assessment type). */
	public void testAssessedWorkloadOfTheLastEstimate() throws Exception {
		exec("insert into cmmi_assessunit_his(projectid, taskid, parenttaskid, taskname, assessplanworkload, assessworktype, modifydate, phasename) values "
				+ "(9867, 98671, 0, '根', 8, 1, date'2026-03-02', 'p'), (9867, 98672, 98671, 'A', 30, 1, date'2026-03-02', 'p'), "
				+ "(9867, 98673, 98671, 'B', 15, 1, date'2026-03-02', 'p'), (9867, 98674, 98671, 'C', 7, 2, date'2026-03-02', 'p'), "
				+ "(9867, 98675, 0, '旧', 99, 1, date'2026-02-02', 'p')");
		exec("insert into cmmi_productivity(projectid, assessworkid, avgvalue, codevalue) values (9867, 1, 1.5, 3)");
		login();
		String a = "/cmmi/assesswork/getAssessworkloadAction.do?projectID=9867&assesstype=";
		assertEquals("30.0", get(a + "0&assessworktype=1"));
		assertEquals("15.0", get(a + "1&assessworktype=1"));
	}

	/** A unit's estimate posted from the estimation grid (without a phase snapshot) is written onto the unit; a productivity type an estimate uses is reported in use. */
	public void testUnitEstimateIsSavedAndItsTypeIsInUse() throws Exception {
		addProject(9865, "估算保存", "EST5");
		login();
		try {
			get("/cmmi/assesswork/assessworklistAction.do?projectID=9865&fromtype=0&displayFlag=1");
			post("/cmmi/assesswork/insertassworkAction.do", "projectID", "9865", "taskID", queryOne("select taskid from cmmi_assessunit where projectid=9865"),
					"taskname", "接口", "addtype", "0", "updatetype", "0");
			String unit = queryOne("select taskid from cmmi_assessunit where projectid=9865 and taskname='接口'");
			String r = postBody("/cmmi/assesswork/updateassessworkAction.do?projectID=9865&type=1&phasename=P1", "text/xml", "<?xml version=\"1.0\" encoding=\"GBK\"?><TreeTable><TableData>"
					+ "<RowData><NodeData nodeid=\"" + unit + "\"/><name>接口</name><ComboData><Combo>2</Combo><Combo>1</Combo><Combo>3</Combo><Combo>98651</Combo></ComboData>"
					+ "<CellData><Cell>1.5</Cell><Cell>40</Cell><Cell>36</Cell><Cell>44</Cell></CellData></RowData></TableData></TreeTable>");
			assertEquals("success", r.trim());
			assertEquals("2|1|3|98651|1.5|40|36|44", queryOne("select concat_ws('|', assessphase, scopetype, scopepriority, assessworktype, scopecomplex, "
					+ "assessplan+0, assessplanworkload+0, assessactual+0) from cmmi_assessunit where taskid=?", unit));

			assertEquals("0", get("/cmmi/assesswork/deleteproductivityAction.do?delassessworkid=98651").trim());
			exec("insert into cmmi_assessunit_his(projectid, taskid, taskname, assessworktype, phasename) values (9865, ?, '接口', 98651, 'P1')", unit);
			assertEquals("1", get("/cmmi/assesswork/deleteproductivityAction.do?delassessworkid=98651").trim());
		} finally {
			exec("delete from cmmi_assessunit_his where projectid=9865");
			exec("delete from cmmi_assessunit where projectid=9865");
			exec("delete from pj_baseinfo where projectid=9865");
		}
	}
}
