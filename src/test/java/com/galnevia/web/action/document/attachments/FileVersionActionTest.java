package com.galnevia.web.action.document.attachments;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.DocumentViewActionTest;

/**
 * 文档文件的版本: 新版本号建议、版本号检查、保存新版本、版本列表。
 */
public class FileVersionActionTest extends WebTestCase {

	private static final String URL = "/document/attachments/fileVersionAction.do";

	public void testNewVersionOfADocumentFile() throws Exception {
		login();
		String f1 = ObjectAttachmentsUploadActionTest.uploadId("3", "v1.txt", "version one");
		String doc = DocumentViewActionTest.newDoc("verdoc", true, f1);
		String page = post(URL, "method", "newFileVersion", "entityID", "41", "entityInstanceID", doc);
		assertTrue(page, page.contains("<td id=\"newVersion\">1.1</td>"));
		assertEquals("0", post(URL, "method", "checkVersion", "version", "1.0", "entityID", "41", "entityInstanceID", doc));
		assertEquals("", post(URL, "method", "checkVersion", "version", "2.0", "entityID", "41", "entityInstanceID", doc));

		String f2 = ObjectAttachmentsUploadActionTest.uploadId("3", "v2.txt", "version two!");
		String r = post(URL, "method", "saveNewFileVersion", "entityID", "41", "entityInstanceID", doc, "version", "2.0", "remark", "r2",
				"sendMsg", "false", "sendMe", "false", "sendType", "", "tids", "", "types", "",
				"fileListLen", "1", "fileid0", f2, "isOver0", "true", "isSuccess0", "true");
		assertEquals("{success:true, msg:''}", r);
		assertEquals("2.0", queryOne("select version from fileinfo_version where fileid=?", f2));
		assertEquals(doc, queryOne("select entityinstanceid from fileinfo_rel_document where fileid=?", f2));
		assertNotNull(queryOne("select msgid from msg_relateobj where objectid=41 and objecttype=?", doc));
		exec("update fileinfo_version set uploaddate=adddate(uploaddate,-1) where fileid=?", f1);
		assertTrue(post(URL, "method", "newFileVersion", "entityID", "41", "entityInstanceID", doc).contains("<td id=\"newVersion\">2.1</td>"));

		String list = post(URL, "method", "fileVersionListData", "entityID", "41", "entityInstanceID", doc, "start", "0", "limit", "10");
		assertTrue(list, list.startsWith("{totalProperty:2,") && list.contains("version:'1.0'") && list.contains("remark:'r2'"));
	}

	/** A new version of two files keeps a version row (doc_fileinfo) for each of them. */
	public void testNewVersionOfTwoFilesKeepsBothVersionRows() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("twodoc", true, ObjectAttachmentsUploadActionTest.uploadId("3", "t1.txt", "one"));
		String f2 = ObjectAttachmentsUploadActionTest.uploadId("3", "t2.txt", "two");
		String f3 = ObjectAttachmentsUploadActionTest.uploadId("3", "t3.txt", "three");
		String r = post(URL, "method", "saveNewFileVersion", "entityID", "41", "entityInstanceID", doc, "version", "2.0", "remark", "r2",
				"sendMsg", "false", "sendMe", "false", "sendType", "", "tids", "", "types", "",
				"fileListLen", "2", "fileid0", f2, "isOver0", "true", "isSuccess0", "true", "fileid1", f3, "isOver1", "true", "isSuccess1", "true");
		assertEquals("{success:true, msg:''}", r);
		assertEquals("2", queryOne("select count(*) from doc_fileinfo where itemid=?", doc));
	}

	/** A version remark with a quote (it's) comes back in the version list as written. */
	public void testRemarkWithAQuoteIsListed() throws Exception {
		login();
		String doc = DocumentViewActionTest.newDoc("quotedoc", true, ObjectAttachmentsUploadActionTest.uploadId("3", "q1.txt", "one"));
		post(URL, "method", "saveNewFileVersion", "entityID", "41", "entityInstanceID", doc, "version", "2.0", "remark", "it's",
				"sendMsg", "false", "sendMe", "false", "sendType", "", "tids", "", "types", "", "fileListLen", "1",
				"fileid0", ObjectAttachmentsUploadActionTest.uploadId("3", "q2.txt", "two"), "isOver0", "true", "isSuccess0", "true");
		String list = post(URL, "method", "fileVersionListData", "entityID", "41", "entityInstanceID", doc, "start", "0", "limit", "10");
		assertTrue(list, list.contains("remark:'it\\'s'"));
	}

	public void testVersionsSortBySizeAsANumber() throws Exception {
		login();
		String f9 = ObjectAttachmentsUploadActionTest.uploadId("3", "nine.txt", "123456789");
		String doc = DocumentViewActionTest.newDoc("sizedoc", true, f9);
		String f10 = ObjectAttachmentsUploadActionTest.uploadId("3", "ten.txt", "1234567890");
		exec("insert into fileinfo_rel_document(fileid,entityid,entityinstanceid,fieldname) values (?,41,?,'2.0')", f10, doc);
		exec("insert into fileinfo_version(fileid,version,filesize,filetype,uploaduser,uploaddate) select fileid,'2.0',filesize,filetype,'1',sysdate from fileinfo_document where fileid=?", f10);
		String list = post(URL, "method", "fileVersionListData", "entityID", "41", "entityInstanceID", doc, "start", "0", "limit", "10", "sort", "filesizestr", "dir", "ASC");
		assertTrue(list, list.indexOf("filesizestr:'9B'") < list.indexOf("filesizestr:'10B'") && list.contains("filesizestr:'9B'"));
	}
}
