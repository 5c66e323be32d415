package com.galnevia.web.action.mywork;

import java.net.URLEncoder;

/**
 * Messages on an object (a task here): post, reply, list, delete with the replies.
 */
public class InteractMsgActionTest extends MyWorkTestCase {

	public void testPostReplyAndDelete() throws Exception {
		login();
		String task = String.valueOf(600000000L + System.currentTimeMillis() % 100000000L);
		// the page sends the text URI-encoded once more
		String r = post("/mywork/interactMsgAction.do", "themethod", "addsummarymsg", "objectID", "33", "objecttype", task,
				"msgcontent", URLEncoder.encode("接口已联调通过", "UTF-8"));
		assertTrue(r, r.startsWith("{'success':true"));
		String msg = queryOne("select m.msgid from msg_interact m join msg_relateobj r on r.msgid=m.msgid where r.objecttype=? and m.parentmsgid=0", task);
		assertEquals("接口已联调通过", queryOne("select msgcontent from msg_interact where msgid=?", msg));
		// a WBS object is filed under the WBS entity 31
		assertEquals("31", queryOne("select objectid from msg_relateobj where msgid=?", msg));

		r = post("/mywork/interactMsgAction.do", "themethod", "addreplymsg", "objectID", "33", "objecttype", task, "msgid", msg,
				"msgtype", "9", "msgcontent", "收到", "fileListLen", "0");
		assertTrue(r, r.startsWith("{'success':true"));
		assertEquals("收到", queryOne("select msgcontent from msg_interact where parentmsgid=?", msg));

		String page = post("/mywork/interactMsgAction.do", "themethod", "getMsgList", "objectID", "33", "objecttype", task);
		// one top message with its reply inside
		assertTrue(page, page.contains("接口已联调通过") && page.contains("<th>replyMsg</th><td><table") && page.contains("<th>msgcontent</th><td>收到</td>") && page.contains("系统管理员"));

		post("/mywork/interactMsgAction.do", "themethod", "delMsg", "objectID", "33", "objecttype", task, "msgid", msg);
		assertEquals("0", queryOne("select count(*) from msg_interact where msgid=? or parentmsgid=?", msg, msg));
	}

	/** The shipped message kinds of a task's attachment and of a document's comment are listed with their objects. */
	public void testShippedMessageKindsAreListed() throws Exception {
		login();
		String id = String.valueOf(600000000L + System.currentTimeMillis() % 100000000L);
		upload("/task/workItemFileUploadAction.do?objectID=31&workItemID=" + id + "&fileName=spec", "spec.txt", "x".getBytes("GBK"));
		String page = post("/mywork/interactMsgAction.do", "themethod", "getMsgList", "objectID", "31", "objecttype", id);
		assertTrue(page, page.contains("上传了附件：spec.txt"));
		post("/document/documentSummaryAction.do", "themethod", "addMsg", "docId", id, "entityId", "41", "msg", "good", "fileListLen", "0");
		page = post("/mywork/interactMsgAction.do", "themethod", "getMsgList", "objectID", "41", "objecttype", id);
		assertTrue(page, page.contains("说：good。"));
	}

	/** A comment longer than 2000 characters is kept whole. */
	public void testLongCommentIsKept() throws Exception {
		login();
		String task = String.valueOf(600000000L + System.currentTimeMillis() % 100000000L);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 70; i++)
			text.append("本次评审意见：接口文档中字段说明不完整，需要补充异常码与重试策略。");
		String r = post("/mywork/interactMsgAction.do", "themethod", "addsummarymsg", "objectID", "33", "objecttype", task,
				"msgcontent", URLEncoder.encode(text.toString(), "UTF-8"));
		assertTrue(r, r.startsWith("{'success':true"));
		assertEquals(text.toString(), queryOne("select m.msgcontent from msg_interact m join msg_relateobj r on r.msgid=m.msgid where r.objecttype=?", task));
	}
}
