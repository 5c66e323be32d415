package com.galnevia.web.action.system;

import com.galnevia.WebTestCase;

/**
 * Project types and statuses: a type, two statuses with their function rights, deleting one, and the
 * refusal to delete the default status (ifdefault 0). A daily-operation type (type 4) lies in its own tree.
 */
public class ProjectStatusActionTest extends WebTestCase {

	public void testTypeAndStatuses() throws Exception {
		login();
		String page = post("/system/projectTypeAction.do", "type", "1", "paraID", "0", "paraName", "研发类", "description", "d");
		assertTrue(page, page.contains("initProjectTypeAction.do"));
		String typeId = queryOne("select max(paraid) from cfg_dictionarypara where paraname='研发类' and paratypename='PJ_PJ_PROJECTSTATUS'");
		assertNotNull(typeId);
		post("/system/projectStatusAction.do", "type", "1", "projectSetID", typeId, "projectStatusID", "0", "statusName", "立项",
				"ifDefault", "0", "isVisible", "1", "read", "1", "write", "1", "read", "2");
		post("/system/projectStatusAction.do", "type", "1", "projectSetID", typeId, "projectStatusID", "0", "statusName", "执行",
				"ifDefault", "1", "isVisible", "1");
		String first = queryOne("select projectstatusid from cfg_projectstatus where projectsetid=? and statusname='立项'", typeId);
		String second = queryOne("select projectstatusid from cfg_projectstatus where projectsetid=? and statusname='执行'", typeId);
		assertEquals("2", queryOne("select count(*) from cfg_statusfunction where projectstatusid=?", first));
		page = post("/system/projectStatusTreeAction.do", "type", "1");
		assertTrue(page, page.contains("立项"));

		page = post("/system/delStatusAction.do", "type", "1", "id", first, "delType", "status");
		assertTrue(page, page.contains("该状态为默认状态,不能删除"));
		post("/system/delStatusAction.do", "type", "1", "id", second, "delType", "status");
		assertNull(queryOne("select statusname from cfg_projectstatus where projectstatusid=?", second));
		assertNotNull(queryOne("select statusname from cfg_projectstatus where projectstatusid=?", first));
	}

	public void testDailyOperationTypeListedUnderItsOwnTree() throws Exception {
		login();
		post("/system/projectTypeAction.do", "type", "4", "paraID", "0", "paraName", "运维类", "description", "d");
		assertEquals("PJ_OPT_PROJECTSTATUS", queryOne("select paratypename from cfg_dictionarypara where paraname='运维类' and delflag=0"));
		assertTrue(post("/system/projectStatusTreeAction.do", "type", "4").contains("运维类"));
		assertFalse(post("/system/projectStatusTreeAction.do", "type", "1").contains("运维类"));
		// saving a status renames its right slots: the first holds the status, the second stays "未定义2"
		String typeId = queryOne("select max(paraid) from cfg_dictionarypara where paraname='运维类'");
		post("/system/projectStatusAction.do", "type", "4", "projectSetID", typeId, "projectStatusID", "0", "statusName", "运行",
				"ifDefault", "1", "isVisible", "1");
		assertEquals("运行", queryOne("select componentname from org_functioncomponent where componentid=101501"));
		assertEquals("未定义2", queryOne("select componentname from org_functioncomponent where componentid=101502"));
		// deleting a status moves the next one into its slot, as for the other types
		post("/system/projectStatusAction.do", "type", "4", "projectSetID", typeId, "projectStatusID", "0", "statusName", "停运",
				"ifDefault", "1", "isVisible", "1");
		post("/system/projectStatusAction.do", "type", "4", "projectSetID", typeId, "projectStatusID", "0", "statusName", "检修",
				"ifDefault", "1", "isVisible", "1");
		String stop = queryOne("select projectstatusid from cfg_projectstatus where projectsetid=? and statusname='停运'", typeId);
		post("/system/delStatusAction.do", "type", "4", "id", stop, "delType", "status");
		assertEquals("检修", queryOne("select componentname from org_functioncomponent where componentid=101502"));
		assertEquals("未定义3", queryOne("select componentname from org_functioncomponent where componentid=101503"));
	}

	/** A shipped status opens with its name and its modifier, as one saved through the screen does; 未开始 is its set's default and is not deleted. */
	public void testShippedStatusOpens() throws Exception {
		login();
		String page = get("/system/projectStatus/initProjectStatusAction.do?type=1&projectStatusID=1");
		assertTrue(page, page.contains("未开始") && page.contains("系统管理员"));
		assertTrue(page, page.contains("<th>ifDefault</th><td>0</td>"));
		page = post("/system/delStatusAction.do", "type", "1", "id", "1", "delType", "status");
		assertTrue(page, page.contains("该状态为默认状态,不能删除"));
	}

	/** The shipped statuses stand in the status tree under their set 一般项目 (PJ_PJ_PROJECTSTATUS 850106). */
	public void testShippedStatusesAreInTheTree() throws Exception {
		login();
		String page = post("/system/projectStatusTreeAction.do", "type", "1");
		assertTrue(page, page.contains("nodeid=\"para_850106\"") && page.contains("nodeid=\"PS_1_850106\"") && page.contains("nodeid=\"PS_3_850106\""));
	}
}
