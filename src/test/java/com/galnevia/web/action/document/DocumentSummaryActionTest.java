package com.galnevia.web.action.document;

import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * 文档概要: 基本信息、编辑、移动、评论、收藏与关注。
 */
public class DocumentSummaryActionTest extends WebTestCase {

	private static final String URL = "/document/documentSummaryAction.do";

	public void testEditMoveCommentCollectAndFollow() throws Exception {
		login();
		String a = DocumentViewActionTest.newDoc("sumA", true, null);
		String b = DocumentViewActionTest.newDoc("sumB", true, null);

		String info = post(URL, "themethod", "getDocInfo", "docId", a);
		assertTrue(info, info.contains("\"name\":\"sumA\"") && info.contains("\"typename\":\"普通文档\"") && info.contains("\"delete\":2"));
		String infos = post(URL, "themethod", "getDocBaseInfos", "docIds", a + "," + b);
		assertTrue(infos, infos.contains("sumA") && infos.contains("sumB"));

		assertEquals("{\"done\":true}", post(URL, "themethod", "updateDoc", "docId", a, "docName", "sumA2", "owner", "1", "ownerName", "admin", "desc", "d2"));
		assertEquals("sumA2", queryOne("select name from doc_baseinfo where docid=?", a));
		assertNotNull(queryOne("select content from doc_operation_record where docid=? and oprtype=2", a));

		assertEquals("{\"done\":true}", post(URL, "themethod", "moveDoc", "ids", a + "," + b, "cid", "1", "ctype", "2", "fid", "7"));
		assertEquals("1,2,7", queryOne("select containid||','||containtype||','||folderid from doc_baseinfo where docid=?", b));

		String r = post(URL, "themethod", "addMsg", "docId", a, "entityId", "41", "msg", "hello", "fileListLen", "0");
		String msgid = r.replaceAll(".*'msgid':'(\\d+)'.*", "$1").trim();
		assertEquals("说：hello。", queryOne("select msgcontent from msg_interact where msgid=?", msgid));
		post(URL, "themethod", "addMsgByType", "msgObj", "{\"type\":\"manuStat\",\"docId\":" + b + ",\"userId\":\"1\",\"preStat\":\"P\",\"curStat\":\"C\"}");
		assertNotNull(queryOne("select m.msgid from msg_interact m, msg_relateobj r where r.msgid=m.msgid and r.objectid=41 and r.objecttype=? and m.msgcontent like '%由  P 切换至   C%'", b));

		post(URL, "themethod", "collectDocs", "docIds", a, "oper", "1");
		post(URL, "themethod", "concernDocs", "docIds", a, "oper", "1", "sys", "1", "mail", "0");
		assertEquals("{\"collection\":1,\"concern\":1}", post(URL, "themethod", "getConcernAndCollect", "docId", a));
		post(URL, "themethod", "collectDocs", "docIds", a, "oper", "0");
		assertEquals("{\"collection\":0,\"concern\":1}", post(URL, "themethod", "getConcernAndCollect", "docId", a));
		assertEquals("{\"sys\":\"1\",\"mail\":\"0\"}", post(URL, "themethod", "loadDocConcern", "docId", a));
	}

	/** A document in its type's default status 4101 shows that status's name in its summary and on the status-change screen. */
	public void testDocumentShowsItsDefaultStatusName() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("sumS", true, null);
		try {
			String info = post(URL, "themethod", "getDocInfo", "docId", doc);
			assertTrue(info, info.contains("\"objstat\":\"4101\",\"statname\":\"新建\""));
			String stats = post(URL, "themethod", "loadDocNextStas", "ids", doc);
			assertTrue(stats, stats.contains("\"doc_curs_" + doc + "\":{\"id\":\"4101\",\"name\":\"新建\"}"));
		} finally {
			exec("delete from doc_access where id=?", doc);
			exec("delete from doc_stat where itemid=?", doc);
			exec("delete from doc_baseinfo where docid=?", doc);
		}
	}

	/** Documents moved by hand to another status take it, each logs the new status, and a document not named keeps its own. */
	public void testStatusChangedByHand() throws Exception {
		exec("insert into workprocess_stat(statid,statname,objectid,delflag,flag,sequencekey) values (98412,'审阅中',41,0,0,'0098'),(98413,'已发布',41,0,0,'0099')");
		login();
		String a = DocumentViewActionTest.newDoc("sumN", true, null);
		String b = DocumentViewActionTest.newDoc("sumP", true, null);
		String c = DocumentViewActionTest.newDoc("sumO", true, null);
		try {
			assertEquals("{\"done\":true}", post(URL, "themethod", "changeDocNextStas", "ids", a + "," + b, "stats", "98412,98413",
					"statNames", URLEncoder.encode("[\"审阅中\",\"已发布\"]", "utf-8"), "preStatNames", URLEncoder.encode("[\"新建\",\"新建\"]", "utf-8")));
			assertEquals("98412,98413,4101", queryOne("select group_concat(objstat order by docid) from doc_baseinfo where docid in (?,?,?)", a, b, c));
			assertEquals("状态更改到“已发布”", queryOne("select content from doc_operation_record where docid=? and oprtype=3", b));
			String info = post(URL, "themethod", "getDocInfo", "docId", a);
			assertTrue(info, info.contains("\"objstat\":\"98412\",\"statname\":\"审阅中\""));
		} finally {
			for (String d : new String[] { a, b, c }) {
				exec("delete from doc_access where id=?", d);
				exec("delete from doc_stat where itemid=?", d);
				exec("delete from doc_baseinfo where docid=?", d);
			}
			exec("delete from workprocess_stat where statid in (98412,98413)");
		}
	}

	/** A typed message (status change) answers success with the id of the message it wrote. */
	public void testTypedMessageAnswersItsId() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("sumT", true, null);
		String r = post(URL, "themethod", "addMsgByType", "msgObj", "{\"type\":\"manuStat\",\"docId\":" + doc + ",\"userId\":\"1\",\"userName\":\"admin\",\"preStat\":\"P\",\"curStat\":\"C\"}");
		String msgid = queryOne("select r.msgid from msg_relateobj r where r.objectid=41 and r.objecttype=?", doc);
		assertEquals("{'success':true,'msgid':'" + msgid + "'}", r);
	}

	public void testCommentWithoutFileCountFails() throws Exception {
		login();
		String r = post(URL, "themethod", "addMsg", "docId", "1", "entityId", "41", "msg", "x");
		assertTrue(r, r.contains("\"success\":false"));
	}

	/** Several documents chosen in the list are opened to a user at once (authDoc); a user already there is not added twice. */
	public void testDocumentsOpenedToAUserTogether() throws Exception {
		login();
		String a = DocumentViewActionTest.newDoc("authDocA", true, null), b = DocumentViewActionTest.newDoc("authDocB", false, null);
		String users = URLEncoder.encode("[{\"roleid\":\"4\",\"usertype\":\"1\",\"userid\":\"5\",\"username\":\"g\",\"rolename\":\"查阅者\"}]", "utf-8");
		try {
			assertEquals("{\"done\":true}", post(URL, "themethod", "authDoc", "docIds", a + "," + b, "users", users));
			assertEquals("4,1,5", queryOne("select roleid||','||accesstype||','||userid from doc_access where id=? and roleid<>1", a));
			assertEquals("4,1,5", queryOne("select roleid||','||accesstype||','||userid from doc_access where id=?", b));
			post(URL, "themethod", "authDoc", "docIds", a + "," + b, "users", users);
			assertEquals("3", queryOne("select count(*) from doc_access where id in (?, ?)", a, b));
		} finally {
			exec("delete from doc_access where id in (?, ?)", a, b);
		}
	}
}
