package com.galnevia.web.action.system.shortcut;

import com.galnevia.WebTestCase;

/**
 * Navigation and shortcuts: a navigation area with two groups under it, the product navigation tree;
 * two shortcuts saved, listed and one deleted. The navigation screen posts UTF-8, so names are plain.
 */
public class NavigationAndShortcutTest extends WebTestCase {

	public void testNavigationAreaAndGroups() throws Exception {
		login();
		String n = "area" + System.currentTimeMillis() % 100000;
		String a = "/system/navigation/navigationManageAction.do";
		post(a, "themethod", "creatNP1", "isSelfDefining", "0", "name", n);
		String area = queryOne("select id from navigation_product where name=? and businesstype=1", n);
		assertEquals("{\"successful\":true}", post(a, "themethod", "creatNP2", "areaId", area, "setHidden", "0", "name", n + "g1").trim());
		post(a, "themethod", "creatNP2", "areaId", area, "setHidden", "0", "name", n + "g2");
		assertEquals("2", queryOne("select count(*) from navigation_product where parentid=? and businesstype=2", area));
		String page = post(a, "themethod", "loadProductNavigation");
		assertTrue(page, page.contains("\"name\":\"" + n + "\""));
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
}
