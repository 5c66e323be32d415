package com.galnevia.web.action.workflow;

import com.galnevia.WebTestCase;

/**
 * Job "define flows": the tree of object types that flows are defined for, as XML for the tree page and
 * as JSON. (The flow list and the base-information screen query "delflag=0and ...", which MariaDB refuses.)
 */
public class GetFlowTreesActionTest extends WebTestCase {

	public void testTreeAndJsonListOfObjectTypes() throws Exception {
		login();
		String page = get("/workflow/getFlowTreesAction.do");
		assertTrue(page, page.contains("id=\"xmlStr\""));
		assertTrue(page, page.contains("&lt;name&gt;项目&lt;/name&gt;&lt;NodeData nodeid=\"1\""));
		assertTrue(page, page.contains("&lt;name&gt;高层计划-交付物&lt;/name&gt;&lt;NodeData nodeid=\"22\""));

		String json = get("/workflow/getFlowTreesAction.do?sdo=getJsonList");
		assertTrue(json, json.startsWith("{\"totalProperty\":"));
		assertTrue(json, json.contains("{\"id\":0,\"name\":\"项目群组\"}"));
		assertTrue(json, json.contains("{\"id\":21,\"name\":\"高层计划-阶段\"}"));
	}
}
