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
}
