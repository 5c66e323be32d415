package com.galnevia.web.action.document;

import java.io.File;
import java.io.FileInputStream;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 文档预览: 第一次请求在后台开始转换(stat -10); 文本文件先经 POI 变成 docx, 再由 LibreOffice(scripts/office.sh, 端口 8100)
 * 经 jodconverter 转成 PDF, 最后由 pdf2swf(swftools, 这里是 stubs/swftools 的替身, 写出空的 swf)转成 swf,
 * 结果以 stat 4 和 swf 路径记入 doc_preview, 中间的 docx/pdf 被删除。
 */
public class DocumentPreviewActionTest extends WebTestCase {

	private static final String URL = "/document/documentPreviewAction.do";

	public void testTextBecomesSwf() throws Exception {
		login();
		String file = ObjectAttachmentsUploadActionTest.uploadId("3", "p.txt", "preview me");
		String doc = DocumentViewActionTest.newDoc("prevA", true, file);

		String r = post(URL, "themethod", "previewDoc", "fileId", file, "type", "0", "docId", doc);
		assertTrue(r, r.contains("\"stat\":-10"));
		String stat = null;
		for (int i = 0; i < 40 && stat == null; i++) {
			Thread.sleep(1000);
			stat = queryOne("select stat from doc_preview where fileid=? and type=0", file);
		}
		String path = queryOne("select path from doc_preview where fileid=?", file);
		assertEquals(path, "4", stat);
		String stored = queryOne("select filechangedname from fileinfo_document where fileid=?", file);
		assertTrue(path, path.startsWith("target/docpreviewdir/document/") && path.endsWith("/" + stored + ".swf"));
		File swf = new File(path);
		byte[] head = new byte[8];
		FileInputStream in = new FileInputStream(swf);
		in.read(head);
		in.close();
		assertEquals("FWS", new String(head, 0, 3, "ISO-8859-1"));
		assertEquals(9, head[3]);
		assertEquals(swf.length(), (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24);
		assertNull(find(new File("target/docpreviewdir/document"), stored + ".pdf"));
		r = post(URL, "themethod", "previewDoc", "fileId", file, "type", "0", "docId", doc);
		assertTrue(r, r.contains("\"stat\":\"4\"") && r.contains("\"path\":\"" + path + "\""));
		assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=6", doc));
	}

	private File find(File dir, String name) {
		for (File f : dir.listFiles()) {
			File r = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
			if (r != null) return r;
		}
		return null;
	}
}
