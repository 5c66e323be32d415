package com.galnevia.web.action.treeView;

import com.galnevia.WebTestCase;

/**
 * Tree view configuration (treeViewConfigService): the list of tree views (view type 0) and deleting
 * them. Saving a new one reads the main entity from the work-item configuration.
 */
public class TreeViewConfigActionTest extends WebTestCase {

	public void testListAndDelete() throws Exception {
		exec("insert into treeview_baseinfo(id, name, mainentityid, showlevel, description, viewtype) values "
				+ "(9881, '树视图甲', 1, 2, '说明甲', 0), (9882, '树视图乙', 9, 1, '说明乙', 0), (9883, '查找视图', 1, 1, '', 1)");
		login();
		String r = get("/treeView/treeViewConfigAction.do?method=getTreeViewData&accessFlag=2&vocationID=0");
		assertTrue(r, r.contains("\"mainEntityID\":1,\"mainEntityName\":\"\",\"name\":\"树视图甲\",\"viewType\":0,\"description\":\"说明甲\",\"id\":9881,\"showLevel\":2"));
		assertTrue(r, r.contains("\"name\":\"树视图乙\"") && !r.contains("查找视图"));

		r = post("/treeView/treeViewConfigAction.do?method=delTreeViewData", "treeID[]", "9882", "treeID[]", "9883");
		assertEquals("{success:true}", r.trim());
		assertEquals("9881", queryOne("select group_concat(id) from treeview_baseinfo where id between 9881 and 9883"));

		// a new tree view needs its main entity in the work-item configuration
		r = post("/treeView/treeViewConfigAction.do?method=saveTreeView", "treeViewID", "0", "name", "树视图丙", "viewType", "0", "mainEntityID", "9999");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
		assertEquals("0", queryOne("select count(*) from treeview_baseinfo where name='树视图丙'"));
		// an entity not opened for tree views answers a readable false
		assertEquals("{success:false}", get("/treeView/treeViewEntityLevelAction.do?method=getXjEntityEnable&entityID=9999").trim());
	}
}
