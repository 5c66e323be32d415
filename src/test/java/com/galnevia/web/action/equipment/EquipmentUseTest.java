package com.galnevia.web.action.equipment;

import java.net.URLEncoder;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 项目预订设备、审批与取消；审批只及于开始日期不早于今天的预订。
 */
public class EquipmentUseTest extends FinanceTestCase {

	private static String ids(Object... ids) throws Exception {
		StringBuilder sb = new StringBuilder("<UploadTask><Tasks>");
		for (Object id : ids) sb.append("<Task id=\"").append(id).append("\"/>");
		return URLEncoder.encode(sb.append("</Tasks></UploadTask>").toString(), "GBK");
	}

	public void testBookApproveAndCancel() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("预订设备池");
		long e1 = EquipmentRegisterTest.addEquipment(g, "摄像机", "EQ-U" + g + "1");
		long e2 = EquipmentRegisterTest.addEquipment(g, "录音笔", "EQ-U" + g + "2");
		long p = addProject("用设备的项目");
		get("/equipment/insertEquipUseAction.do?startdate=2099-03-01&finishdate=2099-03-10&projectID=" + p + "&idxml=" + ids(e1, e2));
		get("/equipment/insertEquipUseAction.do?startdate=2020-03-01&finishdate=2020-03-10&projectID=" + p + "&idxml=" + ids(e1));
		assertEquals("3", queryOne("select count(*) from eq_pjinfo where projectid=? and delflag=0", p));
		String future = queryOne("select eqreqid from eq_pjinfo where equipmentid=? and startdate > sysdate", e1);
		String past = queryOne("select eqreqid from eq_pjinfo where equipmentid=? and startdate < sysdate", e1);

		get("/equipment/insertApprovelEquipUseAction.do?startdate=2099-03-01&finishdate=2099-03-10&type=1&idxml=" + ids(future, past));
		assertEquals("2", queryOne("select stat from eq_pjinfo where eqreqid=?", future));
		assertEquals("0", queryOne("select stat from eq_pjinfo where eqreqid=?", past));

		String page = get("/equipment/equipmentUseViewAction.do?viewType=0&projectID=" + p);
		assertTrue(page, page.contains("id=\"equipmentList\"") && page.contains("摄像机") && page.contains("录音笔"));
		page = get("/equipment/equipUseAction.do?startdate=2099-03-01&finishdate=2099-03-31&type=0&equipmentID=" + e1);
		assertTrue(page, page.contains("id=\"xmlStr\""));

		get("/equipment/updateEquipDateAction.do?startdate=2099-04-01&finishdate=2099-04-05&description=move&type=0&projectID=" + p
				+ "&eqreqid=" + future);
		assertEquals("2099-04-05", queryOne("select to_char(finishdate,'yyyy-mm-dd') from eq_pjinfo where eqreqid=?", future));
		assertEquals("move", queryOne("select remark from eq_pjremark where projectid=? and equipmentid=?", p, future));

		get("/equipment/delEquipmentUseAction.do?currentPage=1&pageUrl=x&budgetType=0&projectID=" + p + "&eqreqID=" + past);
		assertNull(queryOne("select eqreqid from eq_pjinfo where eqreqid=? and delflag=0", past));

		// a booking starting today can still be approved
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		get("/equipment/insertEquipUseAction.do?startdate=" + today + "&finishdate=" + today + "&projectID=" + p + "&idxml=" + ids(e2));
		String now = queryOne("select eqreqid from eq_pjinfo where equipmentid=? and startdate < sysdate", e2);
		get("/equipment/insertApprovelEquipUseAction.do?type=1&idxml=" + ids(now));
		assertEquals("2", queryOne("select stat from eq_pjinfo where eqreqid=?", now));
	}

	/** 项目优先的审批甘特图：每个项目一个顶层编码，项目行带项目 ID。 */
	public void testApprovalTreeByProject() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("审批设备池");
		long e = EquipmentRegisterTest.addEquipment(g, "审批摄像机", "EQ-A" + g);
		long p1 = addProject("审批项目A"), p2 = addProject("审批项目B");
		try {
			get("/equipment/insertEquipUseAction.do?startdate=2099-06-01&finishdate=2099-06-05&projectID=" + p1 + "&idxml=" + ids(e));
			get("/equipment/insertEquipUseAction.do?startdate=2099-07-01&finishdate=2099-07-05&projectID=" + p2 + "&idxml=" + ids(e));
			String xml = get("/equipment/approvelEquipUseAction.do?typeID=1&viewType=0").replace("&lt;", "<").replace("&gt;", ">");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<Name>审批项目.</Name><WBSCode>(\\d+)</WBSCode><CustomFields><CustomField>"
					+ "<Name>TEXT1</Name><Value>(\\d+)</Value>").matcher(xml);
			assertTrue(xml, m.find());
			String code1 = m.group(1), id1 = m.group(2);
			assertTrue(xml, m.find());
			assertFalse(xml, code1.equals(m.group(1)));
			assertEquals(p1 + "," + p2, id1 + "," + m.group(2));
		} finally {
			exec("delete from eq_pjinfo where equipmentid=?", e);
			exec("delete from eq_equipmentinfo where equipmentid=?", e);
			exec("delete from eq_equipmentgroupinfo where equipmentgroupid=?", g);
			exec("delete from pj_baseinfo where projectid in (?,?)", p1, p2);
		}
	}

	/** 每日提醒任务：已过结束日的分配置为 -1，不再因开始日已到又被置为使用中(5)。 */
	public void testDailyJobEndsAPastAllocation() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("归还设备池");
		long e = EquipmentRegisterTest.addEquipment(g, "归还摄像机", "EQ-D" + g);
		long p = addProject("归还项目");
		try {
			get("/equipment/insertEquipUseAction.do?startdate=2099-08-01&finishdate=2099-08-05&projectID=" + p + "&idxml=" + ids(e));
			String r = queryOne("select eqreqid from eq_pjinfo where equipmentid=?", e);
			get("/equipment/insertApprovelEquipUseAction.do?type=2&idxml=" + ids(r));
			get("/equipment/updateEquipDateAction.do?startdate=2020-01-01&finishdate=2020-01-05&description=&type=0&projectID=" + p + "&eqreqid=" + r);
			assertEquals("-1", runScheduledJob("dayNotifyTrigger", new String[] { "0", "0", "7", "*" },
					"select stat from eq_pjinfo where eqreqid=? and stat<>4", r));
		} finally {
			exec("delete from eq_pjinfo where equipmentid=?", e);
			exec("delete from eq_equipmentinfo where equipmentid=?", e);
			exec("delete from eq_equipmentgroupinfo where equipmentgroupid=?", g);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** 设备池的预订甘特图列出池中设备及其各项目的预订时段；项目的预订设备可按名称查询。 */
	public void testPoolBookingChartAndSearch() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("甘特设备池");
		long e = EquipmentRegisterTest.addEquipment(g, "甘特投影仪", "EQ-G" + g);
		String t = "甘特类型" + g;
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", t, "eqmodelname", "G1", "eqmodelid", "0");
		exec("update eq_equipmentinfo set equipmenttype=(select max(eqtypeid) from eq_typeinfo where eqtypename=?), "
				+ "equipmentmodel=(select max(eqmodelid) from eq_modelinfo) where equipmentid=?", t, e);
		long p = addProject("甘特项目");
		get("/equipment/insertEquipUseAction.do?startdate=2099-05-01&finishdate=2099-05-10&projectID=" + p + "&idxml=" + ids(e));
		String req = queryOne("select eqreqid from eq_pjinfo where projectid=?", p);

		String xml = get("/equipment/searchEquipUseViewAction.do?startdate=2099-05-01&finishdate=2099-05-31&currentPage=1&projectID=" + p
				+ "&equipmentgroupIDs=" + g).replace("&lt;", "<").replace("&gt;", ">");
		assertTrue(xml, xml.contains("<Name>甘特投影仪</Name><WBSCode>1</WBSCode><CustomFields><CustomField><Name>TEXT1</Name><Value>EQ-G" + g + "</Value>"));
		assertTrue(xml, xml.contains("<Name>2099.05.01-2099.05.10</Name><WBSCode>1.1." + req + "</WBSCode><Phase>甘特项目</Phase><Plan><Start>2099-05-01</Start><Finish>2099-05-10</Finish>"));

		String page = get("/equipment/searchEquipmentUseViewAction.do?equipmentname=" + URLEncoder.encode("甘特", "GBK") + "&projectID=" + p);
		assertTrue(page, page.contains("<th>equipmentcode</th><td>EQ-G" + g + "</td>") && page.contains("<th>startdate</th><td>2099-05-01</td>"));
		page = get("/equipment/searchEquipmentUseViewAction.do?equipmentname=" + URLEncoder.encode("无此设备", "GBK") + "&projectID=" + p);
		assertFalse(page, page.contains("EQ-G" + g));
	}
}
