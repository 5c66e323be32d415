package com.galnevia.web.action.treeView;

import com.galnevia.WebTestCase;

/**
 * Running a tree view (treeViewRunService, at the stored navigation path /org/treeView/): before it
 * runs, the view is checked for levels whose business entities are configured and open
 * (entity_info, entity_stat). With no entity configured the check stops it with the code's message.
 */
public class TreeViewRunActionTest extends WebTestCase {

	public void testCheckBeforeRun() throws Exception {
		exec("insert into treeview_baseinfo(id, name, mainentityid, showlevel, description, viewtype) values (9941, '运行树', 1, 2, '', 0)");
		exec("insert into treeview_entitylevel(id, treeid, entityid, parentid, sequencekey, oneselflevel, relationid, fluctuaterelationid) values (9941, 9941, 9941, 0, 1, 0, 0, 0)");
		login();
		String r = get("/org/treeView/treeViewRunAction.do?method=checkTreeView&treeViewID=9941");
		assertTrue(r, r.contains("<div id=\"errorMessage\">缺少树视图配置中的某个业务实体，或树视图中的某个业务实体被禁用。</div>"));
		assertEquals("[]", get("/org/treeView/treeViewRunAction.do?method=getTreeViewData&treeViewID=9941&node=0").trim());
	}
}
