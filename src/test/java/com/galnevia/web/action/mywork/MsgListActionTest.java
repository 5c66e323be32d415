package com.galnevia.web.action.mywork;

/**
 * My system messages: the unread list, marking them read.
 */
public class MsgListActionTest extends MyWorkTestCase {

	public void testUnreadMessagesAreMarkedRead() throws Exception {
		login();
		long id = 500000000L + System.currentTimeMillis() % 100000000L;
		for (long m = id; m < id + 2; m++) {
			exec("insert into comm_msgboard(msgid,title,publishpersonid,msgtype,publishdate,publiccontent,relatemsgid,sumreply,projectid,trigertype,relatedid,msgfrom,contractid,resid,objtype,objid)"
					+ " values(?,?,1,-1,sysdate,'请提交周报',0,0,0,21,0,1,0,0,0,0)", m, "周报提醒" + m);
			exec("insert into comm_msgsubscribe(msgid,subscribeperson,readflag) values(?,1,0)", m);
		}
		String list = get("/mywork/getMsgListAction.do?scope=0&trigerType=1&start=0&limit=200");
		assertTrue(list, list.contains("周报提醒" + id) && list.contains("周报提醒" + (id + 1)));

		assertEquals("{'success':true}", get("/mywork/updateMsgAction.do?msgID[]=" + id).trim());
		assertEquals("1", queryOne("select readflag from comm_msgsubscribe where msgid=? and subscribeperson=1", id));
		list = get("/mywork/getMsgListAction.do?scope=0&trigerType=1&start=0&limit=200");
		assertFalse(list, list.contains("周报提醒" + id + "'"));
		assertTrue(list, list.contains("周报提醒" + (id + 1)));
		list = get("/mywork/getMsgListAction.do?scope=1&trigerType=1&start=0&limit=200");
		assertTrue(list, list.contains("周报提醒" + id + "'"));
	}

	/**
	 * Deleting a message from my list drops my subscription alone; a notice is marked read and deleted for me
	 * alone (ids of notices end in "-1").
	 */
	public void testMessageDeletedAndNoticeReadForMeAlone() throws Exception {
		login();
		secondUser();
		long id = Long.parseLong(queryOne("select nvl(max(msgid),0)+1000 from comm_msgboard"));
		exec("insert into comm_msgboard(msgid,title,publishpersonid,msgtype,publishdate,publiccontent,relatemsgid,sumreply,projectid,trigertype,relatedid,msgfrom,contractid,resid,objtype,objid)"
				+ " values(?,?,1,-1,sysdate,'请提交周报',0,0,0,21,0,1,0,0,0,0)", id, "周报提醒" + id);
		exec("insert into comm_msgsubscribe(msgid,subscribeperson,readflag) values(?,1,0),(?,2,0)", id, id);
		assertEquals("{'success':true}", get("/mywork/deleteMsgAction.do?msgID[]=" + id).trim());
		assertEquals("2", queryOne("select group_concat(subscribeperson) from comm_msgsubscribe where msgid=?", id));

		long n = Long.parseLong(queryOne("select nvl(max(noticeid),0)+1000 from msg_notice_user"));
		exec("insert into msg_notice_user(noticeid,readflag,userid) values(?,0,1),(?,0,2),(?,0,1),(?,0,2)", n, n, n + 1, n + 1);
		assertEquals("{'success':true}", get("/mywork/myMessage/updateMsgAction.do?msgID[]=" + n + "-1").trim());
		assertEquals("1:1,2:0", queryOne("select group_concat(userid,':',readflag order by userid) from msg_notice_user where noticeid=?", n));
		assertEquals("{'success':true}", get("/mywork/myMessage/deleteMsgAction.do?msgID[]=" + (n + 1) + "-1").trim());
		assertEquals("2", queryOne("select group_concat(userid) from msg_notice_user where noticeid=?", n + 1));
	}

	/** A project board message (MutualMessageDAO names no related object) is listed among my messages. */
	public void testProjectBoardMessageIsListed() throws Exception {
		login();
		int p = Integer.parseInt(queryOne("select nvl(max(projectid), 9000) + 1 from pj_baseinfo where projectid > 9000"));
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag) values(?, ?, ?, 0, ?, 1, 0)",
				p, "P" + p, "Board" + p, String.valueOf(p));
		post("/wbs/mutualMessage/addMsgAction.do", "projectID", String.valueOf(p), "title", "Board" + p, "msgType", "1",
				"publicContent", "c", "relateMsgID", "0", "userID", "1");
		String list = get("/mywork/getMsgListAction.do?scope=0&trigerType=0&start=0&limit=200");
		assertTrue(list, list.contains("title:'Board" + p + "'"));
	}

	/**
	 * A message the code generates for an object (a document's status change to its follower) names
	 * that object: no project, contract or resource stands before it.
	 */
	public void testGeneratedMessageNamesItsObject() throws Exception {
		login();
		String doc = com.galnevia.web.action.document.DocumentViewActionTest.newDoc("msgDoc", true, null);
		try {
			exec("insert into doc_concern(docid,userid,concern,noticemail,noticesys) values(?,1,1,0,1)", doc);
			post("/document/documentSummaryAction.do", "themethod", "addMsgByType", "msgObj", "{\"type\":\"manuStat\",\"docId\":" + doc
					+ ",\"userId\":\"2\",\"userName\":\"u2\",\"preStat\":\"P\",\"curStat\":\"C\"}");
			String list = get("/mywork/getMsgListAction.do?scope=0&trigerType=1&start=0&limit=500");
			int at = list.indexOf("文档msgDoc执行了手工更改状态");
			assertTrue(list, at > 0);
			assertTrue(list, list.substring(at).matches("(?s)[^}]*relateType:'41'.*"));
		} finally {
			exec("delete from comm_msgsubscribe where msgid in (select msgid from comm_msgboard where objtype=41 and objid=?)", doc);
			exec("delete from comm_msgboard where objtype=41 and objid=?", doc);
			exec("delete from msg_interact where msgid in (select msgid from msg_relateobj where objectid=41 and objecttype=?)", doc);
			exec("delete from msg_relateobj where objectid=41 and objecttype=?", doc);
			exec("delete from doc_concern where docid=?", doc);
			exec("delete from doc_access where id=?", doc);
			exec("delete from doc_stat where itemid=?", doc);
			exec("delete from doc_baseinfo where docid=?", doc);
		}
	}
}
