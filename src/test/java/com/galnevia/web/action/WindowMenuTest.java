package com.galnevia.web.action;

import com.galnevia.WebTestCase;

/**
 * Left menus of the object windows that the program links to (openWindowMenuAction reads menu/<fileName>.xml).
 */
public class WindowMenuTest extends WebTestCase {

	/** The project window (ProjectURL: leftFrame fileName=pjinfos, selectItemID=20) opens its left menu on 基本信息, the window's own page. */
	public void testProjectWindowMenu() throws Exception {
		login();
		String page = post("/vframe/openWindowAction.do", "winTitle", "项目", "topFrame", "objTitle=项目名称;objName=P;objType=基本信息",
				"leftFrame", "fileName=pjinfos;projectID=1;selectItemID=20", "rightFrame", "/project/wbs/projectManageMenuAction.do?projectID=1;typeID=1;parentID=0");
		assertTrue(page, page.contains("openWindowMenuAction.do?fileName=pjinfos&amp;projectID=1&amp;selectItemID=20"));
		page = get("/vframe/openWindowMenuAction.do?fileName=pjinfos&projectID=1&selectItemID=20&typeID=1&parentID=0");
		assertTrue(page, page.contains("{\"id\":\"20\",\"text\":\"基本信息\",\"url\":\"/project/wbs/projectManageMenuAction.do?typeID=1\",\"displayflag\":\"2\"}"));
	}
}
