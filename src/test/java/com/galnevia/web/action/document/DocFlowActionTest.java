/*
 * Creates a document and calls the flow action without following redirects. It checks that the 302
 * target is the workflow start page, with the document id as objectID and 41 as objecttype, and
 * then fetches that target to confirm it renders.
 */
package com.galnevia.web.action.document;

import java.net.HttpURLConnection;
import java.net.URL;

import com.galnevia.WebTestCase;

/**
 * 在文档上发起流程: 转到工作流的发起页, 文档 id 作为对象 id、实体 41 作为对象类型。
 */
public class DocFlowActionTest extends WebTestCase {

	public void testRedirectsToTheWorkflowStart() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("flowA", true, null);
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/document/docFlowAction.do?method=toFlowMgr&objectID=41&docId=" + doc).openConnection();
		// Redirects are switched off so the Location header can be read instead of followed.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		assertTrue(location, location.contains("/project/system/flow/appendWorkFlowAction.do?objectID=" + doc + "&objecttype=41&"));
		// get takes paths below the application root, so the Location is cut after its "/project"
		// prefix.
		String page = get(location.substring(location.indexOf("/project") + "/project".length()));
		assertEquals(200, status);
		assertTrue(page, page.contains("<title>success</title>"));
	}
}
