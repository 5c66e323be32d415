package com.galnevia.web.action.document;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 新建文档向导: 可选的文档库、库中的文件夹、默认文件夹、文档分类, 以及保存文档。
 */
public class DocumentCreateActionTest extends WebTestCase {

	private static final String URL = "/document/documentCreateAction.do";

	public void testContainersFoldersAndTypes() throws Exception {
		login();
		String name = "cs" + System.currentTimeMillis();
		post("/document/docStoreManageAction.do", "themethod", "addDocStore", "storeid", "0", "ownerid", "1", "storename", name);
		String store = queryOne("select max(id) from doc_store where name=?", name);
		post("/document/folderAction.do", "method", "getTree", "containerType", "2", "containerId", store);
		String root = queryOne("select id from container_folder where containid=? and containtype=2 and parentid=0", store);
		post("/document/folderAction.do", "method", "add", "containerType", "2", "containerId", store, "parentId", root, "name", "sub1");
		String sub = queryOne("select id from container_folder where containid=? and name='sub1'", store);

		String r = post(URL, "themethod", "loadUserContainers", "ctype", "2");
		assertTrue(r, r.contains("{\"id\":\"" + store + "\",\"name\":\"" + name + "\",\"type\":\"2\"}"));
		r = post(URL, "themethod", "loadContainerFolders", "ctype", "2", "cid", store);
		assertTrue(r, r.contains("\"folderid\":\"" + sub + "\",\"sequencekey\":\"10010001\",\"foldername\":\"sub1\""));
		r = post(URL, "themethod", "loadDefaultFolder", "containerId", store, "folderId", sub, "containerType", "2");
		assertTrue(r, r.contains("\"folderpath\":\"(存储库)" + name) && r.contains("sub1/\""));
		assertEquals("[{\"tid\":\"4100\",\"tname\":\"普通文档\",\"sid\":\"4101\"}]", post(URL, "themethod", "loadDocTypes"));
	}

	/** The wizard's folder tree lists a folder made later under an earlier one right below it, its parent not a leaf. */
	public void testFolderTreeKeepsSubfoldersUnderTheirParent() throws Exception {
		login();
		String name = "ct" + System.currentTimeMillis();
		post("/document/docStoreManageAction.do", "themethod", "addDocStore", "storeid", "0", "ownerid", "1", "storename", name);
		String store = queryOne("select max(id) from doc_store where name=?", name);
		post("/document/folderAction.do", "method", "getTree", "containerType", "2", "containerId", store);
		String root = queryOne("select id from container_folder where containid=? and containtype=2 and parentid=0", store);
		post("/document/folderAction.do", "method", "add", "containerType", "2", "containerId", store, "parentId", root, "name", "a");
		post("/document/folderAction.do", "method", "add", "containerType", "2", "containerId", store, "parentId", root, "name", "b");
		String a = queryOne("select id from container_folder where containid=? and name='a'", store);
		post("/document/folderAction.do", "method", "add", "containerType", "2", "containerId", store, "parentId", a, "name", "a1");
		String r = post(URL, "themethod", "loadContainerFolders", "ctype", "2", "cid", store);
		assertTrue(r, r.indexOf("\"foldername\":\"a\",\"folderpath\":\"/a/\",\"_parent\":\"f_" + root + "\",\"_is_leaf\":false") > 0
				&& r.indexOf("\"foldername\":\"a1\"") < r.indexOf("\"foldername\":\"b\""));
		post("/document/folderAction.do", "method", "delete", "id", queryOne("select id from container_folder where containid=? and name='b'", store));
		assertFalse(post(URL, "themethod", "loadContainerFolders", "ctype", "2", "cid", store).contains("\"foldername\":\"b\""));
	}

	public void testFolderTemplatesAreContainers() throws Exception {
		login();
		String name = "ft" + System.currentTimeMillis();
		post("/system/template/folderTemplateAction.do", "method", "saveFolderTemplate", "name", name, "description", "d");
		String t = queryOne("select iid from foldertemplate where tname=?", name);
		try {
			String r = post(URL, "themethod", "loadUserContainers", "ctype", "3", "cname", name);
			assertTrue(r, r.contains("{\"id\":\"" + t + "\",\"name\":\"" + name + "\",\"type\":\"3\"}"));
		} finally {
			exec("delete from foldertemplate where iid=?", t);
		}
	}

	/** 向导最后一步: 上传的文件(附件类型 3)存为库 1 根目录下的一个普通文档; 返回文档号。 */
	public static String saveDocument(String file) throws Exception {
		String data = "{\"step1\":{\"containerid\":1,\"containertype\":2,\"doctype\":4100,\"docstat\":4101,\"docversion\":\"1.0\",\"folderid\":0,"
				+ "\"docdesc\":\"d\",\"docpath\":\"\",\"fromType\":\"\",\"mainEntityID\":\"\",\"mainEntityInstanseID\":\"\",\"relationID\":\"\"},"
				+ "\"step2\":{\"fieldList\":[]},\"step3\":[{\"frmid\":\"f\",\"id\":\"" + file
				+ "\",\"numtemp\":\"1\",\"fileid\":\"1\",\"isOver\":\"true\",\"isSuccess\":\"true\"}],\"step4\":{\"users\":[]}}";
		assertEquals("{\"successful\":true}", post(URL, "themethod", "saveDocument", "data", data).trim());
		return queryOne("select entityinstanceid from fileinfo_rel_document where entityid=41 and fileid=?", file);
	}

	/** The document takes the file's name and a code of the entity's prefix (none), the day and its id; creator owns it. */
	public void testSaveDocumentMakesTheFileADocument() throws Exception {
		login();
		String doc = saveDocument(ObjectAttachmentsUploadActionTest.uploadId("3", "newdoc.txt", "new doc"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + doc + " newdoc 4101 4100 1",
				queryOne("select concat_ws(' ',code,name,objstat,objtype,owner) from doc_baseinfo where docid=?", doc));
		assertEquals("4101", queryOne("select objstat from doc_stat where itemid=?", doc));
		assertEquals("1 1 0", queryOne("select concat_ws(' ',userid,roleid,accesstype) from doc_access where id=?", doc));
		assertEquals(doc, queryOne("select itemid from doc_field where itemid=?", doc));
	}

	/** An existing document's field step opens the form of its status, and saving the step records who edited it. */
	public void testExistingDocumentsFieldStepOpensAndSaves() throws Exception {
		login();
		String doc = saveDocument(ObjectAttachmentsUploadActionTest.uploadId("3", "cstdoc.txt", "cst doc"));
		String r = post(URL, "themethod", "getCstFields", "docId", doc);
		assertTrue(r, r.contains("<th>name</th><td>newform</td>") && r.contains("<th>displayName</th><td>自定义信息</td>")
				&& r.contains("<td id=\"iid\">" + doc + "</td>"));
		exec("update doc_baseinfo set modifyperson=null where docid=?", doc);
		exec("delete from doc_operation_record where docid=?", doc);
		assertEquals("{'success':true,'workItemID':'" + doc + "','workItemName':''}", post(URL, "themethod", "updateDocumentCusField", "docid", doc,
				"fieldLen", "1", "fieldList[0][fieldID]", "name", "fieldList[0][fieldValue]", "cstdoc", "fieldList[0][fieldType]", "0",
				"fieldList[0][systype]", "1").trim());
		assertEquals("1", queryOne("select modifyperson from doc_baseinfo where docid=?", doc));
		assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=5 and userid=1", doc));
	}

	public void testWithoutMethodTheFailureBodyComes() throws Exception {
		login();
		String r = post(URL, "themethod", "saveDocument", "data", "not json");
		assertTrue(r, r.contains("\"success\":false"));
	}

	/** A document made from a task or a phase takes the project of that object; another kind of object gives none. */
	public void testProjectOfTheRelatedObject() throws Exception {
		login();
		addProject(96481, "文档项目", "WD96481");
		try {
			exec("insert into tk_baseinfo(taskid,projectid,taskname) values (96482,96481,'文档任务')");
			exec("insert into pj_phase(phaseid,projectid) values (96483,96481)");
			assertEquals("{\"projectId\":\"96481\"}", post(URL, "themethod", "getProjectId", "eid", "31", "iid", "96482").trim());
			assertEquals("{\"projectId\":\"96481\"}", post(URL, "themethod", "getProjectId", "eid", "22", "iid", "96483").trim());
			assertEquals("{\"projectId\":\"0\"}", post(URL, "themethod", "getProjectId", "eid", "31", "iid", "96484").trim());
			assertEquals("{\"projectId\":\"0\"}", post(URL, "themethod", "getProjectId", "eid", "5", "iid", "96482").trim());
		} finally {
			exec("delete from pj_phase where phaseid=96483");
			exec("delete from tk_baseinfo where taskid=96482");
			exec("delete from pj_baseinfo where projectid=96481");
		}
	}
}
