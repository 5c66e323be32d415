package com.galnevia.web.action.mywork.newWork;

import com.galnevia.WebTestCase;

/**
 * New work: items marked read by the user (tasks by their ids, projects and work items by their checked rows) are
 * kept per kind and user, once each, and are no longer new work to him.
 */
public class NewWorkActionTest extends WebTestCase {

	public void testItemsMarkedRead() throws Exception {
		login();
		long t = Long.parseLong(queryOne("select nvl(max(objectinstanceid),0)+1000 from entity_newwork_wbs"));
		String a = "/mywork/newWork/newWorkAction.do?themothed=doRead";
		assertEquals("{'success':true}", get(a + "&objectID=31&ids=" + t + "," + (t + 1)).trim());
		assertEquals("{'success':true}", get(a + "&objectID=31&ids=" + t).trim());
		assertEquals((t + 1) + ":2", queryOne("select concat(max(objectinstanceid),':',count(*)) from entity_newwork_wbs where objectid=31 and userid=1 and objectinstanceid>=?", t));

		long p = Long.parseLong(queryOne("select greatest(nvl(max(objectinstanceid),0),?)+1000 from entity_newwork_project", t));
		assertEquals("{'success':true}", get(a + "&objectID=1&workItemID[]=" + p).trim());
		assertEquals("1", queryOne("select count(*) from entity_newwork_project where objectid=1 and userid=1 and objectinstanceid=?", p));
		assertNull(queryOne("select objectinstanceid from entity_newwork_wbs where objectinstanceid=?", p));
	}
}
