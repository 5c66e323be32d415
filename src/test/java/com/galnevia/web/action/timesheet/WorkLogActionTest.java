package com.galnevia.web.action.timesheet;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * The daily work log of a project week, with messages and their replies.
 */
public class WorkLogActionTest extends MyWorkTestCase {

	private static final String URL = "/timesheet/workLogAction.do";

	public void testWriteReplyAndDelete() throws Exception {
		login();
		// a project id of its own, so that earlier runs do not show up
		String pj = String.valueOf(System.currentTimeMillis() % 1000000000L);
		String[] week = { "method", "saveWorkLogInfo", "projectID", pj, "userID", "1", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"currentDay", "2026-12-15", "date1", "2026-12-14", "contents1", "需求评审", "date2", "2026-12-15", "contents2", "编码",
				"date3", "2026-12-16", "contents3", "", "date4", "2026-12-17", "contents4", "", "date5", "2026-12-18", "contents5", "",
				"date6", "2026-12-19", "contents6", "", "date7", "2026-12-20", "contents7", "" };
		String page = post(URL, week);
		assertTrue(page, page.contains("需求评审") && page.contains("周二(12/15)"));
		assertEquals("2", queryOne("select count(*) from worklog where projectid=? and userid=1", pj));
		assertEquals("2", queryOne("select count(*) from worklogmsg where projectid=?", pj));
		// saving the same text again changes nothing and sends no new message
		post(URL, week);
		assertEquals("2", queryOne("select count(*) from worklogmsg where projectid=?", pj));

		String msg = queryOne("select worklogmsgid from worklogmsg where projectid=? and notecontents='编码'", pj);
		page = post(URL, "method", "saveWorkLogReplyInfo", "workLogID", msg, "projectID", pj, "userID", "1", "startDate", "2026-12-14",
				"endDate", "2026-12-20", "textID", "reply" + msg, "reply" + msg, "注意单元测试");
		assertTrue(page, page.contains("successMessage"));
		String reply = queryOne("select worklogreplymsgid from worklogmsgreply where worklogmsgid=? and replycontents='注意单元测试'", msg);
		assertNotNull(reply);

		post(URL, "method", "deleteWorkLogMsgReply", "workLogMsgReplyID", reply, "projectID", pj, "userID", "1", "startDate", "2026-12-14", "endDate", "2026-12-20");
		assertNull(queryOne("select replycontents from worklogmsgreply where worklogreplymsgid=?", reply));
		// another user cannot delete the message
		secondUser();
		assertEquals("success", post("/loginAction.do", "loginName", "zhang", "password", "admin").trim());
		post(URL, "method", "deleteWorkLogMsg", "workLogMsgID", msg, "projectID", pj, "userID", "1", "startDate", "2026-12-14", "endDate", "2026-12-20");
		assertEquals("2", queryOne("select count(*) from worklogmsg where projectid=?", pj));
		login();
		post(URL, "method", "deleteWorkLogMsg", "workLogMsgID", msg, "projectID", pj, "userID", "1", "startDate", "2026-12-14", "endDate", "2026-12-20");
		assertEquals("1", queryOne("select count(*) from worklogmsg where projectid=?", pj));
		// the day's log no longer holds the deleted message
		assertNull(queryOne("select notecontents from worklog where projectid=? and notedate=date'2026-12-15'", pj));

		page = post(URL, "method", "removeAll");
		assertTrue(page, page.contains("没有这个动作标志[removeAll]"));
	}

	/** A day's log longer than 2000 characters is saved whole, with its message. */
	public void testLongDayLogIsKept() throws Exception {
		login();
		String pj = String.valueOf(System.currentTimeMillis() % 1000000000L);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 50; i++)
			text.append("完成订单模块接口联调，修复分页查询与导出报表中的三处缺陷，并与测试组确认回归用例范围。");
		post(URL, "method", "saveWorkLogInfo", "projectID", pj, "userID", "1", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"currentDay", "2026-12-15", "date1", "2026-12-14", "contents1", text.toString(), "date2", "2026-12-15", "contents2", "",
				"date3", "2026-12-16", "contents3", "", "date4", "2026-12-17", "contents4", "", "date5", "2026-12-18", "contents5", "",
				"date6", "2026-12-19", "contents6", "", "date7", "2026-12-20", "contents7", "");
		assertEquals(text.toString(), queryOne("select notecontents from worklog where projectid=? and userid=1", pj));
		assertEquals(text.toString(), queryOne("select notecontents from worklogmsg where projectid=?", pj));
	}

	/** The messages of a week that starts on Sunday (start day of the week 0) are listed from that Sunday on, as the week's days are entered. */
	public void testMessagesFollowTheStartOfTheWeek() throws Exception {
		login();
		String pj = String.valueOf(System.currentTimeMillis() % 1000000000L);
		try {
			String page = post(URL, "method", "saveWorkLogInfo", "projectID", pj, "userID", "1", "startDate", "2026-12-13", "endDate", "2026-12-19",
					"currentDay", "2026-12-13", "date1", "2026-12-13", "contents1", "周日", "date2", "2026-12-14", "contents2", "周一", "date3", "2026-12-15",
					"contents3", "", "date4", "2026-12-16", "contents4", "", "date5", "2026-12-17", "contents5", "", "date6", "2026-12-18", "contents6", "",
					"date7", "2026-12-19", "contents7", "");
			assertTrue(page, page.contains("周日(12/13)") && page.indexOf("周日(12/13)") < page.indexOf("周一(12/14)"));
		} finally {
			exec("delete from worklogmsg where projectid=?", pj);
			exec("delete from worklog where projectid=?", pj);
		}
	}
}
