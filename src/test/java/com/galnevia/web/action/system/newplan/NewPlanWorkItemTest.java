package com.galnevia.web.action.system.newplan;

import com.galnevia.WebTestCase;

/**
 * Work items of the new plan (workItemService4phase): they live in the entity's phaseworkitem_ table.
 */
public class NewPlanWorkItemTest extends WebTestCase {

	/** The assignee settings of a work item's status are found from the status the item has in phaseworkitem_151. */
	public void testAssigntoInfoOfTheItemsStatus() throws Exception {
		exec("insert into phaseworkitem_151(id, name, delflag, objstat) values (958151, '分配工作项', 0, 958151)");
		exec("insert into cfg_stat_user(entityid, statid, initusertype, inituserid, inituserflag, lastuserflag, startsetflag) values (151, 958151, 1, '1', 1, 0, 1)");
		try {
			login();
			String r = get("/system/newplan/workItem/getAssigntoInfoAction.do?objectID=151&workItemID=958151");
			assertEquals("{'success':true,'initUserType':'1','initUserID':'1','initUserFlag':'1','lastUserFlag':'0','startSetFlag':'1'}", r.trim());
		} finally {
			exec("delete from cfg_stat_user where entityid=151 and statid=958151");
			exec("delete from phaseworkitem_151 where id=958151");
		}
	}

	/** Phase work-item type 151 published on its type screen: the item saved goes into phaseworkitem_151 and its field table, and is listed. */
	public void testPublishedPhaseTypeListsTheItemSaved() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36), f = "pf" + s;
		post("/system/workitem/entityFieldAction.do", "method", "saveFieldInfo", "entityID", "151", "fieldOldName", "", "fieldName", f,
				"displayName", "说明", "dataType", "1", "requestLevel", "1", "searchable", "1", "description", "d", "defaultVal", "",
				"displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "");
		post("/system/workitem/entityViewAction.do", "method", "saveEntityView", "entityID", "151", "viewName", "listview", "viewOldName", "",
				"description", "d", "displayName", "列表", "sysType", "0", "sortField", f, "sortRule", "asc", "showType", "0",
				"relationID", "", "fieldArr", f + ",10,120", "fieldArr2", "x,y,说明");
		post("/system/workflow/addStatusAction.do", "name", "新" + s, "description", "d", "statid", "-1", "objectid", "151",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String stat = queryOne("select max(statid) from workprocess_stat where objectid=151");
		post("/system/workflow/addTypeAction.do", "name", "类" + s, "description", "d", "defaultstatid", stat, "classid", "0", "objectid", "151");
		String type = queryOne("select max(classid) from workprocess where objectid=151");
		assertEquals("{success:true,root:[],msg:''}", post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "151", "type", "1").trim());

		String r = post("/system/newplan/workItem/saveWorkItemInfoAction.do", "objectID", "151", "workItemID", "0", "fieldLen", "3", "statUserFlag", "false",
				"fileListLen", "0", "loadmenudata", "", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "1", "fieldList[0][fieldValue]", "item" + s,
				"fieldList[0][systype]", "1", "fieldList[1][fieldID]", f, "fieldList[1][fieldType]", "1", "fieldList[1][fieldValue]", "text" + s,
				"fieldList[1][systype]", "0", "fieldList[2][fieldID]", "objtype", "fieldList[2][fieldType]", "0", "fieldList[2][fieldValue]", type,
				"fieldList[2][systype]", "1");
		String id = queryOne("select id from phaseworkitem_151 where name=?", "item" + s);
		assertTrue(r, r.startsWith("{'success':true,'workItemID':'" + id + "'"));
		assertEquals(stat, queryOne("select objstat from phaseworkitem_151_stat where itemid=?", id));
		assertEquals("text" + s, queryOne("select " + f + " from phaseworkitem_151_field where itemid=?", id));
		r = get("/system/newplan/workItem/workItemListDataAction.do?objectID=151&viewFilter=listview&start=0&limit=50&searchByFilterid=1&loadmenudata=0");
		assertTrue(r, r.contains("id:'" + id + "'") && r.contains(f + ":'text" + s + "'"));
	}

	/** Type 151 published with a field (once), a form bound to a new status, the picker's view (rstview), a list view and the search forms: an item saved in it; returns {field, form, status, id}. */
	private String[] publishedItem() throws Exception {
		String s = Long.toString(System.nanoTime() % 1000000, 36), f = "jfield", form = "jform" + s;
		if (queryOne("select name from field_info where entityid=151 and name=?", f) == null)
			post("/system/workitem/entityFieldAction.do", "method", "saveFieldInfo", "entityID", "151", "fieldOldName", "", "fieldName", f,
					"displayName", "说明", "dataType", "1", "requestLevel", "0", "searchable", "1", "description", "d", "defaultVal", "",
					"displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "");
		for (String name : new String[] { form, "searchform", "findform" }) {
			if (queryOne("select name from form_info where entityid=151 and name=?", name) != null) continue;
			post("/system/workitem/formAction.do", "method", "saveFormInfo", "entityID", "151", "formName", name, "formOldName", "",
					"displayName", "表单", "description", "d", "sysType", "0");
			post("/system/workitem/formAction.do", "method", "savaSectionInfo", "entityID", "151", "formName", name, "secName", "base",
					"secOldName", "", "displayName", "基本", "description", "d", "wrapable", "1", "viewable", "1", "defaultwrap", "1",
					"sysType", "0", "sequencekey", "1");
			post("/system/workitem/formAction.do", "method", "saveFormFieldInfo", "entityID", "151", "formName", name, "secName", "base",
					"secOldName", "", "fieldOldName", "", "description", "", "inputType", "1", "holdColNum", "1", "fieldName", f,
					"displayName", "说明", "lableName", "说明", "sequencekey", "1");
		}
		for (String view : new String[] { "rstview", "jview" })
			if (queryOne("select name from entity_view where entityid=151 and name=?", view) == null)
				post("/system/workitem/entityViewAction.do", "method", "saveEntityView", "entityID", "151", "viewName", view, "viewOldName", "",
						"description", "d", "displayName", "视图", "sysType", "0", "sortField", f, "sortRule", "asc", "showType", "0",
						"relationID", "", "fieldArr", f + ",10,120", "fieldArr2", "x,y,说明");
		post("/system/workflow/addStatusAction.do", "name", "开" + s, "description", "d", "statid", "-1", "objectid", "151",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String stat = queryOne("select max(statid) from workprocess_stat where objectid=151");
		post("/system/workitem/entityStateAction.do", "method", "saveEntityRelationForm", "entityID", "151", "paramArr", "x,开" + s + ",1," + form);
		post("/system/workflow/addTypeAction.do", "name", "型" + s, "description", "d", "defaultstatid", stat, "classid", "0", "objectid", "151");
		String type = queryOne("select max(classid) from workprocess where objectid=151");
		assertEquals("{success:true,root:[],msg:''}", post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "151", "type", "1").trim());
		post("/system/newplan/workItem/saveWorkItemInfoAction.do", "objectID", "151", "workItemID", "0", "fieldLen", "3", "statUserFlag", "false",
				"fileListLen", "0", "loadmenudata", "", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "1", "fieldList[0][fieldValue]", "item" + s,
				"fieldList[0][systype]", "1", "fieldList[1][fieldID]", f, "fieldList[1][fieldType]", "1", "fieldList[1][fieldValue]", "text" + s,
				"fieldList[1][systype]", "0", "fieldList[2][fieldID]", "objtype", "fieldList[2][fieldType]", "0", "fieldList[2][fieldValue]", type,
				"fieldList[2][systype]", "1");
		return new String[] { f, form, stat, queryOne("select id from phaseworkitem_151 where name=?", "item" + s) };
	}

	/** An item of the published type opens on the form bound to its status. */
	public void testItemOpensOnItsStatusForm() throws Exception {
		login();
		String[] w = publishedItem();
		String page = get("/system/newplan/workItem/workItemInfoAction.do?objectID=151&loadmenudata=0&workItemID=" + w[3]);
		assertTrue(page, page.contains("<th>name</th><td>" + w[1] + "</td>") && page.contains("<th>detailLevel</th><td>2</td>"));
	}

	/** An item moved on to another status: the item, its status history and its record with the remark. */
	public void testItemMovedToAnotherStatus() throws Exception {
		login();
		String[] w = publishedItem();
		post("/system/workflow/addStatusAction.do", "name", "闭" + w[3], "description", "d", "statid", "-1", "objectid", "151",
				"firperson", "2", "lastperson", "0", "startwfperson", "0");
		String next = queryOne("select max(statid) from workprocess_stat where objectid=151");
		assertEquals("{'success':true}", post("/system/newplan/workItem/changeWorkItemStatAction.do", "objectID", "151", "workItemID", w[3],
				"statID", next, "userID", "1", "remark", "done" + w[3], "opName", "go").trim());
		assertEquals(next, queryOne("select objstat from phaseworkitem_151 where id=?", w[3]));
		assertEquals(w[2], queryOne("select objstat from phaseworkitem_151_stat where itemid=? and finishdate is not null", w[3]));
		assertEquals("go", queryOne("select opname from phaseworkitem_151_rec where itemid=? and remark=?", w[3], "done" + w[3]));
	}

	/** A user is given access to an item and taken off again. */
	public void testItemAccessGivenAndTaken() throws Exception {
		login();
		String[] w = publishedItem();
		post("/system/newplan/workItem/addworkitemAccessAction.do", "objectID", "151", "workItemID", w[3], "userstr", "0", "idstr", "1");
		assertEquals("1", queryOne("select accesstype from phaseworkitem_151_access where id=? and userid=1 and roleid=0", w[3]));
		post("/system/newplan/workItem/deleteworkitemAccessControlAction.do", "objectID", "151", "workItemID", w[3], "userid", "1", "roleid", "0");
		assertNull(queryOne("select id from phaseworkitem_151_access where id=?", w[3]));
	}

	/** The search page of the published type offers its search form with the type's statuses. */
	public void testSearchFormOffered() throws Exception {
		login();
		String[] w = publishedItem();
		String page = get("/system/newplan/workItem/searchWorkItemAction.do?objectID=151");
		assertTrue(page, page.contains("<th>name</th><td>searchform</td>") && page.contains("<th>statid</th><td>" + w[2] + "</td>"));
	}

	/** The list exported to Excel holds the item's field (the sheet's text in UTF-16). */
	public void testListExported() throws Exception {
		login();
		String[] w = publishedItem();
		String r = get("/system/newplan/workItem/exportWorkItemListAction.do?objectID=151&viewFilter=jview&searchByFilterid=1");
		assertTrue(r, r.startsWith("{'success':true,'fileName':'"));
		java.io.File xls = new java.io.File("src/main/webapp/download/workItem", r.substring(r.indexOf("'fileName':'") + 12, r.lastIndexOf("'")));
		try {
			String text = queryOne("select " + w[0] + " from phaseworkitem_151_field where itemid=?", w[3]);
			assertTrue(new String(java.nio.file.Files.readAllBytes(xls.toPath()), "ISO-8859-1").contains(new String(text.getBytes("UTF-16LE"), "ISO-8859-1")));
		} finally {
			xls.delete();
		}
	}

	/** An item named O'Brien with a note of D'Arcy is saved, and renamed O'Hara, as typed. */
	public void testItemNamedWithAnApostrophe() throws Exception {
		login();
		String[] w = publishedItem();
		String type = queryOne("select objtype from phaseworkitem_151 where id=?", w[3]), s = w[3];
		String r = post("/system/newplan/workItem/saveWorkItemInfoAction.do", "objectID", "151", "workItemID", "0", "fieldLen", "3", "statUserFlag", "false",
				"fileListLen", "0", "loadmenudata", "", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "1", "fieldList[0][fieldValue]", "O'Brien " + s,
				"fieldList[0][systype]", "1", "fieldList[1][fieldID]", w[0], "fieldList[1][fieldType]", "1", "fieldList[1][fieldValue]", "D'Arcy " + s,
				"fieldList[1][systype]", "0", "fieldList[2][fieldID]", "objtype", "fieldList[2][fieldType]", "0", "fieldList[2][fieldValue]", type,
				"fieldList[2][systype]", "1");
		String id = queryOne("select id from phaseworkitem_151 where name=?", "O'Brien " + s);
		assertTrue(r, id != null && r.startsWith("{'success':true,'workItemID':'" + id + "'"));
		assertEquals("D'Arcy " + s, queryOne("select " + w[0] + " from phaseworkitem_151_field where itemid=?", id));
		r = post("/system/newplan/workItem/saveWorkItemInfoAction.do", "objectID", "151", "workItemID", id, "fieldLen", "2", "fileListLen", "0", "loadmenudata", "",
				"fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "1", "fieldList[0][fieldValue]", "O'Hara " + s, "fieldList[0][systype]", "1",
				"fieldList[1][fieldID]", w[0], "fieldList[1][fieldType]", "1", "fieldList[1][fieldValue]", "D'Arcy's " + s, "fieldList[1][systype]", "0");
		assertTrue(r, r.startsWith("{'success':true"));
		assertEquals("O'Hara " + s, queryOne("select name from phaseworkitem_151 where id=?", id));
		assertEquals("D'Arcy's " + s, queryOne("select " + w[0] + " from phaseworkitem_151_field where itemid=?", id));
	}

	/** An item is deleted. */
	public void testItemDeleted() throws Exception {
		login();
		String[] w = publishedItem();
		assertEquals("{'success':true}", get("/system/newplan/workItem/delWorkItemAction.do?objectID=151&workItemID%5B%5D=" + w[3]).trim());
		assertNull(queryOne("select id from phaseworkitem_151 where id=?", w[3]));
	}

	/** The picker of phase work items lists the item with its field, and shows its columns and search form. */
	public void testPickerListsTheItem() throws Exception {
		login();
		String[] w = publishedItem();
		String text = queryOne("select " + w[0] + " from phaseworkitem_151_field where itemid=?", w[3]);
		String page = get("/system/workitem/entityListAction.do?sdo=list&objectID=151&start=0&limit=500");
		assertTrue(page, page.contains("id:'" + w[3] + "'") && page.contains(w[0] + ":'" + text + "'"));
		page = get("/system/workitem/entityListAction.do?sdo=listRadioToolbarPhase&objectID=151&isForwardJsp=true");
		assertTrue(page, page.contains("<th>fieldList</th>"));
		page = get("/system/workitem/entityListAction.do?sdo=searchWorkItemPhase&objectID=151&isForwardJsp=true");
		assertTrue(page, page.contains("<th>name</th><td>findform</td>"));
	}

	/** An item whose field holds an apostrophe is listed with it escaped, so the list still loads. */
	public void testItemWithAnApostropheIsListed() throws Exception {
		login();
		String[] w = publishedItem();
		post("/system/workitem/entityViewAction.do", "method", "saveEntityView", "entityID", "151", "viewName", "listview", "viewOldName", "",
				"description", "d", "displayName", "列表", "sysType", "0", "sortField", w[0], "sortRule", "asc", "showType", "0",
				"relationID", "", "fieldArr", w[0] + ",10,120", "fieldArr2", "x,y,说明");
		post("/system/workitem/entityAction.do", "method", "publicEntityInfo", "entityID", "151", "type", "1");
		post("/system/newplan/workItem/saveWorkItemInfoAction.do", "objectID", "151", "workItemID", w[3], "fieldLen", "2", "fileListLen", "0", "loadmenudata", "",
				"fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "1", "fieldList[0][fieldValue]", "item" + w[3], "fieldList[0][systype]", "1",
				"fieldList[1][fieldID]", w[0], "fieldList[1][fieldType]", "1", "fieldList[1][fieldValue]", "D'Arcy " + w[3], "fieldList[1][systype]", "0");
		String r = get("/system/newplan/workItem/workItemListDataAction.do?objectID=151&viewFilter=listview&start=0&limit=500&searchByFilterid=1&loadmenudata=0");
		assertTrue(r, r.contains(w[0] + ":'D\\'Arcy " + w[3] + "'"));
	}

	/** A search whose last field is left empty lists the items matching the filled one. */
	public void testSearchWithEmptyLastField() throws Exception {
		login();
		String[] w = publishedItem();
		String name = queryOne("select name from phaseworkitem_151 where id=?", w[3]);
		String r = post("/system/newplan/workItem/workItemListDataAction.do", "objectID", "151", "start", "0", "limit", "500", "searchByFilterid", "1",
				"loadmenudata", "0", "fieldName", "name;;;" + w[0], "fieldType", "1;;;1", "fieldValue", "1_1_" + name + ";;;");
		assertTrue(r, r.contains("id:'" + w[3] + "'"));
	}
}
