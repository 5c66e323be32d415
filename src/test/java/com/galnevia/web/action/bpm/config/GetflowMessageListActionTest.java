package com.galnevia.web.action.bpm.config;

import com.galnevia.WebTestCase;

/**
 * Job "workflow messages": my messages, unread and read, marking them read and keeping one as pending.
 * The messages are written here as WorkFlowMsgDAO writes them while flows run.
 */
public class GetflowMessageListActionTest extends WebTestCase {

	private static final String C = "/bpm/config";

	private static int message(String title, int type, int... users) throws Exception {
		int msgid = Math.max(7000, Integer.parseInt(queryOne("select NVL(max(msgid),0) from wf_msg"))) + 1;
		exec("insert into wf_msg (msgid,title,mestype,content,publishdate,objflowid,objstepid,usermode) values (?,?,?,?,sysdate,0,0,1)", msgid, title, type, title);
		for (int u : users)
			exec("insert into wf_msg_user (msgid,readflag,subscribeid) values (?,0,?)", msgid, u);
		return msgid;
	}

	public void testReadAndPendingMessages() throws Exception {
		login();
		int m1 = message("待处理消息", 1, 1, 5);
		int m2 = message("完成消息", 2, 1);
		String list = get(C + "/getflowMessageListAction.do?start=0&limit=50&scope=0&fromType=0");
		assertTrue(list, list.contains("msgid:'" + m1 + "',title:'待处理消息',mestype:'1',mestypename:'流程待处理'"));
		assertTrue(list, list.contains("msgid:'" + m2 + "',title:'完成消息',mestype:'2',mestypename:'流程完成'"));
		list = get(C + "/getflowMessageListAction.do?start=0&limit=50&scope=0&fromType=2");
		assertTrue(list, list.contains("msgid:'" + m2 + "'") && !list.contains("msgid:'" + m1 + "'"));

		assertEquals("{'success':true}", post(C + "/updateflowMesAction.do", "msgID[]", "" + m1).trim());
		assertEquals("1", queryOne("select readflag from wf_msg_user where msgid=? and subscribeid=1", m1));
		assertEquals("0", queryOne("select readflag from wf_msg_user where msgid=? and subscribeid=5", m1));
		list = get(C + "/getflowMessageListAction.do?start=0&limit=50&scope=1&fromType=0");
		assertTrue(list, list.contains("msgid:'" + m1 + "'") && list.contains("readflagStr:'已读'") && !list.contains("msgid:'" + m2 + "'"));

		assertEquals("{'success':true}", post(C + "/updateflowMesPendingAction.do", "msgID", "" + m1).trim());
		assertEquals("0", queryOne("select usermode from wf_msg where msgid=?", m1));
		assertEquals("0", queryOne("select count(*) from wf_msg_user where msgid=? and subscribeid=5", m1));
	}

	/** Deleting a message from my list leaves it in the list of the others it was sent to. */
	public void testDeletedSharedMessageStaysForOthers() throws Exception {
		login();
		int m = message("共享消息", 1, 1, 5);
		assertEquals("{'success':true}", post(C + "/deleteflowMesAction.do", "msgID[]", "" + m).trim());
		assertEquals("0", queryOne("select count(*) from wf_msg_user where msgid=? and subscribeid=1", m));
		assertEquals("1", queryOne("select count(*) from wf_msg where msgid=?", m));
	}

	/** Urging the handlers of a pending message sends them a reminder, written from the flow's reminder template. */
	public void testUrgeSendsAReminder() throws Exception {
		login();
		int flowid = Math.max(70000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from cfg_wf_info"))) + 1;
		exec("insert into cfg_wf_info (entityid,flowid,flowcode,flowname,flowver,status,delflag) values (1,?,?,'催办流程','1.0',1,0)", flowid, "CB" + flowid);
		post(C + "/updateflowmesconfigAction.do", "flowcode", "CB" + flowid, "description1", "", "description2", "", "description3", "",
				"description4", "请办理{{流程}}", "sendtype1", "1", "sendtype2", "1", "sendtype3", "1", "sendtype4", "1");
		addProject(flowid, "催办项目", "CB" + flowid);
		int m = message("待办", 1, 1);
		exec("update wf_msg set flowid=?,objectid=?,objecttype=1,objflowid=?,objstepid=1,stepid=1,flowname='催办流程',stepname='审核',dealperson='1',stepstartdate=sysdate,limittime=2,limittype=1 where msgid=?",
				flowid, flowid, flowid, m);
		String r = post(C + "/messageinformAction.do", "flowInsId", "" + flowid, "objstepid", "1", "msgid", "" + m, "type", "1");
		assertEquals(r, "{success:'true'}", r.trim());
		assertEquals("请办理催办流程,1", queryOne("select concat(content,',',limittype) from wf_msg where objflowid=? and mestype=4", flowid));
	}

	/** The pending message page shows how far a step that started at 12:30 yesterday is past its limit of 0 hours. */
	public void testMessageShowsTheHoursPastTheStepLimit() throws Exception {
		login();
		int m = message("超期消息", 1, 1);
		try {
			java.util.Calendar start = java.util.Calendar.getInstance();
			start.add(java.util.Calendar.DATE, -1);
			start.set(java.util.Calendar.HOUR_OF_DAY, 12);
			start.set(java.util.Calendar.MINUTE, 30);
			start.set(java.util.Calendar.SECOND, 0);
			exec("update wf_msg set stepstartdate=?,limittype=1,limittime=0,flowid=1,objectid=1,objecttype=1,stepid=1 where msgid=?", new java.sql.Timestamp(start.getTimeInMillis()), m);
			long before = (System.currentTimeMillis() - start.getTimeInMillis()) / 3600000;
			String page = get(C + "/getMessageinfoAction.do?type=1&msgid=" + m + "&objflowid=0&objstepid=0");
			long after = (System.currentTimeMillis() - start.getTimeInMillis()) / 3600000;
			assertTrue(page, page.contains("limittimeover</th><td>" + before + "小时") || page.contains("limittimeover</th><td>" + after + "小时"));
		} finally {
			exec("delete from wf_msg_user where msgid=?", m);
			exec("delete from wf_msg where msgid=?", m);
		}
	}
}
