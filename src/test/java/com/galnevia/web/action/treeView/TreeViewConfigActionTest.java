package com.galnevia.web.action.treeView;

import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * Tree view configuration (treeViewConfigService): the list of tree views (view type 0, with the main entity's name) and deleting
 * them. Saving a new one reads the main entity from the work-item configuration.
 */
public class TreeViewConfigActionTest extends WebTestCase {

	public void testListAndDelete() throws Exception {
		exec("insert into treeview_baseinfo(id, name, mainentityid, showlevel, description, viewtype) values "
				+ "(9881, '树视图甲', 1, 2, '说明甲', 0), (9882, '树视图乙', 9, 1, '说明乙', 0), (9883, '查找视图', 1, 1, '', 1)");
		login();
		String r = get("/treeView/treeViewConfigAction.do?method=getTreeViewData&accessFlag=2&vocationID=0");
		assertTrue(r, r.contains("\"mainEntityID\":1,\"mainEntityName\":\"项目\",\"name\":\"树视图甲\",\"viewType\":0,\"description\":\"说明甲\",\"id\":9881,\"showLevel\":2"));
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

	public void testLevelMovedUnderAnotherParentIsListedThere() throws Exception {
		exec("insert into treeview_entitylevel(id, treeid, entityid, parentid, sequencekey, oneselflevel, relationid, fluctuaterelationid) values "
				+ "(98910, 9891, 1, 0, 1, 0, 0, 0), (98911, 9891, 1, 98910, 10001, 0, 0, 0), (98912, 9891, 1, 98910, 10002, 0, 0, 0), "
				+ "(98913, 9891, 1, 98911, 100010001, 0, 0, 0), (98914, 9891, 1, 98911, 100010002, 0, 0, 0), (98915, 9891, 1, 98911, 100010003, 0, 0, 0), "
				+ "(98916, 9891, 1, 98912, 100020001, 0, 0, 0), (98917, 9891, 1, 98912, 100020002, 0, 0, 0)");
		login();
		// the second level of the first parent goes below the first level of the second parent
		assertEquals("{success:true}", get("/treeView/treeViewEntityLevelAction.do?method=moveTreeViewEntityLevel"
				+ "&id=98914&parentId=98911&targetId=98916&targetParentId=98912&point=below").trim());
		String r = get("/treeView/treeViewEntityLevelAction.do?method=getTreeViewEntityLevelList&treeViewID=9891");
		assertEquals(r, "98910,98911,98913,98915,98912,98916,98914,98917", r.replaceAll("\"id\":(\\d+)|.", "$1").replaceAll("(\\d{5})(?=\\d)", "$1,"));
		assertEquals("98916:100020001,98914:100020002,98917:100020003",
				queryOne("select group_concat(concat(id, ':', sequencekey) order by sequencekey) from treeview_entitylevel where parentid=98912"));
		// the last level goes above the first of the same parent
		get("/treeView/treeViewEntityLevelAction.do?method=moveTreeViewEntityLevel&id=98917&parentId=98912&targetId=98916&targetParentId=98912&point=above");
		assertEquals("98917:100020001,98916:100020002,98914:100020003",
				queryOne("select group_concat(concat(id, ':', sequencekey) order by sequencekey) from treeview_entitylevel where parentid=98912"));
	}

	/** A tree view's columns: added, renamed, sorted, bound to an entity's field, unbound and removed. */
	public void testColumnsEdited() throws Exception {
		login();
		String F = "/treeView/treeViewShowFieldAction.do";
		assertEquals("{success:true}", post(F, "method", "saveTreeShowFileds", "treeViewID", "9895", "bj", "2", "displayName", "列甲,列乙", "width", "100,120").trim());
		assertEquals("列甲:100:2:-1,列乙:120:3:-1", queryOne("select group_concat(name||':'||width||':'||sequencekey||':'||fieldtype order by sequencekey) from treeview_showfield where treeid=9895"));
		String a = queryOne("select id from treeview_showfield where treeid=9895 and name='列甲'");
		String b = queryOne("select id from treeview_showfield where treeid=9895 and name='列乙'");

		assertTrue(post(F, "method", "updateShowFiledList", "id", a, "bj", "1").contains(a + ",列甲,100"));
		assertEquals("{success:true}", post(F, "method", "updateShowFiledList", "id", a, "bj", "2", "names", "列丙", "width", "90").trim());
		assertEquals("{success:true}", post(F, "method", "sortDashShowFiled", "sequenceStr", a + ":2," + b + ":1").trim());
		assertEquals("列乙:120:2,列丙:90:3", queryOne("select group_concat(name||':'||width||':'||sequencekey order by sequencekey) from treeview_showfield where treeid=9895"));

		assertEquals("{success:true}", post(F, "method", "appointFileds", "treeViewID", "9895", "entityid", "1", "showfiledid", a, "entityfiledid", "-1", "name", "projectname", "fieldType", "1").trim());
		assertEquals("1", queryOne("select fieldtype from treeview_showfield where id=?", a));
		String ef = queryOne("select id from treeview_entityfield where fieldid=? and entityid=1 and fieldname='projectname'", a);
		assertNotNull(ef);
		assertEquals("{success:true}", post(F, "method", "delShowFiledorAppoint", "bj", "1", "showFiledid", a, "entityfiledid", ef).trim());
		assertEquals("-1:0", queryOne("select fieldtype||':'||(select count(*) from treeview_entityfield where fieldid=?) from treeview_showfield where id=?", a, a));
		assertEquals("{success:true}", post(F, "method", "delShowFiledorAppoint", "id", b).trim());
		assertEquals("列丙", queryOne("select group_concat(name) from treeview_showfield where treeid=9895"));
	}

	/** A column of an entity's field is saved with its field, a name with an apostrophe too. */
	public void testColumnOfAFieldSaved() throws Exception {
		login();
		try {
			assertEquals("{success:true}", post("/treeView/treeViewShowFieldAction.do", "method", "saveTreeShowFileds", "treeViewID", "9896", "bj", "1",
					"entityIDs", "1", "displayName", "O'Neil列", "fieldName", "projectname", "fieldType", "1").trim());
			assertEquals("O'Neil列:160:2:1:projectname", queryOne("select s.name||':'||s.width||':'||s.sequencekey||':'||s.fieldtype||':'||e.fieldname"
					+ " from treeview_showfield s join treeview_entityfield e on e.fieldid=s.id and e.entityid=1 where s.treeid=9896"));
		} finally {
			exec("delete from treeview_entityfield where fieldid in (select id from treeview_showfield where treeid=9896)");
			exec("delete from treeview_showfield where treeid=9896");
		}
	}

	/** A tree view's shown depth and a level's relations are saved. */
	public void testLevelsEdited() throws Exception {
		exec("insert into treeview_baseinfo(id, name, mainentityid, showlevel, description, viewtype) values (9895, '树视图丁', 1, 1, '', 0)");
		exec("insert into treeview_entitylevel(id, treeid, entityid, parentid, sequencekey, oneselflevel, relationid, fluctuaterelationid) values (98950, 9895, 1, 0, 1, 0, 0, 0)");
		login();
		String L = "/treeView/treeViewEntityLevelAction.do";
		assertEquals("{success:true}", post(L, "method", "updateTreeViewLevelShu", "treeViewID", "9895", "showlevel", "3").trim());
		assertEquals("3", queryOne("select showlevel from treeview_baseinfo where id=9895"));
		assertEquals("{success:true}", post(L, "method", "updateTreeViewLevel", "id", "98950", "oneselfLevel", "1", "relationID", "7", "fluctuaterelationid", "8").trim());
		assertEquals("1:7:8", queryOne("select oneselflevel||':'||relationid||':'||fluctuaterelationid from treeview_entitylevel where id=98950"));
	}

	/** A new tree view of projects is saved with its main entity as its first level. */
	public void testNewTreeViewSavedWithItsFirstLevel() throws Exception {
		login();
		String r = post("/treeView/treeViewConfigAction.do?method=saveTreeView", "treeViewID", "0", "name", URLEncoder.encode("项目树", "UTF-8"),
				"viewType", "0", "mainEntityID", "1");
		String id = queryOne("select id from treeview_baseinfo where name='项目树' and mainentityid=1 and viewtype=0");
		assertEquals("{success:" + id + "}", r.trim());
		assertEquals("1|0|1000", queryOne("select concat_ws('|', entityid, parentid, sequencekey) from treeview_entitylevel where treeid=?", id));
	}
}
