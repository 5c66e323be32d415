package com.galnevia.web.action.vocation.workItem;

import com.galnevia.WebTestCase;

/**
 * Work items of custom entities (workItemService4Vocation): the list toolbar's access levels for an
 * entity. The list, form and save read the entity from the work-item configuration: the risks (92) open their
 * list view; type 1001, published on its type screen, lists the item made.
 */
public class WorkItemListToolbarActionTest extends WebTestCase {

	public void testToolbarAccess() throws Exception {
		login();
		String r = get("/vocation/workItem/workItemListToolbarAction.do?objectID=92");
		assertTrue(r, r.contains("<th>access</th><td id=\"access\"><table border=\"1\"><tr><th>accessCtrl</th><td>0</td></tr>"));
		assertTrue(r, r.contains("<th>detailLevel</th><td>1</td>") && r.contains("<td id=\"displayFlag\">1</td>"));

		r = get("/vocation/workItem/workItemListAction.do?objectID=92");
		assertTrue(r, !r.contains("<div id=\"errorMessage\">") && r.contains("listview"));
	}

	/** The relation toolbar at the path the relation menus link (mywork and vocation) answers the relation's access: none on an item of 1001 no one has made. */
	public void testRelationToolbarAtTheLinkedPath() throws Exception {
		login();
		String q = "/workItem/getEntityRelationUtilToolbarAction.do?relatedEntityID=92&fromType=relation&mainEntityID=1001&mainEntityInstanseID=987654&relationID=0&isMainEntity=1&allowRelated=1";
		String r = get("/vocation" + q);
		assertTrue(r, r.contains("您没有访问的权限!"));
		r = get("/mywork" + q);
		assertTrue(r, r.contains("您没有访问的权限!"));
	}

	/** Type 1001 published on its type screen (its tables and entity_table row as a component install makes them): the item saved is listed in the view, also when searched for with the last search field left empty, and exported. */
	public void testPublishedTypeListsTheItemSaved() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36), f = "lf" + s, v = "lv" + s;
		post("/system/workitem/entityFieldAction.do", "method", "saveFieldInfo", "entityID", "1001", "fieldOldName", "", "fieldName", f,
				"displayName", "说明", "dataType", "1", "requestLevel", "1", "searchable", "1", "description", "d", "defaultVal", "",
				"displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "");
		post("/system/workitem/entityViewAction.do", "method", "saveEntityView", "entityID", "1001", "viewName", v, "viewOldName", "",
				"description", "d", "displayName", "列表", "sysType", "0", "sortField", f, "sortRule", "asc", "showType", "0",
				"relationID", "", "fieldArr", f + ",10,120", "fieldArr2", "x,y,说明");
		post("/system/workflow/addStatusAction.do", "name", "新" + s, "description", "d", "statid", "-1", "objectid", "1001",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String stat = queryOne("select max(statid) from workprocess_stat where objectid=1001");
		post("/system/workflow/addTypeAction.do", "name", "类" + s, "description", "d", "defaultstatid", stat, "classid", "0", "objectid", "1001");
		String type = queryOne("select max(classid) from workprocess where objectid=1001");
		assertEquals("{success:true,root:[],msg:''}", post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "1001", "type", "1").trim());
		assertTrue(get("/vocation/workItem/workItemListAction.do?objectID=1001&viewFilter=" + v).contains("<td id=\"viewFilter\">" + v + "</td>"));

		String r = post("/vocation/workItem/saveWorkItemInfoAction.do", "objectID", "1001", "workItemID", "0", "fieldLen", "3", "statUserFlag", "false",
				"fileListLen", "0", "loadmenudata", "", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "1", "fieldList[0][fieldValue]", "item" + s,
				"fieldList[0][systype]", "1", "fieldList[1][fieldID]", f, "fieldList[1][fieldType]", "1", "fieldList[1][fieldValue]", "text" + s,
				"fieldList[1][systype]", "0", "fieldList[2][fieldID]", "objtype", "fieldList[2][fieldType]", "0", "fieldList[2][fieldValue]", type,
				"fieldList[2][systype]", "1");
		String id = queryOne("select id from workitem_1001 where name=?", "item" + s);
		assertTrue(r, r.startsWith("{'success':true,'workItemID':'" + id + "'"));
		assertEquals(stat, queryOne("select objstat from workitem_1001 where id=?", id));
		assertEquals("text" + s, queryOne("select " + f + " from workitem_1001_field where itemid=?", id));
		r = get("/vocation/workItem/workItemListDataAction.do?objectID=1001&viewFilter=" + v + "&start=0&limit=50&searchByFilterid=1&loadmenudata=0");
		assertTrue(r, r.contains("id:'" + id + "'") && r.contains(f + ":'text" + s + "'"));

		// searched for with the last search field left empty: listed (a stored value with an apostrophe escaped) and exported
		exec("update workitem_1001_field set " + f + "=? where itemid=?", "O'Brien " + s, id);
		String[] search = { "objectID", "1001", "viewFilter", v, "searchByFilterid", "1", "loadmenudata", "0",
				"fieldName", "name;;;" + f, "fieldType", "1;;;1", "fieldValue", "1_1_item" + s + ";;;" };
		r = post("/vocation/workItem/workItemListDataAction.do?start=0&limit=50", search);
		assertTrue(r, r.contains("id:'" + id + "'") && r.contains(f + ":'O\\'Brien " + s + "'"));
		r = post("/vocation/workItem/exportWorkItemListAction.do", search);
		assertTrue(r, r.startsWith("{'success':true,'fileName':'"));
		new java.io.File("src/main/webapp/download/workItem", r.substring(r.indexOf("'fileName':'") + 12, r.lastIndexOf("'"))).delete();
	}

	/** The older vocation work-item form (/vocation/mywork/workItem) on the risks (92): an item named with an apostrophe is saved, and its
	 * name comes back with the apostrophe escaped, so the form's script reply stays whole. */
	public void testMyworkFormEchoesANameWithAnApostrophe() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36), name = "O'Brien " + s;
		post("/system/workflow/addStatusAction.do", "name", "新" + s, "description", "d", "statid", "-1", "objectid", "92",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String stat = queryOne("select max(statid) from workprocess_stat where objectid=92");
		post("/system/workflow/addTypeAction.do", "name", "类" + s, "description", "d", "defaultstatid", stat, "classid", "0", "objectid", "92");
		String type = queryOne("select max(classid) from workprocess where objectid=92");

		String r = post("/vocation/mywork/workItem/saveWorkItemInfoAction.do", "objectID", "92", "workItemID", "0", "fieldLen", "2",
				"statUserFlag", "false", "fileListLen", "0", "loadmenudata", "", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "0",
				"fieldList[0][fieldValue]", name, "fieldList[0][systype]", "1", "fieldList[1][fieldID]", "objtype", "fieldList[1][fieldType]", "0",
				"fieldList[1][fieldValue]", type, "fieldList[1][systype]", "1");
		String id = queryOne("select id from workitem_92 where name=?", name);
		assertEquals(r, "{'success':true,'workItemID':'" + id + "','workItemName':'O\\'Brien " + s + "'}", r);
	}
}
