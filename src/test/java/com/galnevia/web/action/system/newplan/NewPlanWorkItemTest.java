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
}
