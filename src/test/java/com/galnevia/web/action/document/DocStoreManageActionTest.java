package com.galnevia.web.action.document;

import java.net.URLEncoder;

import com.galnevia.WebTestCase;

/**
 * 文档库及其访问者: 新建、查询、改名、授权、删除。
 */
public class DocStoreManageActionTest extends WebTestCase {

	private static final String URL = "/document/docStoreManageAction.do";

	private String addStore(String name) throws Exception {
		String r = post(URL, "themethod", "addDocStore", "storeid", "0", "ownerid", "1", "storename", name);
		assertTrue(r, r.contains("\"name\":\"" + name + "\""));
		return queryOne("select max(id) from doc_store where name=?", name);
	}

	public void testStoresAndTheirAccessers() throws Exception {
		login();
		String name = "lib" + System.currentTimeMillis();
		String id = addStore(name);
		String other = addStore(name + "b");
		assertEquals("{\"exist\":true}", post(URL, "themethod", "getStoreCountByName", "id", "0", "name", name));
		assertEquals("{\"exist\":false}", post(URL, "themethod", "getStoreCountByName", "id", "0", "name", name.toUpperCase()));
		String list = post(URL, "themethod", "loadDocStores");
		assertTrue(list, list.contains(name) && list.contains(name + "b") && list.contains("\"ownername\":\"系统管理员\""));

		post(URL, "themethod", "updateDocStore", "storeid", id, "ownerid", "1", "storename", name + "x");
		assertEquals(name + "x", queryOne("select name from doc_store where id=?", id));
		assertEquals("{\"exist\":false}", post(URL, "themethod", "getStoreCountByName", "id", id, "name", name + "x"));

		String pcas = URLEncoder.encode("[{\"cid\":\"" + id + "\",\"userid\":\"1\",\"usertype\":\"1\",\"roleid\":\"3\"}]", "utf-8");
		assertEquals("{\"successful\":true}", post(URL, "themethod", "addAccessers", "pcas", pcas));
		assertEquals("3", queryOne("select roleid from container_access where containerid=? and usertype=1", id));
		String cas = post(URL, "themethod", "loadAccessers", "cid", id);
		assertTrue(cas, cas.contains("\"code\":\"admin\""));
		assertEquals("{\"haveRight\":true}", post(URL, "themethod", "hasContainerRight", "containerId", id, "accessLevel", "1", "componentId", "1"));
		// the accesser taken away again: only that grant goes
		String other2 = URLEncoder.encode("[{\"cid\":\"" + id + "\",\"userid\":\"1\",\"usertype\":\"0\",\"roleid\":\"4\"}]", "utf-8");
		post(URL, "themethod", "addAccessers", "pcas", other2);
		assertEquals("{\"successful\":true}", post(URL, "themethod", "delAceesers", "pcas", pcas));
		assertEquals("0:2,0:4", queryOne("select group_concat(usertype||':'||roleid order by roleid) from container_access where containerid=? and roleid>1", id));

		assertEquals("{\"successful\":true}", post(URL, "themethod", "delDocStores", "ids", other));
		assertFalse(post(URL, "themethod", "loadDocStores").contains(name + "b"));
	}

	/** 删除的库连同它的授权一起删除。 */
	public void testDeletedStoreTakesItsGrants() throws Exception {
		login();
		String id = addStore("del" + System.currentTimeMillis());
		assertEquals("2", queryOne("select count(*) from container_access where containerid=?", id));
		assertEquals("{\"successful\":true}", post(URL, "themethod", "delDocStores", "ids", id));
		assertEquals("0/0", queryOne("select concat((select count(*) from doc_store where id=?),'/',(select count(*) from container_access where containerid=?))", id, id));
	}

	/** 库的所有者(普通用户)看到: 空库可删除, 含子文件夹的库不可删除 (canDel)。 */
	public void testOwnerSeesWhichStoresMayBeDeleted() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92841,'库主','lib_own',?,'LIB_OWN',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("lib_own"));
		login();
		String name = "own" + System.currentTimeMillis();
		// the library with a folder first: other tests put documents into library 1
		post(URL, "themethod", "addDocStore", "storeid", "0", "ownerid", "92841", "storename", name + "b");
		post(URL, "themethod", "addDocStore", "storeid", "0", "ownerid", "92841", "storename", name + "a");
		String full = queryOne("select max(id) from doc_store where name=?", name + "b");
		post("/document/folderAction.do", "method", "getTree", "containerType", "2", "containerId", full);
		String root = queryOne("select id from container_folder where containid=? and containtype=2 and parentid=0", full);
		post("/document/folderAction.do", "method", "add", "containerType", "2", "containerId", full, "parentId", root, "name", "f1");

		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "lib_own", "password", "lib_own").trim());
		String list = post(URL, "themethod", "loadDocStores");
		assertTrue(list, list.matches(".*\"name\":\"" + name + "a\"[^}]*\"canDel\":1}.*"));
		assertTrue(list, list.matches(".*\"name\":\"" + name + "b\"[^}]*\"canDel\":0}.*"));
		exec("delete from org_userinfo where userid=92841");
	}

	/** 子文件夹删除后库又是空的, 可删除 (canDel 1)。 */
	public void testStoreWhoseFolderWasDeletedMayBeDeleted() throws Exception {
		login();
		String name = "fd" + System.currentTimeMillis();
		String id = addStore(name);
		post("/document/folderAction.do", "method", "getTree", "containerType", "2", "containerId", id);
		String root = queryOne("select id from container_folder where containid=? and containtype=2 and parentid=0", id);
		post("/document/folderAction.do", "method", "add", "containerType", "2", "containerId", id, "parentId", root, "name", "f1");
		post("/document/folderAction.do", "method", "delete", "id", queryOne("select id from container_folder where containid=? and name='f1'", id));
		assertTrue(post(URL, "themethod", "loadDocStores").matches(".*\"name\":\"" + name + "\"[^}]*\"canDel\":1}.*"));
	}

	/** 编辑者删除自己的库连同他无权删除的库: 后者留下, 连同它的文件夹和文档。 */
	public void testDeleteLeavesTheFoldersAndDocumentsOfAStoreNotDeleted() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92842,'库编','lib_ed',?,'LIB_ED',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("lib_ed"));
		login();
		String name = "ed" + System.currentTimeMillis();
		String shared = addStore(name + "s");
		post(URL, "themethod", "addDocStore", "storeid", "0", "ownerid", "92842", "storename", name + "m");
		String mine = queryOne("select max(id) from doc_store where name=?", name + "m");
		post(URL, "themethod", "addAccessers", "pcas", URLEncoder.encode("[{\"cid\":\"" + shared + "\",\"userid\":\"92842\",\"usertype\":\"0\",\"roleid\":\"3\"}]", "utf-8"));
		post("/document/folderAction.do", "method", "getTree", "containerType", "2", "containerId", shared);
		exec("insert into doc_baseinfo(docid,code,name,containid,containtype,folderid,objstat,objtype,owner,creator) values(92842,'D92842','kept',?,2,0,4101,4100,1,1)", shared);

		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "lib_ed", "password", "lib_ed").trim());
		assertEquals("{\"successful\":true}", post(URL, "themethod", "delDocStores", "ids", mine + "," + shared));
		assertNull(queryOne("select id from doc_store where id=?", mine));
		assertEquals("1", queryOne("select count(*) from container_folder where containid=? and containtype=2", shared));
		assertEquals("kept", queryOne("select name from doc_baseinfo where docid=92842"));
		exec("delete from doc_baseinfo where docid=92842");
		exec("delete from org_userinfo where userid=92842");
	}

	/** 文档库管理 (20302) 在功能组件中, 系统管理员角色持有它。 */
	public void testAdministratorHasTheLibraryRight() throws Exception {
		login();
		assertEquals("{\"haveRight\":true}", post(URL, "themethod", "hasDocStoreOperPM"));
	}

	public void testNonNumericContainerIdIsRefused() throws Exception {
		login();
		String r = post(URL, "themethod", "loadAccessers", "cid", "x");
		assertTrue(r, r.contains("\"success\":false") && r.contains("For input string"));
	}
}
