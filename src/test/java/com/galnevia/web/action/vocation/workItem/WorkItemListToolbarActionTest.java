package com.galnevia.web.action.vocation.workItem;

import com.galnevia.WebTestCase;

/**
 * Work items of custom entities (workItemService4Vocation): the list toolbar's access levels for an
 * entity. The list, form and save read the entity from the work-item configuration, which holds no
 * entity 92 here, so the list answers an error.
 */
public class WorkItemListToolbarActionTest extends WebTestCase {

	public void testToolbarAccess() throws Exception {
		login();
		String r = get("/vocation/workItem/workItemListToolbarAction.do?objectID=92");
		assertTrue(r, r.contains("<th>access</th><td id=\"access\"><table border=\"1\"><tr><th>accessCtrl</th><td>0</td></tr>"));
		assertTrue(r, r.contains("<th>detailLevel</th><td>1</td>") && r.contains("<td id=\"displayFlag\">1</td>"));

		r = get("/vocation/workItem/workItemListAction.do?objectID=92");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}

	/** The relation toolbar at the path the relation menus link (mywork and vocation) answers the relation's access. */
	public void testRelationToolbarAtTheLinkedPath() throws Exception {
		login();
		String q = "/workItem/getEntityRelationUtilToolbarAction.do?relatedEntityID=92&fromType=relation&mainEntityID=1001&mainEntityInstanseID=1&relationID=0&isMainEntity=1&allowRelated=1";
		String r = get("/vocation" + q);
		assertTrue(r, r.contains("您没有访问的权限!"));
		r = get("/mywork" + q);
		assertTrue(r, r.contains("您没有访问的权限!"));
	}
}
