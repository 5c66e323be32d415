package com.galnevia.web.action.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;

/**
 * 文档下载: 一个文档直接下载其最新版本的文件, 多个文档打成一个 zip; 每次下载记入操作日志。
 */
public class DocumentDownLoadActionTest extends WebTestCase {

	private static final String URL = "/document/documentDownLoadAction.do";

	private byte[] download(String ids) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + URL + "?method=downloadDocument&enableDocumentID=" + ids).openConnection();
		InputStream in = c.getInputStream();
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	public void testOneDocumentOrSeveralAsZip() throws Exception {
		login();
		String a = DocumentViewActionTest.newDoc("dlA", true, ObjectAttachmentsUploadActionTest.uploadId("3", "x.txt", "text of A"));
		String b = DocumentViewActionTest.newDoc("dlA", true, ObjectAttachmentsUploadActionTest.uploadId("3", "y.txt", "text of B"));
		String c = DocumentViewActionTest.newDoc("dlC", false, null);

		String page = post(URL, "method", "toDownloadDocumentPage", "documentID", a + "," + c);
		assertTrue(page, page.contains("<th>enableDocumentID</th><td>" + a + "</td>") && page.contains("<th>disableDocumentID</th><td>" + c + "</td>"));

		assertEquals("text of A", new String(download(a), "GBK"));
		assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=7", a));

		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download(a + "," + b)));
		StringBuilder names = new StringBuilder();
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) names.append(e.getName()).append('=').append(new String(zip.readAllBytes(), "GBK")).append(';');
		// two documents of one name: the second entry is numbered
		String n = names.toString();
		assertTrue(n, n.matches("dlA\\.txt=text of [AB];dlA\\[1\\]\\.txt=text of [AB];") && n.contains("of A;") && n.contains("of B;"));
		assertEquals("1", queryOne("select count(*) from doc_operation_record where docid=? and oprtype=7", b));
	}
}
