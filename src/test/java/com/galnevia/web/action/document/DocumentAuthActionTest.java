package com.galnevia.web.action.document;

import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * 文档的访问者: 当前用户的权限、添加、列表、删除(都记入操作日志)。
 */
public class DocumentAuthActionTest extends WebTestCase {

	private static final String URL = "/document/documentAuthAction.do";

	public void testAddListAndRemoveAccessers() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("authA", true, null);
		String access = post(URL, "themethod", "getDocAccess", "docId", doc);
		assertTrue(access, access.contains("\"roleaccess\":2"));

		String das = "[{\"roleid\":\"4\",\"usertype\":\"2\",\"userid\":\"1\",\"username\":\"总部\",\"rolename\":\"查阅者\"},"
				+ "{\"roleid\":\"3\",\"usertype\":\"1\",\"userid\":\"5\",\"username\":\"g\",\"rolename\":\"编辑者\"}]";
		assertEquals("{\"done\":true}", post(URL, "themethod", "addAccessers", "docId", doc, "das", URLEncoder.encode(das, "utf-8")));
		assertEquals("3", queryOne("select count(*) from doc_access where id=?", doc));
		assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=10", doc));
		post(URL, "themethod", "addAccessers", "docId", doc, "das", URLEncoder.encode(das, "utf-8"));
		assertEquals("3", queryOne("select count(*) from doc_access where id=?", doc));
		String list = post(URL, "themethod", "loadAccessers", "docId", doc);
		assertTrue(list, list.contains("\"roleid\":\"4\",\"rolename\":\"4\",\"usertype\":\"2\",\"userid\":\"1\",\"username\":\"总部\""));

		String ddas = "[{\"docid\":\"" + doc + "\",\"roleid\":\"4\",\"usertype\":\"2\",\"userid\":\"1\",\"realname\":\"总部\",\"rolename\":\"查阅者\"}]";
		assertEquals("{\"successful\":true}", post(URL, "themethod", "delAceesers", "ddas", URLEncoder.encode(ddas, "utf-8")));
		assertEquals("0", queryOne("select count(*) from doc_access where id=? and accesstype=2", doc));
		assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=11", doc));
	}

	public void testMalformedAccessersAreRefused() throws Exception {
		login();
		String r = post(URL, "themethod", "addAccessers", "docId", "1", "das", "{not an array");
		assertTrue(r, r.contains("\"success\":false"));
	}
}
