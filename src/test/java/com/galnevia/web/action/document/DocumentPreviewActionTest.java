package com.galnevia.web.action.document;

import java.io.File;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 文档预览: 第一次请求在后台开始转换(stat -10); 文本文件先经 POI 变成 docx, 再交给 LibreOffice 转 PDF。
 * 这台机器没有 soffice, 所以转换停在这一步, 结果以 stat -1 记入 doc_preview。
 */
public class DocumentPreviewActionTest extends WebTestCase {

	private static final String URL = "/document/documentPreviewAction.do";

	public void testConversionStartsAndStopsAtTheOfficeStep() throws Exception {
		login();
		String file = ObjectAttachmentsUploadActionTest.uploadId("3", "p.txt", "preview me");
		String doc = DocumentViewActionTest.newDoc("prevA", true, file);

		String r = post(URL, "themethod", "previewDoc", "fileId", file, "type", "0", "docId", doc);
		assertTrue(r, r.contains("\"stat\":-10"));
		String stat = null;
		for (int i = 0; i < 40 && !"-1".equals(stat); i++) {
			Thread.sleep(1000);
			stat = queryOne("select stat from doc_preview where fileid=? and type=0", file);
		}
		assertEquals("-1", stat);
		assertTrue(queryOne("select path from doc_preview where fileid=?", file).startsWith("转换pdf文件时出错"));
		String stored = queryOne("select filechangedname from fileinfo_document where fileid=?", file);
		assertEquals(1, new File("target/docpreviewdir/document").exists() ? countDocx(new File("target/docpreviewdir/document"), stored) : 0);
		r = post(URL, "themethod", "previewDoc", "fileId", file, "type", "0", "docId", doc);
		assertTrue(r, r.contains("\"stat\":\"-1\""));
	}

	private int countDocx(File dir, String name) {
		int n = 0;
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) n += countDocx(f, name);
			else if (f.getName().equals(name + ".docx")) n++;
		}
		return n;
	}
}
