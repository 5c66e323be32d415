package com.galnevia.web.action.system.workflow;

import com.galnevia.WebTestCase;

/**
 * Workflow definitions of an object: two statuses, a type starting in the first, a transition between them,
 * the object tree and the access page that lists them.
 */
public class WorkflowDefinitionTest extends WebTestCase {

	public void testStatusesTypeAndTransition() throws Exception {
		login();
		String page = post("/system/workflow/addStatusAction.do", "name", "起草", "description", "d", "statid", "-1", "objectid", "3",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		assertTrue(page, page.contains("成功保存"));
		post("/system/workflow/addStatusAction.do", "name", "评审", "description", "d", "statid", "-1", "objectid", "3",
				"firperson", "1", "userID", "1", "initUserFlag", "1", "lastperson", "0", "startwfperson", "0");
		String draft = queryOne("select max(statid) from workprocess_stat where objectid=3 and statname='起草'");
		String review = queryOne("select max(statid) from workprocess_stat where objectid=3 and statname='评审'");
		assertNotNull(review);

		post("/system/workflow/addTypeAction.do", "name", "普通", "description", "d", "defaultstatid", draft, "classid", "0", "objectid", "3");
		String type = queryOne("select max(classid) from workprocess where objectid=3 and classname='普通'");
		assertEquals(draft, queryOne("select defaultstatid from workprocess where classid=?", type));

		post("/system/workflow/addVariAction.do", "name", "提交", "description", "d", "startstatid", draft, "arrivestatid", review,
				"variid", "0", "objectid", "3", "typeid", type);
		String vari = queryOne("select max(variid) from workprocess_vari where objectid=3 and variname='提交'");
		assertEquals(type, queryOne("select classid from workprocess_type_vari where variid=?", vari));

		page = post("/system/workflow/getVariListAction.do", "objectid", "3");
		assertTrue(page, page.contains("<th>startstatName</th><td>起草</td>") && page.contains("<th>typeName</th><td>普通</td>")
				&& page.contains("<th>variid</th><td>" + vari + "</td></tr><tr><th>variname</th><td>提交</td>"));
		page = post("/system/workflow/getVariInfoAction.do", "objectid", "3", "variid", vari);
		assertTrue(page, page.contains("<th>arrivestatid</th><td>" + review + "</td>") && page.contains("<th>typelist</th><td><table border=\"1\"><tr><td>" + type + "</td>"));
		page = post("/system/workflow/getStatusInfoAction.do", "objectid", "3", "statid", review);
		assertTrue(page, page.contains("<th>statid</th><td>" + review + "</td></tr><tr><th>statname</th><td>评审</td>"));

		page = post("/system/workflow/getWorkFlowTreeAction.do", "sdo", "3");
		assertTrue(page, page.contains("项目"));
		page = post("/system/workflow/getDomainAction.do", "objectid", "3");
		assertTrue(page, page.contains("提交") && page.contains("评审"));
	}

	/** An object's status list and type list show what was added to it, a type with its default status's name. */
	public void testStatusAndTypeLists() throws Exception {
		login();
		String n = "单" + System.currentTimeMillis() % 100000;
		post("/system/workflow/addStatusAction.do", "name", n + "草签", "description", "d", "statid", "-1", "objectid", "11",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String stat = queryOne("select max(statid) from workprocess_stat where objectid=11 and statname=?", n + "草签");
		post("/system/workflow/addTypeAction.do", "name", n + "类", "description", "d", "defaultstatid", stat, "classid", "0", "objectid", "11");
		String type = queryOne("select max(classid) from workprocess where objectid=11 and classname=?", n + "类");
		try {
			String page = post("/system/workflow/getStatusListAction.do", "objectid", "11");
			assertTrue(page, page.contains("<th>statid</th><td>" + stat + "</td></tr><tr><th>statname</th><td>" + n + "草签</td>"));
			page = post("/system/workflow/getTypeListAction.do", "objectid", "11");
			assertTrue(page, page.contains("<th>classid</th><td>" + type + "</td></tr><tr><th>classname</th><td>" + n + "类</td></tr><tr><th>defaultstatid</th><td>" + stat + "</td>")
					&& page.contains("<th>statusName</th><td>" + n + "草签</td>"));
		} finally {
			exec("delete from workprocess where classid=?", type);
			exec("delete from workprocess_stat where objectid=11 and statid=?", stat);
		}
	}

	/** A change type that a change holds as its reason cannot be deleted. */
	public void testTypeInUseIsKept() throws Exception {
		login();
		post("/system/workflow/addTypeAction.do", "name", "在用原因", "description", "d", "defaultstatid", "0", "classid", "0", "objectid", "11");
		String type = queryOne("select max(classid) from workprocess where objectid=11 and classname='在用原因'");
		long change = 600000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_change(changeid,changename,projectid,delflag,changereason) values(?,'原因变更',1,0,?)", change, type);
		try {
			String page = post("/system/workflow/deleteTypeAction.do", "objectid", "11", "classids", type);
			assertTrue(page, page.contains("此状态正在使用中"));
		} finally {
			exec("delete from pj_change where changeid=?", change);
			exec("delete from workprocess where classid=?", type);
		}
	}

	/** The contract type's page offers its start statuses to default to: its default 未签, not 已签. */
	public void testContractTypeOffersItsDefaultStatus() throws Exception {
		login();
		String page = post("/system/workflow/getTypeInfoAction.do", "classid", "901", "objectid", "9");
		assertTrue(page, page.contains("<td>未签</td>") && !page.contains("<td>已签</td>"));
	}

	/**
	 * A change status renamed on the status screen stays the status that a process type switches changes to,
	 * also beside a status whose name differs from it only in letter case.
	 */
	public void testRenamedStatusStaysTheProcessTypesTarget() throws Exception {
		login();
		post("/system/workflow/addStatusAction.do", "name", "assessing", "description", "d", "statid", "-1", "objectid", "11",
				"firperson", "0", "lastperson", "0", "startwfperson", "0");
		post("/system/workflow/addStatusAction.do", "name", "待评估", "description", "d", "statid", "-1", "objectid", "11",
				"firperson", "0", "lastperson", "0", "startwfperson", "0");
		String stat = queryOne("select max(statid) from workprocess_stat where objectid=11 and statname='待评估'");
		post("/system/flow/insertFlowTypeAction.do", "name", "变更评估", "description", "d", "relatedobject", "11", "key", "0001",
				"typeNameID", "", "typeValue", stat);
		String type = queryOne("select max(type) from cfg_processtype where name='变更评估'");
		post("/system/flow/addAction.do", "processname", "变更评估", "description", "d", "type", type, "departementid", "1",
				"fixworkflow", "1", "approvaltype", "0");
		String template = queryOne("select max(processtemplateid) from cfg_process where processname='变更评估'");
		post("/system/workflow/addStatusAction.do", "name", "Assessing", "description", "d", "statid", stat, "objectid", "11",
				"firperson", "0", "lastperson", "0", "startwfperson", "0");
		long change = 700000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'评估变更',1,0)", change);
		post("/system/workflow/execProcessAction.do", "objectID", "" + change, "typeID", "1", "processID", template, "procType", type);
		assertEquals(stat, queryOne("select changestatus from pj_change where changeid=?", change));
	}

	/** A project status (object 1) is added; a second one of the same name is refused. */
	public void testProjectStatusAddedAndItsNameNotRepeated() throws Exception {
		login();
		String n = "项" + System.currentTimeMillis() % 100000;
		String[] status = { "name", n, "description", "d", "statid", "-1", "objectid", "1", "firperson", "2", "lastperson", "0", "startwfperson", "0" };
		try {
			assertTrue(post("/system/workflow/addStatusAction.do", status).contains("成功保存"));
			String page = post("/system/workflow/addStatusAction.do", status);
			assertTrue(page, page.contains("状态名称不能重复"));
			assertEquals("1", queryOne("select count(*) from workprocess_stat where objectid=1 and statname=? and delflag=0", n));
		} finally {
			exec("delete from workprocess_stat where objectid=1 and statname=?", n);
		}
	}

	/** A portfolio status (object 0) takes a free 未定义 permission point; deleted, it gives the point back under its 未定义 number. */
	public void testPortfolioStatusDeletedFreesItsPermission() throws Exception {
		login();
		String n = "组" + System.currentTimeMillis() % 100000;
		try {
			assertTrue(post("/system/workflow/addStatusAction.do", "name", n, "description", "d", "statid", "-1", "objectid", "0",
					"firperson", "2", "lastperson", "0", "startwfperson", "0").contains("成功保存"));
			String comp = queryOne("select componentid from org_functioncomponent where componenttype=3 and componentname=? and delflag=0", n);
			post("/system/workflow/deleteStatusAction.do", "statids", queryOne("select max(statid) from workprocess_stat where objectid=0 and statname=?", n), "objectid", "0");
			assertEquals("未定义" + (Integer.parseInt(comp) - 30800), queryOne("select componentname from org_functioncomponent where componentid=?", comp));
		} finally {
			exec("delete from workprocess_stat where objectid=0 and statname=?", n);
		}
	}
}
