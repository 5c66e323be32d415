package com.galnevia.web.action.maintenance;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * Project maintenance requests: register (save or submit to the responsible person), edit, list and
 * search, record work on them, delete.
 */
public class MaintenanceActionTest extends MyWorkTestCase {

	public void testRegisterRecordWorkAndDelete() throws Exception {
		secondUser();
		login();
		String name = "服务器升级" + System.currentTimeMillis();
		String saved = register(name + "A", "0");
		String submitted = register(name + "B", "1");
		// saved stays registered; submitted goes to the responsible person with a message
		assertEquals("0", queryOne("select status from pj_maintenance where maintenanceid=?", saved));
		assertEquals("1", queryOne("select status from pj_maintenance where maintenanceid=?", submitted));
		assertEquals("客户甲", queryOne("select customername from pj_maintenancecustomer where maintenanceid=?", submitted));
		String msg = queryOne("select msgid from comm_msgboard where title=?", "请接受维护请求--" + name + "B");
		assertEquals("2", queryOne("select subscribeperson from comm_msgsubscribe where msgid=?", msg));
		assertNull(queryOne("select msgid from comm_msgboard where title=?", "请接受维护请求--" + name + "A"));

		String page = post("/maintenance/getMaintenanceListAction.do", "type", "1", "maintenancename", name, "maintenancecode", "",
				"departmentfrom", "-1", "systemtype", "-1", "responsedepartmentid", "0", "status", "-1", "identifyperson", "",
				"planStartDate", "", "planEndDate", "", "regStartDate", "", "regEndDate", "");
		assertTrue(page, page.contains(name + "A") && page.contains(name + "B"));

		for (String day : new String[] { "2026-12-15", "2026-12-16" }) {
			post("/maintenance/updateMaintimesheetInfoAction.do", "maintenanceid", submitted, "maintimesheetid", "0", "description", "升级" + day,
					"resourceid", "1", "actualstartdate", day, "actualenddate", day, "actualworkload", "4", "remark", "");
		}
		assertEquals("8", queryOne("select sum(actualworkload) from pj_maintimesheet where maintenanceid=?", submitted));
		String sheet = queryOne("select maintimesheetid from pj_maintimesheet where maintenanceid=? and description='升级2026-12-15'", submitted);
		page = get("/maintenance/getMaintenanceInfoAction.do?maintenanceid=" + submitted);
		assertTrue(page, page.contains(name + "B") && page.contains("升级2026-12-16"));
		page = get("/maintenance/getMaintimesheetInfoAction.do?maintenanceid=" + submitted + "&maintimesheetid=" + sheet);
		assertTrue(page, page.contains("升级2026-12-15"));
		// the record edited: the same row takes the new description
		post("/maintenance/updateMaintimesheetInfoAction.do", "maintenanceid", submitted, "maintimesheetid", sheet, "description", "复核",
				"resourceid", "1", "actualstartdate", "2026-12-15", "actualenddate", "2026-12-15", "actualworkload", "4", "remark", "");
		assertEquals("复核", queryOne("select description from pj_maintimesheet where maintimesheetid=?", sheet));
		get("/maintenance/deleteMaintimesheetAction.do?maintimesheetid=" + sheet);
		assertEquals("1", queryOne("select count(*) from pj_maintimesheet where maintenanceid=?", submitted));

		get("/maintenance/insertMsgAction.do?maintenanceid=" + submitted + "&maintenancename=" + submitted);
		assertNotNull(queryOne("select msgid from comm_msgboard where title=?", "请实施维护任务--" + submitted));

		// the saved request edited: the same row takes the new name
		assertEquals(saved, register(saved, name + "C", "0"));
		get("/maintenance/deleteMaintenanceAction.do?maintenanceid=" + saved + "&maintenanceid=" + submitted);
		assertEquals("0", queryOne("select count(*) from pj_maintenance where maintenanceid in (?,?)", saved, submitted));
	}

	/** A request put into implementation twice: its plan is written and the second list of implementers replaces the first. */
	public void testImplementationReplacesItsImplementers() throws Exception {
		secondUser();
		login();
		String id = register("实施" + System.currentTimeMillis(), "1");
		try {
			for (String[] who : new String[][] { { "系统管理员,张三", "1,2" }, { "张三", "2" } }) {
				post("/maintenance/updateMaintenanceInfoAction.do", "maintenanceid", id, "status", "实施", "confirmdesc", "确认实施", "planStartDate", "2027-01-04",
						"planEndDate", "2027-01-08", "planworkload", "16", "identifypersonName", who[0], "identifyperson", who[1], "validatedesc", "", "type", "1");
			}
			assertEquals("2/确认实施/16", queryOne("select concat(status,'/',confirmdesc,'/',planworkload) from pj_maintenance where maintenanceid=?", id));
			assertEquals("2:张三", queryOne("select group_concat(resourceid||':'||resourcename) from pj_maintenanceassignment where maintenanceid=?", id));
		} finally {
			get("/maintenance/deleteMaintenanceAction.do?maintenanceid=" + id);
		}
	}

	/** A request registered today is found by the registration dates from today to today: the end day counts in full. */
	public void testRegisteredTodayFoundUpToToday() throws Exception {
		secondUser();
		login();
		String name = "登记日" + System.currentTimeMillis();
		String id = register(name, "0");
		String day = queryOne("select to_char(regdate,'yyyy-mm-dd') from pj_maintenance where maintenanceid=?", id);
		try {
			String page = post("/maintenance/getMaintenanceListAction.do", "type", "1", "maintenancename", name, "maintenancecode", "",
					"departmentfrom", "-1", "systemtype", "-1", "responsedepartmentid", "0", "status", "-1", "identifyperson", "",
					"planStartDate", "", "planEndDate", "", "regStartDate", day, "regEndDate", day);
			assertTrue(page, page.contains(name));
		} finally {
			get("/maintenance/deleteMaintenanceAction.do?maintenanceid=" + id);
		}
	}

	/** A request's delivery demand and remark of some 2,600 characters each (59 numbered items) are kept whole and shown. */
	public void testLongDeliveryDemandAndRemarkAreKept() throws Exception {
		login();
		String name = "长文本" + System.currentTimeMillis();
		StringBuilder demand = new StringBuilder(), remark = new StringBuilder();
		for (int i = 1; i < 60; i++) {
			demand.append(i).append("、第").append(i).append("号节点：数据库主从切换后需在两小时内完成全部业务系统的连通性验证并提交验证报告；\n");
			remark.append(i).append("、客户现场第").append(i).append("台服务器的操作系统补丁与中间件版本需同步升级，升级前做好全量备份。\n");
		}
		String page = post("/maintenance/updateMaintenanceInfoAction.do", "maintenanceid", "0", "maintenancename", name, "maintenancecode", "WH-2",
				"departmentfrom", "1", "projectid", "0", "systemtype", "1", "status", "登记", "remark", remark.toString(), "deliverydemand", demand.toString(),
				"deliverydate", "2026-12-31", "responsedepartmentid", "1", "responsor", "1", "customername", "客户乙", "custaddress", "",
				"contactname", "", "contactphone", "", "contactemail", "", "planStartDate", "", "planEndDate", "", "planworkload", "",
				"identifypersonName", "", "identifyperson", "", "type", "0");
		String id = queryOne("select maintenanceid from pj_maintenance where maintenancename=?", name);
		assertNotNull(page, id);
		try {
			assertEquals(demand.toString(), queryOne("select deliverydemand from pj_maintenance where maintenanceid=?", id));
			assertEquals(remark.toString(), queryOne("select remark from pj_maintenance where maintenanceid=?", id));
			page = get("/maintenance/getMaintenanceInfoAction.do?maintenanceid=" + id);
			assertTrue(page, page.contains("59、第59号节点") && page.contains("59、客户现场第59台服务器"));
		} finally {
			get("/maintenance/deleteMaintenanceAction.do?maintenanceid=" + id);
		}
	}

	private String register(String name, String type) throws Exception {
		return register("0", name, type);
	}

	private String register(String maintenanceid, String name, String type) throws Exception {
		String page = post("/maintenance/updateMaintenanceInfoAction.do", "maintenanceid", maintenanceid, "maintenancename", name, "maintenancecode", "WH-1",
				"departmentfrom", "1", "projectid", "0", "systemtype", "1", "status", "登记", "remark", "", "deliverydemand", "当周完成",
				"deliverydate", "2026-12-31", "responsedepartmentid", "1", "responsor", "2", "customername", "客户甲", "custaddress", "",
				"contactname", "", "contactphone", "", "contactemail", "", "planStartDate", "", "planEndDate", "", "planworkload", "",
				"identifypersonName", "", "identifyperson", "", "type", type);
		String id = queryOne("select maintenanceid from pj_maintenance where maintenancename=?", name);
		assertNotNull(page, id);
		return id;
	}

	/** The responsible person finds the request's message among his system messages. */
	public void testResponsiblePersonIsToldOfTheRequest() throws Exception {
		secondUser();
		login();
		String name = "消息" + System.currentTimeMillis();
		register(name, "1");
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "zhang", "password", "admin").trim());
		String list = get("/mywork/myMessage/getMyMessageListAction.do?scope=0&trigerType=0&fromType=0&start=0&limit=200");
		assertTrue(list, list.contains("请接受维护请求--" + name));
	}
}
