package com.galnevia.web.action.workflow;

import com.galnevia.WebTestCase;

/**
 * Job "define flows": the tree of object types that flows are defined for, as XML for the tree page and
 * as JSON; a new flow made on the base-information screen, listed and copied.
 */
public class GetFlowTreesActionTest extends WebTestCase {

	public void testTreeAndJsonListOfObjectTypes() throws Exception {
		login();
		// an enabled simple object is a node of its own, under its entity id
		exec("insert into entity_info(entityid,etype,name,displayname,delflag) values(2931,1,'e2931','流程简单对象',0)");
		exec("insert into entity_stat(entityid,openstat) values(2931,1)");
		exec("insert into entity_info(entityid,etype,name,displayname,delflag) values(2932,1,'e2932','停用简单对象',0)");
		exec("insert into entity_stat(entityid,openstat) values(2932,0)");
		String page;
		try {
			page = get("/workflow/getFlowTreesAction.do");
		} finally {
			exec("delete from entity_stat where entityid in (2931,2932)");
			exec("delete from entity_info where entityid in (2931,2932)");
		}
		assertTrue(page, page.contains("&lt;name&gt;流程简单对象&lt;/name&gt;&lt;NodeData nodeid=\"2931\""));
		assertTrue(page, page.contains("id=\"xmlStr\"") && !page.contains("停用简单对象"));
		assertTrue(page, page.contains("&lt;name&gt;项目&lt;/name&gt;&lt;NodeData nodeid=\"1\""));
		assertTrue(page, page.contains("&lt;name&gt;高层计划-交付物&lt;/name&gt;&lt;NodeData nodeid=\"22\""));

		String json = get("/workflow/getFlowTreesAction.do?sdo=getJsonList");
		assertTrue(json, json.startsWith("{\"totalProperty\":"));
		assertTrue(json, json.contains("{\"id\":0,\"name\":\"项目群组\"}"));
		assertTrue(json, json.contains("{\"id\":21,\"name\":\"高层计划-阶段\"}"));
	}

	/** A simple object whose display name holds an ampersand is written into the tree XML as an entity, so the XML stays well formed. */
	public void testAmpersandInASimpleObjectsName() throws Exception {
		login();
		exec("insert into entity_info(entityid,etype,name,displayname,delflag) values(2933,1,'e2933','研发&测试',0)");
		exec("insert into entity_stat(entityid,openstat) values(2933,1)");
		String page;
		try {
			page = get("/workflow/getFlowTreesAction.do");
		} finally {
			exec("delete from entity_stat where entityid=2933");
			exec("delete from entity_info where entityid=2933");
		}
		assertTrue(page, page.contains("&lt;name&gt;研发&amp;amp;测试&lt;/name&gt;&lt;NodeData nodeid=\"2933\""));
	}

	/** A new flow gets its Start and Finish steps; the list shows it, and its copy takes its steps. */
	public void testNewFlowListedAndCopied() throws Exception {
		login();
		String code = "OF" + System.currentTimeMillis() % 100000;
		String page = post("/workflow/workFlowInfoAction.do", "newc", "1", "objecttype", "1", "flowname", "旧流程" + code, "flowcode", code,
				"description", "d", "formoption", "", "formurl", "", "repeat", "1", "departmentID", "");
		String flowid = queryOne("select flowid from cfg_workflow where flowcode=?", code);
		assertTrue(page, page.contains("<th>FLOWID</th><td>" + flowid + "</td>") && page.contains("id=\"n\">1<"));
		assertEquals("1|0", queryOne("select concat(\"repeat\",'|',delflag) from cfg_workflow where flowid=?", flowid));
		assertEquals("Start,Finish", queryOne("select group_concat(stepcode order by stepid) from cfg_wfstep where flowid=?", flowid));

		page = get("/workflow/getFlowAction.do?objecttype=1");
		assertTrue(page, page.contains("<th>FLOWNAME</th><td>旧流程" + code + "</td>"));
		page = get("/workflow/getFlowAction.do?objecttype=1&copy=1&flow=" + flowid);
		String copy = queryOne("select flowid from cfg_workflow where flowcode=?", "复件(1)" + code);
		assertTrue(page, page.contains("<th>FLOWNAME</th><td>复件(1)旧流程" + code + "</td>"));
		assertEquals("Start,Finish", queryOne("select group_concat(stepcode order by stepid) from cfg_wfstep where flowid=?", copy));
	}
}
