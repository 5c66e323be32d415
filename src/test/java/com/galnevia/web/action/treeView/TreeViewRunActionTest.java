package com.galnevia.web.action.treeView;

import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * Running a tree view (treeViewRunService, at the stored navigation path /org/treeView/): before it
 * runs, the view is checked for levels whose business entities are configured and open
 * (entity_info, entity_stat). With no entity configured the check stops it with the code's message; a tree of
 * projects (entity 1) passes it and lists the projects.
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

	/**
	 * A tree view of projects saved on the screen (its name column bound to the project name) passes the check and runs: the first level lists
	 * the project. The projects other tests left (some with two managers, whose owner the level reads in one row) are set aside meanwhile.
	 */
	public void testProjectTreeSavedChecksAndRuns() throws Exception {
		addProject(99431, "树视图项目", "TV99431");
		exec("update pj_baseinfo set delflag=9 where delflag=0 and projectid<>99431");
		login();
		String t = post("/treeView/treeViewConfigAction.do?method=saveTreeView", "treeViewID", "0", "name", URLEncoder.encode("运行项目树", "UTF-8"),
				"viewType", "0", "mainEntityID", "1").replaceAll("\\D", "");
		try {
			String level = queryOne("select id from treeview_entitylevel where treeid=?", t);
			String r = get("/org/treeView/treeViewRunAction.do?method=checkTreeView&treeViewID=" + t);
			assertTrue(r, r.contains("<div id=\"successMessage\">"));
			r = get("/org/treeView/treeViewRunAction.do?method=getTreeViewData&treeViewID=" + t + "&id=0:0:0");
			assertTrue(r, r.contains("a1:'树视图项目'") && r.contains("TV_ID:'99431',TV_ENTITYID:'1',id:'0:0:0-1:" + level + ":99431'"));
		} finally {
			post("/treeView/treeViewConfigAction.do?method=delTreeViewData", "treeID[]", t);
			exec("delete from pj_baseinfo where projectid=99431");
			exec("update pj_baseinfo set delflag=0 where delflag=9");
		}
	}
}
