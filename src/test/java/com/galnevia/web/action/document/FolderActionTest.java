package com.galnevia.web.action.document;

import com.galnevia.WebTestCase;

/**
 * 文档库的文件夹树: 取树、新建、移动、改名、删除。
 */
public class FolderActionTest extends WebTestCase {

	private static final String URL = "/document/folderAction.do";

	private String add(String store, String parent, String name) throws Exception {
		String r = post(URL, "method", "add", "containerType", "2", "containerId", store, "parentId", parent, "name", name);
		assertTrue(r, r.contains("\"successProperty\":true"));
		return queryOne("select max(id) from container_folder where containid=? and containtype=2 and name=?", store, name);
	}

	public void testFolderTreeOfAStore() throws Exception {
		login();
		String name = "fs" + System.currentTimeMillis();
		post("/document/docStoreManageAction.do", "themethod", "addDocStore", "storeid", "0", "ownerid", "1", "storename", name);
		String store = queryOne("select max(id) from doc_store where name=?", name);

		String tree = post(URL, "method", "getTree", "containerType", "2", "containerId", store);
		assertTrue(tree, tree.contains("\"name\":\"/\""));
		String root = queryOne("select id from container_folder where containid=? and containtype=2 and parentid=0", store);
		String a = add(store, root, "fa");
		String b = add(store, root, "fb");

		assertTrue(post(URL, "method", "move", "folderId", b, "parentId", root, "targetId", a, "targetParentId", a, "point", "append").contains("true"));
		assertEquals(a, queryOne("select parentid from container_folder where id=?", b));
		String c = add(store, root, "fc");
		post(URL, "method", "move", "folderId", c, "parentId", root, "targetId", a, "targetParentId", root, "point", "above");
		post(URL, "method", "rename", "id", a, "name", "fa2");
		assertEquals("fa2", queryOne("select name from container_folder where id=?", a));
		tree = post(URL, "method", "getTree", "containerType", "2", "containerId", store);
		assertTrue(tree, tree.indexOf("\"fc\"") < tree.indexOf("fa2") && tree.indexOf("fa2") < tree.indexOf("fb"));

		post(URL, "method", "delete", "id", b);
		assertEquals("1", queryOne("select delflag from container_folder where id=?", b));
	}

	public void testNamelessFolderRefusedAndProjectFolderAdded() throws Exception {
		login();
		String r = post(URL, "method", "add", "containerType", "2", "containerId", "1", "parentId", "0");
		assertTrue(r, r.contains("文件夹名称不能为空"));
		// the administrator holds the project folder right (42801)
		r = post(URL, "method", "add", "containerType", "1", "containerId", "1", "parentId", "0", "name", "x");
		assertTrue(r, r.contains("\"successProperty\":true"));
	}
}
