package com.galnevia.web.action.system.shortcut;

import com.galnevia.WebTestCase;

/**
 * Navigation and shortcuts: a navigation area with two groups under it, the product navigation tree;
 * an area with an uploaded icon, served from the icon folder;
 * an entity's navigation built from its relations; two shortcuts saved, listed and one deleted. The navigation screen posts UTF-8, so names are plain.
 */
public class NavigationAndShortcutTest extends WebTestCase {

	/** A new area has no key until the page saves the whole tree; the areas made here go, with their groups. */
	protected void tearDown() throws Exception {
		exec("delete from navigation_product where sequencekey like 'null%'");
	}

	public void testNavigationAreaAndGroups() throws Exception {
		login();
		String n = "area" + System.currentTimeMillis() % 100000;
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "creatNP1", "isSelfDefining", "0", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		assertEquals("{\"successful\":false}", post(a, "themethod", "checkAreaName", "eid", "-1", "name", n).trim());
		assertEquals("{\"successful\":true}", post(a, "themethod", "checkAreaName", "eid", "-1", "name", n.toUpperCase()).trim());
		assertEquals("{\"successful\":true}", post(a, "themethod", "creatNP2", "areaId", area, "setHidden", "0", "name", n + "g1").trim());
		post(a, "themethod", "creatNP2", "areaId", area, "setHidden", "0", "name", n + "g2");
		assertEquals("2", queryOne("select count(*) from navigation_product where parentid=? and businesstype=2", area));
		String page = post(a, "themethod", "loadProductNavigation");
		assertTrue(page, page.contains("\"name\":\"" + n + "\""));
		// an entity's areas are checked the same way within the entity
		post(a, "themethod", "creatEntityNP1", "isSelfDefining", "0", "eid", "1001", "name", n);
		try {
			assertEquals("{\"successful\":false}", post(a, "themethod", "checkAreaName", "eid", "1001", "name", n).trim());
			assertEquals("{\"successful\":true}", post(a, "themethod", "checkAreaName", "eid", "1001", "name", n.toUpperCase()).trim());
			assertEquals("{\"successful\":true}", post(a, "themethod", "checkAreaName", "eid", "1002", "name", n).trim());
		} finally {
			exec("delete from navigation_entity where entityid=1001 and name=?", n);
		}
	}

	/** The link picker of the shipped area 组织管理 (loadLinks by area) offers its shipped links, named under that area. */
	public void testShippedAreaOffersItsLinks() throws Exception {
		login();
		String page = post("/system/navigation/navigationManageAction.do", "themethod", "loadLinks", "areaId", "1");
		assertTrue(page, page.contains("\"name\":\"用户管理\",\"delflag\":0,\"className\":\"\",\"areaName\":\"组织管理\""));
	}

	/** An area asked with its own icon but posted without a file fails: the page the action sends says so (error=1). */
	public void testAreaWithoutItsIconShowsTheError() throws Exception {
		login();
		String page = post("/system/navigation/navigationManageAction.do", "themethod", "creatNP1", "isSelfDefining", "1", "name", "noicon");
		assertTrue(page, page.contains("<td id=\"error\">1</td>"));
	}

	/** An entity's navigation follows its relations: a shown relation becomes a link open to all ('*'). */
	public void testEntityNavigationFollowsRelations() throws Exception {
		exec("insert into entity_rel_entityrelation(relationid,relationname,relationtype,mentityid,rentityid,mnavdisplay,rnavdisplay,mnavdisplayname,"
				+ "rnavdisplayname,issameentity,allowrelatedmentity,allowrelatedrentity,delflag,published) values(93101,'相关风险',1,1001,9,1,0,'风险','',0,1,1,0,1)");
		login();
		try {
			String page = post("/system/navigation/navigationManageAction.do", "themethod", "loadEntityNavigation", "eid", "1001");
			assertTrue(page, page.contains("\"linkName\":\"风险\",\"linkUrl\":\"\",\"linkCpID\":\"*\""));
			assertEquals("*", queryOne("select cpid from navigation_link where objid=93101 and restrictarea=-2"));
		} finally {
			exec("delete from entity_rel_entityrelation where relationid=93101");
			exec("delete from navigation_entity where linkid in (select id from navigation_link where objid=93101)");
			exec("delete from navigation_link where objid=93101");
		}
	}

	public void testShortcuts() throws Exception {
		login();
		String n = "快捷" + System.currentTimeMillis() % 100000;
		String s = "/system/shortcut/";
		assertTrue(post(s + "insertShortcutInfoAction.do", "shortcutname", n, "shortcutid", "0", "shortcuttype", "1", "description", "d", "urlid", "1")
				.contains("保存快捷信息成功"));
		post(s + "insertShortcutInfoAction.do", "shortcutname", n + "b", "shortcutid", "0", "shortcuttype", "1", "description", "d", "urlid", "1");
		String second = queryOne("select shortcutid from cfg_shortcut where shortcutname=?", n + "b");
		assertTrue(post(s + "shortcutListAction.do").contains(n + "b"));
		post(s + "delShortcutAction.do", "shortcutid", second);
		assertNull(queryOne("select shortcutid from cfg_shortcut where shortcutid=?", second));
		assertNotNull(queryOne("select shortcutid from cfg_shortcut where shortcutname=?", n));
	}

	/** A guide made with a step on a shortcut is listed with that step, its shortcut and its place. */
	public void testGuideListedWithItsSteps() throws Exception {
		login();
		String n = "向导" + System.currentTimeMillis() % 100000, s = "/system/shortcut/";
		post(s + "insertShortcutInfoAction.do", "shortcutname", n + "快捷", "shortcutid", "0", "shortcuttype", "1", "description", "d", "urlid", "1");
		String shortcut = queryOne("select shortcutid from cfg_shortcut where shortcutname=?", n + "快捷");
		post(s + "insertGuideInfoAction.do", "type", "0", "guideid", "0", "guidename", n, "description", "三步", "objtype", "1");
		String guide = queryOne("select guideid from cfg_guide where guidename=?", n);
		try {
			post(s + "insertGuideInfoAction.do", "type", "1", "guideid", guide, "guidename", n, "description", "三步", "objtype", "1",
					"guidestepid1", "0", "shortcutid", shortcut, "stepname", n + "第一步", "descrip", "填写");
			assertEquals("1", queryOne("select sequence from cfg_guidestep where guideid=? and shortcutid=? and stepname=?", guide, shortcut, n + "第一步"));
			String page = post(s + "getGuideListAction.do");
			int at = page.indexOf("<td>" + n + "</td>");
			assertTrue(page, at > 0 && page.indexOf("<td>" + n + "第一步</td>", at) > 0 && page.indexOf("<td>" + n + "快捷</td>", at) > 0);
		} finally {
			exec("delete from cfg_guidestep where guideid=?", guide);
			exec("delete from cfg_guide where guideid=?", guide);
			exec("delete from cfg_shortcut where shortcutid=?", shortcut);
		}
	}

	/** A guide step opened for editing shows the place in its guide that it was stored with. */
	public void testOpenedGuideStepShowsItsSequence() throws Exception {
		exec("insert into cfg_guidestep(guidestepid, guideid, sequence, stepname, shortcutid, description) values (93161, 93160, 3, '第三步', 0, 'd')");
		login();
		String page = post("/system/shortcut/getGuideStepInfoAction.do", "guidestepid", "93161", "objtype", "1");
		exec("delete from cfg_guidestep where guidestepid=93161");
		assertTrue(page, page.contains("<th>sequence</th><td>3</td>"));
	}

	public void testAreaWithOwnIcon() throws Exception {
		login();
		String n = "icon" + System.currentTimeMillis() % 100000;
		upload("/system/navigation/navigationManageAction.do", "file", "a.png", "image/png", new byte[] { 1, 2, 3 },
				"themethod", "creatNP1", "isSelfDefining", "1", "name", n);
		String url = queryOne("select i.url from navigation_icon i, navigation_product p where p.iconid=i.id and p.name=?", n);
		assertTrue(url, url.endsWith("_self.png"));
		get("/vframe/images/nav/" + url);
		assertEquals(200, status);
	}

	/** An area whose own icon file is no longer on disk takes a new icon of its own (editNP1). */
	public void testAreaIconReplacedWhenTheOldFileIsGone() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do", n = "gone" + System.currentTimeMillis() % 100000;
		upload(a, "file", "a.png", "image/png", new byte[] { 1, 2, 3 }, "themethod", "creatNP1", "isSelfDefining", "1", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		String icon = queryOne("select iconid from navigation_product where id=?", area);
		exec("update navigation_icon set url='gone_self.png' where id=?", icon);
		upload(a, "file", "b.png", "image/png", new byte[] { 4 }, "themethod", "editNP1", "id", area, "isSelfDefining", "1", "withFile", "1",
				"iconId", icon, "name", n);
		String url = queryOne("select i.url from navigation_icon i, navigation_product p where p.iconid=i.id and p.id=?", area);
		assertTrue(url, url != null && url.endsWith("_self.png") && !url.equals("gone_self.png"));
	}

	/** An item open only within a project (restrictArea 1) may not leave its area, and neither may the group holding it. */
	public void testProjectItemKeepsItsGroupInTheArea() throws Exception {
		login();
		String n = "keep" + System.currentTimeMillis() % 100000;
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "creatNP1", "isSelfDefining", "0", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		post(a, "themethod", "creatNP2", "areaId", area, "setHidden", "0", "name", n + "g");
		String group = queryOne("select id from navigation_product where parentid=? and businesstype=2", area);
		post(a, "themethod", "creatNP3", "setId", group, "linkId", "1", "rightIconId", "0", "restrictArea", "1", "name", n + "i");
		assertEquals("0", queryOne("select canmoveoff from navigation_product where parentid=? and businesstype=3", group));
		String page = post(a, "themethod", "loadSingleNP", "id", group);
		assertTrue(page, page.contains("\"canMoveOff\":0"));
	}

	/** A navigation node opened by id (loadSingleNP) shows the dynamic simple-entity flag it was stored with. */
	public void testOpenedNodeShowsItsDynamicSimpleEntityFlag() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do", n = "dyn" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "creatNP1", "isSelfDefining", "0", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		exec("update navigation_product set dynsimpleentity=2 where id=?", area);
		String page = post(a, "themethod", "loadSingleNP", "id", area);
		exec("delete from navigation_product where id=?", area);
		assertTrue(page, page.contains("\"dynSimpleEnity\":2"));
	}

	/** My navigation: a group added beside the items copied from the template takes an id of its own, so the next load keeps every item. */
	public void testMyGroupKeepsTheCopiedItems() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "resetMyworkNavigation");
		int rows = Integer.parseInt(queryOne("select count(*) from navigation_user_mywork where userid=1"));
		int next = Integer.parseInt(queryOne("select uidvalue from uidgenerator where uidname='navProductId'")) + 1;
		for (int m = Integer.parseInt(queryOne("select uidvalue from uidgenerator where uidname='navMyworkId'")); m < next; m += rows)
			post(a, "themethod", "resetMyworkNavigation");
		post(a, "themethod", "creatMYNP2", "areaId", queryOne("select id from navigation_user_mywork where userid=1 and parentid=0"), "setHidden", "0", "name", "mine");
		String page = post(a, "themethod", "loadMyworkNavigation");
		post(a, "themethod", "resetMyworkNavigation");
		assertEquals(page, 2, page.split("\"name\":\"mine\"").length);
		assertEquals(page, rows + 1, page.split("\"sequenceKey\"").length - 1);
	}

	/** My navigation: a group of my own renamed and hidden keeps both (editMYNP2), as the navigation tree then shows. */
	public void testMyGroupRenamed() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "resetMyworkNavigation");
		post(a, "themethod", "creatMYNP2", "areaId", queryOne("select id from navigation_user_mywork where userid=1 and parentid=0"), "setHidden", "0", "name", "myA");
		post(a, "themethod", "editMYNP2", "id", queryOne("select id from navigation_user_mywork where userid=1 and name='myA'"), "setHidden", "1", "name", "myB");
		String page = post(a, "themethod", "loadMyworkNavigation");
		post(a, "themethod", "resetMyworkNavigation");
		assertTrue(page, page.contains("\"name\":\"myB\",\"businessType\":2,\"level\":2,\"expand\":1,\"navHidden\":1"));
	}

	/** With the fixed first area given an icon of its own, a second area dragged into place after it is taken (updateNavList). */
	public void testAreaDraggedAfterTheFixedFirstArea() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do", n = "drag" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "creatNP1", "isSelfDefining", "0", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		String icon = queryOne("select iconid from navigation_product where id=1");
		try {
			upload(a, "file", "f.png", "image/png", new byte[] { 1 }, "themethod", "editNP1", "id", "1", "isSelfDefining", "1", "withFile", "1",
					"iconId", icon, "name", queryOne("select name from navigation_product where id=1"));
			// the first area with all below it, then the new area
			net.sf.json.JSONArray navs = new net.sf.json.JSONArray(), all = net.sf.json.JSONObject.fromObject(post(a, "themethod", "loadProductNavigation")).getJSONArray("res");
			for (int i = 0; i < all.size(); i++) if (all.getJSONObject(i).getString("sequenceKey").startsWith("0001")) navs.add(all.getJSONObject(i));
			for (int i = 0; i < all.size(); i++) if (all.getJSONObject(i).getString("id").equals(area)) navs.add(all.getJSONObject(i));
			String page = post(a, "themethod", "updateNavList", "codeType", "UTF-8", "curId", area, "drag", "1",
					"navs", java.net.URLEncoder.encode("{\"navs\":" + navs + "}", "UTF-8"));
			assertTrue(page, page.startsWith("{\"successful\":true"));
		} finally {
			exec("update navigation_product set iconid=? where id=1", icon);
			exec("delete from navigation_product where id=?", area);
		}
	}

	/** A navigation group is renamed and hidden (editNP2) and an item renamed (editNP3). */
	public void testGroupAndItemEdited() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do", n = "ed" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "creatNP1", "isSelfDefining", "0", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		post(a, "themethod", "creatNP2", "areaId", area, "setHidden", "0", "name", n + "g");
		String group = queryOne("select id from navigation_product where parentid=? and businesstype=2", area);
		post(a, "themethod", "creatNP3", "setId", group, "linkId", "1", "rightIconId", "0", "restrictArea", "0", "name", n + "i");
		String item = queryOne("select id from navigation_product where parentid=? and businesstype=3", group);
		assertEquals("{\"successful\":true}", post(a, "themethod", "editNP2", "id", group, "setHidden", "1", "name", n + "g2").trim());
		assertEquals(n + "g2|1", queryOne("select concat_ws('|',name,hidden) from navigation_product where id=?", group));
		assertEquals("{\"successful\":true}", post(a, "themethod", "editNP3", "id", item, "name", n + "i2").trim());
		assertEquals(n + "i2|" + group, queryOne("select concat_ws('|',name,parentid) from navigation_product where id=?", item));
	}

	/** A user's switch to merge a navigation of their own is saved and read back (setUserMyWorkCfg, loadUserMyWorkCfg); useSelfCfg sets it and gives the user the items. */
	public void testMyNavigationSwitch() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "loadUserMyWorkCfg");
		try {
			assertEquals("{\"useSelfdefiningMywork\":1}", post(a, "themethod", "setUserMyWorkCfg", "theVal", "1").trim());
			assertEquals("1", queryOne("select useselfdefiningmywork from navigation_user_cfg where userid=1"));
			assertEquals("{\"useSelfdefiningMywork\":1}", post(a, "themethod", "loadUserMyWorkCfg").trim());
			post(a, "themethod", "setUserMyWorkCfg", "theVal", "0");
			assertEquals("0", queryOne("select useselfdefiningmywork from navigation_user_cfg where userid=1"));
			exec("delete from navigation_user_mywork where userid=1");
			assertEquals("{\"successful\":true}", post(a, "themethod", "useSelfCfg").trim());
			assertEquals("1", queryOne("select useselfdefiningmywork from navigation_user_cfg where userid=1"));
			assertTrue(Integer.parseInt(queryOne("select count(*) from navigation_user_mywork where userid=1")) > 0);
		} finally {
			post(a, "themethod", "setUserMyWorkCfg", "theVal", "0");
		}
	}

	/** Links added to a group of my own (creatMYNP3) are stored under that group: its id as their parent, its key before theirs. */
	public void testLinksAddedToMyGroup() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "resetMyworkNavigation");
		try {
			post(a, "themethod", "creatMYNP2", "areaId", queryOne("select id from navigation_user_mywork where userid=1 and parentid=0"), "setHidden", "0", "name", "myLinks");
			String group = queryOne("select id from navigation_user_mywork where userid=1 and name='myLinks'");
			String key = queryOne("select sequencekey from navigation_user_mywork where id=?", group);
			assertEquals("{\"successful\":true}", post(a, "themethod", "creatMYNP3", "setId", group, "ids", "1,2").trim());
			assertEquals("2", queryOne("select count(*) from navigation_user_mywork where userid=1 and linkid in (1,2) and parentid=? and sequencekey like ?", group, key + "%"));
		} finally {
			post(a, "themethod", "resetMyworkNavigation");
		}
	}

	/** An entity's navigation area is renamed (editEntityNP1), keeping its entity and the generic icon. */
	public void testEntityAreaRenamed() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do", n = "ea" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "creatEntityNP1", "isSelfDefining", "0", "eid", "1001", "name", n);
		String area = queryOne("select id from navigation_entity where entityid=1001 and name=?", n);
		try {
			post(a, "themethod", "editEntityNP1", "id", area, "isSelfDefining", "0", "name", n + "b", "withFile", "0", "iconId", "0", "eid", "1001");
			assertEquals(n + "b|1001|1", queryOne("select concat_ws('|',name,entityid,iconid) from navigation_entity where id=?", area));
		} finally {
			exec("delete from navigation_entity where id=?", area);
		}
	}

	/** An entity's two areas, each opened (loadSingleNE), are dragged into the other order (updateEntityNavList) and numbered so. */
	public void testEntityAreasDragged() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do", n = "ed" + System.currentTimeMillis() % 100000, eid = "9" + System.currentTimeMillis() % 100000;
		post(a, "themethod", "creatEntityNP1", "isSelfDefining", "0", "eid", eid, "name", n + "a");
		post(a, "themethod", "creatEntityNP1", "isSelfDefining", "0", "eid", eid, "name", n + "b");
		String first = queryOne("select id from navigation_entity where entityid=? and name=?", eid, n + "a");
		String second = queryOne("select id from navigation_entity where entityid=? and name=?", eid, n + "b");
		try {
			net.sf.json.JSONObject b = net.sf.json.JSONObject.fromObject(post(a, "themethod", "loadSingleNE", "id", second));
			assertEquals(n + "b|1", b.getString("name") + "|" + b.getInt("businessType"));
			net.sf.json.JSONArray navs = new net.sf.json.JSONArray();
			navs.add(b);
			navs.add(net.sf.json.JSONObject.fromObject(post(a, "themethod", "loadSingleNE", "id", first)));
			String page = post(a, "themethod", "updateEntityNavList", "codeType", "UTF-8", "curId", second, "drag", "0", "eid", eid,
					"navs", java.net.URLEncoder.encode("{\"navs\":" + navs + "}", "UTF-8"));
			assertTrue(page, page.startsWith("{\"successful\":true"));
			assertEquals("0001|0002", queryOne("select concat_ws('|',(select sequencekey from navigation_entity where id=?),(select sequencekey from navigation_entity where id=?))", second, first));
		} finally {
			exec("delete from navigation_entity where entityid=?", eid);
		}
	}

	/** Items of my own navigation dragged into another order within their group are numbered so (updateMyworkNavList). */
	public void testMyItemsDragged() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "resetMyworkNavigation");
		try {
			net.sf.json.JSONArray all = net.sf.json.JSONObject.fromObject(post(a, "themethod", "loadMyworkNavigation")).getJSONArray("res");
			net.sf.json.JSONArray navs = new net.sf.json.JSONArray();
			for (int i = 0; i < all.size(); i++) navs.add(all.getJSONObject(i));
			// the first group's first two items change places
			Object item = navs.remove(2);
			navs.add(3, item);
			String moved = navs.getJSONObject(3).getString("id"), other = navs.getJSONObject(2).getString("id");
			String page = post(a, "themethod", "updateMyworkNavList", "codeType", "UTF-8", "curId", moved, "drag", "1",
					"navs", java.net.URLEncoder.encode("{\"navs\":" + navs + "}", "UTF-8"));
			assertTrue(page, page.startsWith("{\"successful\":true"));
			assertEquals(other + "," + moved, queryOne("select group_concat(id order by sequencekey) from navigation_user_mywork where userid=1 and id in (?,?)", moved, other));
		} finally {
			post(a, "themethod", "resetMyworkNavigation");
		}
	}

	/** A system template item not yet in my navigation is offered (loadMyworkLinksNew), copied into my group with its template id, and then no longer offered. */
	public void testTemplateItemCopiedToMyGroup() throws Exception {
		login();
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "resetMyworkNavigation");
		exec("insert into navigation_product(id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity)"
				+ " values(97101,'000100010099','tplItem',3,1,0,4,2,0,1,1,1,0,0)");
		try {
			assertTrue(post(a, "themethod", "loadMyworkLinksNew").contains("\"id\":97101,"));
			post(a, "themethod", "creatMYNP2", "areaId", queryOne("select id from navigation_user_mywork where userid=1 and parentid=0"), "setHidden", "0", "name", "myTpl");
			String group = queryOne("select id from navigation_user_mywork where userid=1 and name='myTpl'");
			assertEquals("{\"successful\":true}", post(a, "themethod", "creatMYNP3New", "setId", group, "ids", "97101").trim());
			assertEquals("tplItem,4", queryOne("select concat(name,',',linkid) from navigation_user_mywork where userid=1 and parentid=? and sysidref=97101", group));
			assertFalse(post(a, "themethod", "loadMyworkLinksNew").contains("\"id\":97101,"));
		} finally {
			exec("delete from navigation_product where id=97101");
			post(a, "themethod", "resetMyworkNavigation");
		}
	}
}
