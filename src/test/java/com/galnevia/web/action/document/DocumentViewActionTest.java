package com.galnevia.web.action.document;

import java.io.File;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 文档视图: 列表视图与导出, 删除前的权限判断与删除(连同附件)。
 */
public class DocumentViewActionTest extends WebTestCase {

	private static final String URL = "/document/documentViewAction.do";

	/** 库 1 根目录下的一个状态 1 的文档; withOwner 时 admin 是它的所有者(文档角色 1); fileId 非空时作为它的附件。 */
	public static String newDoc(String name, boolean withOwner, String fileId) throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='docid'");
		String id = queryOne("select uidvalue from uidgenerator where uidname='docid'");
		exec("insert into doc_baseinfo(docid,code,name,description,folderid,containid,containtype,objstat,objtype,owner,creator,createdate,modifyperson,modifydate)"
				+ " values (?,?,?,'',0,1,2,4101,4100,1,1,sysdate,1,sysdate)", id, "D" + id, name);
		exec("insert into doc_stat(itemid,objstat,startdate) values (?,4101,sysdate)", id);
		if (withOwner) exec("insert into doc_access(id,roleid,userid,accesstype,modifyperson,modifydate) values (?,1,1,0,1,sysdate)", id);
		if (fileId != null) {
			exec("insert into fileinfo_rel_document(fileid,entityid,entityinstanceid,fieldname) values (?,41,?,'1.0')", fileId, id);
			exec("insert into fileinfo_version(fileid,version,filesize,filetype,uploaduser,uploaddate) select fileid,'1.0',filesize,filetype,'1',sysdate from fileinfo_document where fileid=?", fileId);
		}
		return id;
	}

	public void testOnlyDocumentsWithRightAreDeleted() throws Exception {
		login();
		String file = ObjectAttachmentsUploadActionTest.uploadId("3", "d.txt", "doc text");
		String path = queryOne("select filepath from fileinfo_document where fileid=?", file).replace('\\', '/');
		String a = newDoc("docA", true, file);
		String b = newDoc("docB", false, null);

		String page = post(URL, "method", "isDelDocument", "documentID", a + "," + b);
		assertTrue(page, page.contains("<td id=\"vo\">") && page.contains("<th>enableDocumentID</th><td>" + a + "</td>"));
		assertTrue(page, page.contains("<th>disableDocumentID</th><td>" + b + "</td>"));

		assertEquals("{success:true}", post(URL, "method", "delDocument", "enableDocumentID", a, "pageName", "").trim());
		assertNull(queryOne("select docid from doc_baseinfo where docid=?", a));
		assertNull(queryOne("select fileid from fileinfo_document where fileid=?", file));
		assertFalse(new File(path).exists());
		assertNotNull(queryOne("select docid from doc_baseinfo where docid=?", b));
		// the delete itself keeps a document that the user has no right to delete
		post(URL, "method", "delDocument", "enableDocumentID", b, "pageName", "");
		assertNotNull(queryOne("select docid from doc_baseinfo where docid=?", b));
	}

	/** The list shows a document found by the quick search with the list view's columns (code, name). */
	public void testListShowsTheListViewColumns() throws Exception {
		login();
		String name = "lv" + System.currentTimeMillis();
		String doc = DocumentCreateActionTest.saveDocument(ObjectAttachmentsUploadActionTest.uploadId("3", name + ".txt", "x"));
		String code = queryOne("select code from doc_baseinfo where docid=?", doc);
		String r = post(URL, "method", "getDocumentViewData", "objectID", "41", "pageName", "allDoc", "quickSearchText", name);
		assertTrue(r, r.startsWith("{totalProperty:1,successProperty:true,root:[{name:'" + name + "',docid:'" + doc + "',")
				&& r.contains(",code:'" + code + "',"));
	}

	/** An advanced search whose last field (code) is left empty searches by the other fields. */
	public void testSearchWithTheLastFieldEmpty() throws Exception {
		login();
		String name = "sf" + System.currentTimeMillis();
		DocumentCreateActionTest.saveDocument(ObjectAttachmentsUploadActionTest.uploadId("3", name + ".txt", "x"));
		String r = post(URL, "method", "getDocumentViewData", "objectID", "41", "pageName", "allDoc",
				"fieldName", "name;;;code", "fieldType", "1;;;1", "fieldValue", "1_1_" + name + ";;;");
		assertTrue(r, r.startsWith("{totalProperty:1,successProperty:true,root:[{name:'" + name + "'"));
	}

	/** The export writes the same document into an Excel sheet: name, then the list view's columns. */
	public void testExportWritesTheListViewToExcel() throws Exception {
		login();
		String name = "ex" + System.currentTimeMillis();
		String doc = DocumentCreateActionTest.saveDocument(ObjectAttachmentsUploadActionTest.uploadId("3", name + ".txt", "x"));
		String code = queryOne("select code from doc_baseinfo where docid=?", doc);
		String r = post(URL, "method", "getDocumentViewData", "objectID", "41", "pageName", "allDoc", "quickSearchText", name,
				"exportExcel", "exportExcel");
		assertTrue(r, r.matches("\\{'success':true,'fileName':'文档 \\d+\\.xls'\\}"));
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new File("src/main/webapp/download/workItem/"
				+ r.replaceAll(".*'fileName':'([^']*)'.*", "$1"))).getSheet(0);
		assertEquals(2, sheet.getRows());
		assertEquals("名称 编号 文档名称", sheet.getCell(0, 0).getContents() + " " + sheet.getCell(1, 0).getContents() + " " + sheet.getCell(2, 0).getContents());
		assertEquals(name + " " + code + " " + name, sheet.getCell(0, 1).getContents() + " " + sheet.getCell(1, 1).getContents() + " " + sheet.getCell(2, 1).getContents());
	}
}
