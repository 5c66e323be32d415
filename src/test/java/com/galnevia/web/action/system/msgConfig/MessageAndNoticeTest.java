package com.galnevia.web.action.system.msgConfig;

import com.galnevia.WebTestCase;

/**
 * Message rules and notices: the workflow message rule configured with its notified roles and read back;
 * notices written (a topic is required), listed, published to the users and deleted.
 */
public class MessageAndNoticeTest extends WebTestCase {

	public void testMessageRule() throws Exception {
		login();
		String list = post("/system/msgConfig/getMsgConfigListAction.do");
		assertTrue(list.contains("流程到达时通知处理人"));
		assertTrue("the message kinds SystemMsgManager sends are offered", list.contains("新的风险添加"));
		post("/system/msgConfig/addMsgConfigAction.do", "title", "66", "msgScheduleID", "0", "content", "流程已到达", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0",
				"notifyRole0", "1", "notifyRole0", "2");
		String id = queryOne("select max(msgscheduleid) from cfg_msgschedule where title=66");
		assertEquals("1", queryOne("select isuse from cfg_msgschedule where msgscheduleid=?", id));
		assertEquals("2", queryOne("select count(*) from cfg_msgnotifyrole where title=66 and notifyrole=0"));
		String page = post("/system/msgConfig/getMsgConfigAction.do", "title", "66");
		assertTrue(page, page.contains("流程已到达"));
	}

	/** The lead times the rule screen offers (timeList) are the 预警提前时间 entered on the dictionary screen (id 122). */
	public void testLeadTimesAreFilledOnTheDictionaryScreen() throws Exception {
		login();
		post("/system/paramanager/updateParaAction.do", "ID", "122", "paraID", "-1000", "paraName", "提前三天", "paraValue", "3");
		try {
			String page = post("/system/msgConfig/getMsgConfigAction.do", "title", "66");
			page = page.substring(page.indexOf("id=\"timeList\""));
			assertTrue(page, page.substring(0, page.indexOf("</td></tr>\n")).contains("<th>name</th><td>提前三天</td></tr><tr><th>paratypename</th><td>MSG_TIME_DAYS</td></tr><tr><th>value</th><td>3</td>"));
		} finally {
			exec("delete from cfg_dictionarypara where paratypename='MSG_TIME_DAYS'");
			reloadParameters();
		}
	}

	/** Without the cost and contract modules (no licence) the rule list leaves out the 成本 and 合同 groups. */
	public void testCostAndContractKindsNeedTheirModules() throws Exception {
		login();
		String list = post("/system/msgConfig/getMsgConfigListAction.do");
		assertTrue(list.contains("新的风险添加"));
		assertFalse("cost kinds are hidden", list.contains("成本预算偏差度提醒"));
		assertFalse("contract kinds are hidden", list.contains("收付款提醒"));
	}

	/** The kinds the code sends under bare numbers are rules too; switched on, a defect handed on (202) gets an alert with its kind's title. */
	public void testKindsSentByNumberAreRules() throws Exception {
		login();
		String list = post("/system/msgConfig/getMsgConfigListAction.do");
		for (String kind : new String[] { "阶段里程碑逾期提醒", "阶段里程碑实际日期通知", "报工拒绝提醒", "分配命名权限提醒", "缺陷分配提醒", "维护分配提醒" })
			assertTrue(kind, list.contains(kind));
		String bug = queryOne("select greatest(nvl(max(bugid),0)+1,800000) from dmd_bug");
		exec("insert into dmd_bug(bugid,projectid,bugcode,name,bugtype,status,assignuserid,modifyperson,modifydate,delflag) values(?,0,'B0','转派',1,1,1,1,sysdate,0)", bug);
		try {
			post("/system/msgConfig/addMsgConfigAction.do", "title", "202", "msgScheduleID", "0", "content", "请处理缺陷", "isUse", "1",
					"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
			post("/wbs/bug/changeAssignuserAction.do", "bugid", bug, "assignuser", "3", "remark", "请处理", "objtype", "90");
			assertEquals("缺陷分配提醒,请处理缺陷", queryOne("select concat(title,',',remark) from pj_alert where trigertype=202 and relatedid=?", bug));
		} finally {
			exec("delete from cfg_msgschedule where title='202'");
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=202 and relatedid=?)", bug);
			exec("delete from pj_alert where trigertype=202 and relatedid=?", bug);
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", bug);
			exec("delete from dmd_bug where bugid=?", bug);
		}
	}

	public void testNotices() throws Exception {
		login();
		String t = "notice" + System.currentTimeMillis() % 100000;
		String a = "/system/notice/noticeAction.do";
		assertTrue(post(a, "method", "doAddOrUpdate", "topic", t, "content", "office closed\r\nopen Monday", "pubDateStr", "2026-12-20").contains("'success':true"));
		post(a, "method", "doAddOrUpdate", "topic", t + "b", "content", "audit week");
		assertTrue(post(a, "method", "doAddOrUpdate", "topic", "", "content", "x").contains("必须输入一个主题"));
		String first = queryOne("select id from msg_notice where topic=?", t);
		String second = queryOne("select id from msg_notice where topic=?", t + "b");
		assertEquals("the writer is stored as the notice's modifier", "1", queryOne("select modifyuserid from msg_notice where id=?", first));
		String list = post(a, "method", "getNoticeList", "start", "0", "limit", "100");
		assertTrue(list, list.contains(t) && list.contains("content:'office closed\\r\\nopen Monday'"));

		post(a, "method", "doUpdatePublishState", "idsLen", "1", "ids[]", first, "state", "1");
		assertEquals("1", queryOne("select state from msg_notice where id=?", first));
		assertEquals("0", queryOne("select readflag from msg_notice_user where noticeid=? and userid=1", first));
		String page = post(a, "method", "doAddOrUpdate", "id", first, "topic", t + "x", "content", "x");
		assertTrue(page, page.contains("公告已经发布，不能修改"));
		post(a, "method", "doDeleteNotices", "idsLen", "1", "ids[]", second);
		assertNull(queryOne("select id from msg_notice where id=?", second));
	}

	/** A notice whose topic holds an apostrophe is listed with it escaped, so the list stays readable. */
	public void testNoticeTopicWithAnApostrophe() throws Exception {
		login();
		String t = "Tom's notice " + System.currentTimeMillis() % 100000;
		String a = "/system/notice/noticeAction.do";
		post(a, "method", "doAddOrUpdate", "topic", t, "content", "x");
		String list = post(a, "method", "getNoticeList", "start", "0", "limit", "100");
		assertTrue(list, list.contains("topic:'" + t.replace("'", "\\'") + "'"));
	}
}
