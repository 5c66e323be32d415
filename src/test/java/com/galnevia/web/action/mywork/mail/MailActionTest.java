package com.galnevia.web.action.mywork.mail;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * The internal mailbox: send, list, read, mark unread, drafts, recycle bin.
 */
public class MailActionTest extends MyWorkTestCase {

	public void testSendReadAndDelete() throws Exception {
		secondUser();
		login();
		String title = "周会" + System.currentTimeMillis();
		String page = post("/mywork/mail/addMailAction.do", "mailID", "0", "title", title, "message", "周五下午三点", "receiver", "1,2", "copy", "");
		assertTrue(page, page.contains("邮件发送成功"));
		// one outbox copy for the sender, one inbox copy for each receiver
		assertEquals("0", queryOne("select status from comm_mailbox where title=? and userid=1 and status=0", title));
		assertEquals("1", queryOne("select isread from comm_mailbox where title=? and userid=2 and status=1", title));
		String inbox = queryOne("select mailid from comm_mailbox where title=? and userid=1 and status=1", title);

		page = get("/mywork/mail/mailListAction.do?type=1&pageNo=1&pageSize=50");
		assertTrue(page, page.contains(title) && page.contains("系统管理员(admin),"));
		page = get("/mywork/mail/getMailAction.do?action=view&mailID=" + inbox);
		assertTrue(page, page.contains("周五下午三点"));
		assertEquals("0", queryOne("select isread from comm_mailbox where mailid=?", inbox));
		get("/mywork/mail/unreadMailAction.do?mailID=" + inbox);
		assertEquals("1", queryOne("select isread from comm_mailbox where mailid=?", inbox));

		// deleting from the inbox moves to the recycle bin; deleting there removes it
		get("/mywork/mail/deleteMailAction.do?type=1&mailID=" + inbox);
		assertEquals("3", queryOne("select status from comm_mailbox where mailid=?", inbox));
		get("/mywork/mail/deleteMailAction.do?type=3&mailID=" + inbox);
		assertNull(queryOne("select status from comm_mailbox where mailid=?", inbox));
	}

	/** The receiver picker's search: users whose name and login name start with what is typed, deleted users left out. */
	public void testContactSearch() throws Exception {
		secondUser();
		login();
		int u = Integer.parseInt(queryOne("select nvl(max(userid),0)+1000 from org_userinfo"));
		exec("insert into org_userinfo(userid,loginname,username,password,delflag,offlineusr,attachdepartmentid) values(?,?,'张三丰','x',1,0,1)", u, "zsf" + u);
		String page = post("/mywork/mail/searchContactPersonAction.do", "userName", "张三", "loginName", "");
		assertTrue(page, page.contains("<th>loginName</th><td>zhang</td>") && !page.contains("zsf" + u) && !page.contains("<td>admin</td>"));
		page = post("/mywork/mail/searchContactPersonAction.do", "userName", "", "loginName", "zha");
		assertTrue(page, page.contains("<th>loginName</th><td>zhang</td>") && !page.contains("<td>admin</td>"));
	}

	/** A saved draft stays in the drafts until it is sent, and sending removes it. */
	public void testDraftIsSentLater() throws Exception {
		secondUser();
		login();
		String title = "草稿" + System.currentTimeMillis();
		post("/mywork/mail/addMailAction.do", "save", "1", "mailID", "0", "title", title, "message", "未完", "receiver", "2", "copy", "");
		String draft = queryOne("select mailid from comm_mailbox where title=? and status=2", title);
		assertNotNull(draft);
		String page = post("/mywork/mail/addMailAction.do", "mailID", draft, "title", title, "message", "完成", "receiver", "2", "copy", "1");
		assertTrue(page, page.contains("邮件发送成功"));
		assertNull(queryOne("select mailid from comm_mailbox where mailid=?", draft));
		assertEquals("2", queryOne("select count(*) from comm_mailbox where title=? and status=1", title));
		// a reply saved as a draft keeps the mail it answers
		String inbox = queryOne("select mailid from comm_mailbox where title=? and userid=1 and status=1", title);
		page = get("/mywork/mail/getMailAction.do?action=re&mailID=" + inbox);
		assertTrue(page, page.contains("<td>" + inbox + "</td>"));
		post("/mywork/mail/addMailAction.do", "save", "1", "mailID", inbox, "title", "回复" + title, "message", "收到", "receiver", "2", "copy", "");
		assertEquals("2", queryOne("select status from comm_mailbox where title=?", "回复" + title));
		assertEquals("1", queryOne("select status from comm_mailbox where mailid=?", inbox));
		// a draft deleted from the drafts is gone, not moved to the recycle bin
		get("/mywork/mail/deleteMailAction.do?type=2&mailID=" + queryOne("select mailid from comm_mailbox where title=?", "回复" + title));
		assertNull(queryOne("select status from comm_mailbox where title=?", "回复" + title));
	}

	/** A long mail to the sixty users of a role keeps every receiver and its whole body. */
	public void testLongMailToSixtyUsersIsKept() throws Exception {
		login();
		StringBuilder receiver = new StringBuilder("1");
		for (int i = 1001; i <= 1059; i++) receiver.append(',').append(i);
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < 150; i++) message.append("各位同事：本周项目例会纪要如下。");
		String title = "全员" + System.currentTimeMillis();
		String page = post("/mywork/mail/addMailAction.do", "mailID", "0", "title", title, "message", message.toString(), "receiver", receiver.toString(), "copy", "");
		assertTrue(page, page.contains("邮件发送成功"));
		assertEquals(receiver.toString(), queryOne("select receiver from comm_mailbox where title=? and status=0", title));
		assertEquals(message.toString(), queryOne("select message from comm_mailbox where title=? and status=0", title));
		assertEquals("60", queryOne("select count(*) from comm_mailbox where title=? and status=1", title));
	}
}
