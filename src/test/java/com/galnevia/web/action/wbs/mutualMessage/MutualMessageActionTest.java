package com.galnevia.web.action.wbs.mutualMessage;

import java.net.ServerSocket;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The project message board: a message to a subscriber is stored, mailed to him with its content, listed, read and deleted.
 */
public class MutualMessageActionTest extends RecordTestSupport {

	/** Catches the mail on 127.0.0.1:2525 (the mail host of the settings) while the message is posted. */
	private String postWithMail(final StringBuilder mail, String... params) throws Exception {
		ServerSocket smtp = catchMail(mail);
		try {
			return post("/wbs/mutualMessage/addMsgAction.do", params);
		} finally {
			smtp.close();
		}
	}

	public void testPostMailListReadAndDeleteMessages() throws Exception {
		StringBuilder mail = new StringBuilder();
		String page = postWithMail(mail, "projectID", projectid, "title", "周会改到周三", "msgType", "1",
				"publicContent", "会议室 301", "relateMsgID", "0", "userID", "1");
		assertTrue(page, page.contains("成功保存"));
		assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<admin@example.com>"));
		assertTrue("the mail's content line carries the message's content (GBK)", mail.toString().contains("=C4=DA=C8=DD:=BB=E1=D2=E9=CA=D2 301<br>"));
		post("/wbs/mutualMessage/addMsgAction.do", "projectID", projectid, "title", "版本冻结", "msgType", "1",
				"publicContent", "周五冻结", "relateMsgID", "0", "userID", "1");
		assertEquals(2, count("select count(*) from comm_msgboard where projectid=?", projectid));
		String msg = queryOne("select msgid from comm_msgboard where projectid=? and title='周会改到周三'", projectid);
		assertEquals("0", queryOne("select readflag from comm_msgsubscribe where msgid=? and subscribeperson=1", msg));

		page = post("/wbs/mutualMessage/getMsgListAction.do", "projectID", projectid);
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("版本冻结"));

		page = post("/wbs/mutualMessage/readMsgInfoAction.do", "projectID", projectid, "msgID", msg, "readMsgID", msg, "trigerType", "0");
		assertTrue(page, page.contains("会议室 301"));
		assertEquals("1", queryOne("select readflag from comm_msgsubscribe where msgid=? and subscribeperson=1", msg));

		page = post("/wbs/mutualMessage/deleteMsgAction.do", "projectID", projectid, "msgID", msg);
		assertTrue(page, page.contains("成功删除1条记录"));
		assertEquals(1, count("select count(*) from comm_msgboard where projectid=?", projectid));
	}

	/** Stepping from one of today's messages to the next goes through the reader's own messages, as today's list holds them. */
	public void testNextOfTodaysMessagesIsTheReadersOwn() throws Exception {
		exec("insert into org_userinfo(userid,loginname,username,password,delflag,offlineusr,attachdepartmentid,pwdlastdate)"
				+ " select 2,'zhang','张三','YWRtaW4=',0,0,attachdepartmentid,sysdate from org_userinfo u where userid=1 and not exists(select 1 from org_userinfo where userid=2)");
		post("/wbs/mutualMessage/addMsgAction.do", "projectID", projectid, "title", "只给管理员", "msgType", "1",
				"publicContent", "c", "relateMsgID", "0", "userID", "1");
		Thread.sleep(1100);
		post("/wbs/mutualMessage/addMsgAction.do", "projectID", projectid, "title", "给张三", "msgType", "1",
				"publicContent", "c", "relateMsgID", "0", "userID", "2");
		String msg = queryOne("select msgid from comm_msgboard where projectid=? and title='给张三'", projectid);
		assertEquals("login as zhang", "success", post("/loginAction.do", "loginName", "zhang", "password", "admin").trim());
		String page = get("/wbs/mutualMessage/readSelectMsgInfoAction.do?msgID=" + msg + "&readMsgID=" + msg + "&trigerType=2&type=2");
		assertFalse(page, page.contains("只给管理员"));
		assertTrue(page, page.contains("没有后一主题"));
		// zhang's message to the administrator is mailed to the administrator, not to zhang
		StringBuilder mail = new StringBuilder();
		postWithMail(mail, "projectID", projectid, "title", "回管理员", "msgType", "1", "publicContent", "c", "relateMsgID", "0", "userID", "1");
		assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<admin@example.com>"));
	}

	/**
	 * A topic's reply count in the list counts the replies its page shows, and deleting the topic deletes those
	 * replies: a system message generated from an alert (MsgBoardGenerator keeps the alert id in relatemsgid) whose
	 * alert id equals the topic's id is no reply.
	 */
	public void testReplyCountOfATopicIsItsReplies() throws Exception {
		post("/wbs/mutualMessage/addMsgAction.do", "projectID", projectid, "title", "回复计数主题", "msgType", "1",
				"publicContent", "c", "relateMsgID", "0", "userID", "1");
		String topic = queryOne("select msgid from comm_msgboard where projectid=? and title='回复计数主题'", projectid);
		post("/wbs/mutualMessage/addMsgAction.do", "projectID", projectid, "title", "回复一", "msgType", "1",
				"publicContent", "r", "relateMsgID", topic, "userID", "1");
		long alert = Long.parseLong(queryOne("select max(msgid) from comm_msgboard")) + 1;
		exec("insert into comm_msgboard(msgid,title,publishpersonid,msgtype,publishdate,publiccontent,relatemsgid,sumreply,projectid,contractid,resid,trigertype,relatedid,msgfrom,objtype,objid)"
				+ " values(?,'进度提醒',1,-1,sysdate,'提醒',?,0,?,-1,-1,21,0,1,0,0)", alert, topic, projectid);
		try {
			String page = post("/wbs/mutualMessage/getMsgListAction.do", "projectID", projectid);
			assertTrue(page, page.contains("<tr><th>sumReply</th><td>1</td></tr><tr><th>taskType</th><td>-1</td></tr><tr><th>title</th><td>回复计数主题"));
			page = post("/wbs/mutualMessage/readMsgInfoAction.do", "projectID", projectid, "msgID", topic, "readMsgID", topic, "trigerType", "0");
			assertTrue(page, page.contains("回复一") && !page.contains("进度提醒"));
			post("/wbs/mutualMessage/deleteMsgAction.do", "projectID", projectid, "msgID", topic);
			assertEquals("the topic goes with its reply, the alert's message stays", 1,
					count("select count(*) from comm_msgboard where relatemsgid=?", topic));
		} finally {
			exec("delete from comm_msgboard where msgid=?", alert);
		}
	}

	/** The form's addressees by project role leave out a role removed on the role screen. */
	public void testRemovedRoleLeavesTheAddressees() throws Exception {
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "留言助理", "description", "", "roleTypeID", "4", "namedRole", "0", "read", "52001");
		String r = queryOne("select roleid from org_role where rolename='留言助理' and delflag=0");
		post("/wbs/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "roleID", r, "userID", "1");
		assertTrue(get("/wbs/mutualMessage/initAddMsgAction.do?projectID=" + projectid).contains("留言助理"));
		get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
		String page = get("/wbs/mutualMessage/initAddMsgAction.do?projectID=" + projectid);
		assertTrue(page, page.contains("成功查询") && !page.contains("留言助理"));
	}
}
