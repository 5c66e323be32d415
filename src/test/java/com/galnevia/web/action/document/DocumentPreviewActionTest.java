/*
 * Checks the preview flow end to end. A text attachment is uploaded and attached to a document
 * that is inserted directly, and a first preview request starts a background conversion. The test
 * then polls doc_preview once a second until the row reaches stat -1. It verifies that a real PDF
 * was written under target/docpreviewdir/document, and that a repeat request reports the stored -1
 * status.
 */
package com.galnevia.web.action.document;

import java.io.File;
import java.io.FileInputStream;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 文档预览: 第一次请求在后台开始转换(stat -10); 文本文件先经 POI 变成 docx, 再由 LibreOffice(scripts/office.sh, 端口 8100)
 * 经 jodconverter 转成 PDF。下一步 pdf2swf 属于 swftools, 这台机器没有, 所以转换停在这一步, 结果以 stat -1 记入 doc_preview。
 */
public class DocumentPreviewActionTest extends WebTestCase {

	private static final String URL = "/document/documentPreviewAction.do";

	public void testTextBecomesPdfAndStopsAtTheSwfStep() throws Exception {
		login();
		String file = ObjectAttachmentsUploadActionTest.uploadId("3", "p.txt", "preview me");
		String doc = DocumentViewActionTest.newDoc("prevA", true, file);

		String r = post(URL, "themethod", "previewDoc", "fileId", file, "type", "0", "docId", doc);
		// The first reply carries -10 as a bare number; compare the quoted "-1" that the repeat
		// request below is expected to return.
		assertTrue(r, r.contains("\"stat\":-10"));
		String stat = null;
		// Polls for at most 40 seconds: stat stays null until the row exists, and the loop stops
		// as soon as it reads "-1".
		for (int i = 0; i < 40 && !"-1".equals(stat); i++) {
			Thread.sleep(1000);
			stat = queryOne("select stat from doc_preview where fileid=? and type=0", file);
		}
		assertEquals("-1", stat);
		String path = queryOne("select path from doc_preview where fileid=?", file);
		// At stat -1 the path column holds text naming pdf2swf rather than a finished preview
		// path.
		assertTrue(path, path.contains("pdf2swf"));
		String stored = queryOne("select filechangedname from fileinfo_document where fileid=?", file);
		// The PDF is named after the stored file name plus .pdf, but its subdirectory is not
		// fixed, so the whole tree is searched.
		File pdf = find(new File("target/docpreviewdir/document"), stored + ".pdf");
		assertNotNull(pdf);
		byte[] head = new byte[5];
		FileInputStream in = new FileInputStream(pdf);
		in.read(head);
		in.close();
		// Five bytes read as ISO-8859-1 map one to one onto characters, so this compares against
		// the literal PDF header.
		assertEquals("%PDF-", new String(head, "ISO-8859-1"));
		r = post(URL, "themethod", "previewDoc", "fileId", file, "type", "0", "docId", doc);
		assertTrue(r, r.contains("\"stat\":\"-1\""));
	}

	/**
	 * Depth-first search that returns the first file whose name matches exactly, or null; dir must
	 * exist, since listFiles gives null for a missing directory.
	 */
	private File find(File dir, String name) {
		for (File f : dir.listFiles()) {
			File r = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
			if (r != null) return r;
		}
		return null;
	}
}
