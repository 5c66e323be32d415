package com.galnevia.vocation.pjdynamic;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * Project news (pj_dynamic, no service): add with an attachment, list, publish, withdraw, delete.
 */
public class PjdynamicActionTest extends WebTestCase {

	public void testNewsLifecycle() throws Exception {
		login();
		String r = upload("/vocation/pjdynamic/addPjdynamicAction.do", "fileTemp[0]", "news.txt", "application/octet-stream", "news file".getBytes("GBK"),
				"isuser", "1", "title", "动态甲", "types", "1", "txtContent", "内容甲", "isusedate", "2026-03-01");
		assertTrue(r, r.contains("<title>success</title>"));
		upload("/vocation/pjdynamic/addPjdynamicAction.do", "fileTemp[0]", "news2.txt", "application/octet-stream", "second".getBytes("GBK"),
				"isuser", "1", "title", "动态乙", "types", "2", "txtContent", "内容乙", "isusedate", "2026-03-02");
		String a = queryOne("select iid from pj_dynamic where title='动态甲'");
		String b = queryOne("select iid from pj_dynamic where title='动态乙'");
		String file = queryOne("select files from pj_dynamic where iid=?", a);
		assertTrue(file, file.contains("/文档管理/系统管理/项目动态维护/") && file.endsWith("/news.txt"));
		assertEquals(9, new File(file).length());
		assertEquals("2026-03-01", queryOne("select to_char(isusedate,'yyyy-mm-dd') from pj_dynamic where iid=?", a));

		r = get("/vocation/pjdynamic/searchPjdynamicAction.do?pageNo=1");
		assertTrue(r, r.contains("<th>title</th><td>动态甲</td>") && r.contains("<th>title</th><td>动态乙</td>"));
		assertTrue(r, r.contains("<th>usestatus</th><td>未发布</td>") && r.contains("<th>username</th><td>系统管理员</td>"));
		// 15 a page
		assertTrue(r, r.contains("<td id=\"pageTotal\">" + (Integer.parseInt(queryOne("select count(*) from pj_dynamic where idelflag=0")) + 14) / 15 + "</td>"));

		post("/vocation/pjdynamic/fabuPjdynamicAction.do", "iids", a, "iids", b);
		assertEquals("2", queryOne("select count(*) from pj_dynamic where isusestatus=1 and iid in (?, ?)", a, b));
		post("/vocation/pjdynamic/unfabuPjdynamicAction.do", "iids", b);
		assertEquals("0", queryOne("select isusestatus from pj_dynamic where iid=?", b));
		post("/vocation/pjdynamic/deletePjdynamicAction.do", "iids", a);
		assertEquals("1", queryOne("select idelflag from pj_dynamic where iid=?", a));
		r = get("/vocation/pjdynamic/searchPjdynamicAction.do?pageNo=1");
		assertFalse(r, r.contains("动态甲"));

		// publishing without a choice changes nothing and returns to the page
		r = post("/vocation/pjdynamic/fabuPjdynamicAction.do");
		assertTrue(r, r.contains("<title>success</title>"));
		assertEquals("1", queryOne("select count(*) from pj_dynamic where isusestatus=1 and iid in (?, ?)", a, b));
	}

	/** A news item added without an attachment is saved. */
	public void testNewsWithoutAttachment() throws Exception {
		login();
		post("/vocation/pjdynamic/addPjdynamicAction.do", "isuser", "1", "title", "动态戊", "types", "1", "txtContent", "内容戊", "isusedate", "2026-03-05");
		assertEquals("内容戊", queryOne("select isusecontents from pj_dynamic where title='动态戊'"));
	}

	/** A news item edited with a new attachment, shown on its edit page, then its attachment removed. */
	public void testEditNewsAndRemoveItsFile() throws Exception {
		login();
		upload("/vocation/pjdynamic/addPjdynamicAction.do", "fileTemp[0]", "old.txt", "application/octet-stream", "old".getBytes("GBK"),
				"isuser", "1", "title", "动态丙", "types", "1", "txtContent", "内容丙", "isusedate", "2026-03-03");
		String iid = queryOne("select iid from pj_dynamic where title='动态丙'");
		String r = upload("/vocation/pjdynamic/toUpdatePjdynamicAction.do", "fileTemp[0]", "new.txt", "application/octet-stream", "new file".getBytes("GBK"),
				"submitFlag", "doUpdate", "iid", iid, "isuser", "1", "title", "动态丁", "types", "2", "txtContent", "内容丁", "isusedate", "2026-04-04");
		assertTrue(r, r.contains("<th>title</th><td>动态丁</td>") && r.contains("<th>usedate</th><td>2026-04-04</td>"));
		assertEquals("2 内容丁 2026-04-04", queryOne("select concat(type,' ',isusecontents,' ',to_char(isusedate,'yyyy-mm-dd')) from pj_dynamic where iid=?", iid));
		String file = queryOne("select files from pj_dynamic where iid=?", iid);
		assertTrue(file, file.endsWith("/new.txt") && new File(file).length() == 8);

		r = post("/vocation/pjdynamic/toUpdatePjdynamicAction.do", "submitFlag", "delFiles", "iid", iid);
		assertTrue(r, r.contains("<th>title</th><td>动态丁</td>"));
		assertNull(queryOne("select files from pj_dynamic where iid=?", iid));
	}
}
