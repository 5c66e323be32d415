package com.galnevia.web.action.wbs.accident;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The accident log of a project: recording, correcting, listing and deleting accidents.
 */
public class AccidentActionTest extends RecordTestSupport {

	private String save(String id, String title, String status) throws Exception {
		return post("/wbs/accident/addAccidentInfoAction.do", "projectID", projectid, "accidentID", id, "title", title,
				"accidentEffect", "停机两小时", "accidentPheno", "数据库无响应", "dealResult", "已恢复", "reason", "磁盘满",
				"reportDate", "2026-12-10", "reportPersonID", "1", "solution", "扩容", "status", status, "titerank", "1");
	}

	public void testRecordCorrectListAndDeleteAccidents() throws Exception {
		assertTrue(save("0", "数据库宕机", "1").contains("成功保存"));
		save("0", "网络中断", "1");
		assertEquals(2, count("select count(*) from pj_accident where projectid=?", projectid));
		String first = queryOne("select accidentid from pj_accident where projectid=? and title='数据库宕机'", projectid);

		save(first, "数据库宕机(已复盘)", "2");
		assertEquals("2", queryOne("select status from pj_accident where accidentid=?", first));
		String page = post("/wbs/accident/getAccidentInfoAction.do", "projectID", projectid, "accidentID", first);
		assertTrue(page, page.contains("数据库宕机(已复盘)") && page.contains("扩容"));

		page = post("/wbs/accident/getAccidentListAction.do", "projectID", projectid);
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("网络中断"));

		page = post("/wbs/accident/deleteAccidentInfoAction.do", "projectID", projectid, "accidentID", first);
		assertTrue(page, page.contains("成功删除1条记录"));
		assertEquals(1, count("select count(*) from pj_accident where projectid=?", projectid));
	}

	public void testDeletingAnAccidentKeepsAProblemNoticeOfTheSameId() throws Exception {
		save("0", "磁盘告警", "1");
		String id = queryOne("select accidentid from pj_accident where projectid=?", projectid);
		exec("insert into comm_msgboard(msgid,title,trigertype,relatedid,projectid) values(9266001,'问题通知',12,?,?),(9266002,'事故通知',17,?,?)",
				id, projectid, id, projectid);
		post("/wbs/accident/deleteAccidentInfoAction.do", "projectID", projectid, "accidentID", id);
		assertEquals("9266001", queryOne("select sum(msgid) from comm_msgboard where msgid in (9266001,9266002)"));
	}

	/** Each change of an accident's status leaves an alert of the new status (58), also after the accident was reopened. */
	public void testEveryStatusChangeIsAlerted() throws Exception {
		post("/system/msgConfig/addMsgConfigAction.do", "title", "58", "msgScheduleID", "0", "content", "{{事故}}", "isUse", "1", "timeTriger", "1",
				"notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0", "notifyRole1", "2");
		post("/system/msgConfig/addMsgConfigAction.do", "title", "17", "msgScheduleID", "0", "content", "{{事故}}", "isUse", "1", "timeTriger", "1",
				"notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0", "notifyRole1", "2");
		String state = "select max(v.variablevalue) from pj_alert a join pj_msgvariable v on v.alertid=a.alertid where a.trigertype=58"
				+ " and a.modulename='事故' and a.relatedid=? and v.variablename='事故状态'";
		try {
			save("0", "电源故障", "0");
			String id = queryOne("select accidentid from pj_accident where projectid=?", projectid);
			// the new open accident of level 1 is alerted as such (17)
			assertEquals(1, count("select count(*) from pj_alert where trigertype=17 and relatedid=?", id));
			save(id, "电源故障", "1");
			save(id, "电源故障", "0");
			assertEquals("开启", queryOne(state, id));
			save(id, "电源故障", "1");
			assertEquals("关闭", queryOne(state, id));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype in (17,58))");
			exec("delete from pj_alert where trigertype in (17,58)");
			exec("delete from cfg_msgnotifyrole where title in ('17','58')");
			exec("delete from cfg_msgschedule where title in ('17','58')");
		}
	}
}
