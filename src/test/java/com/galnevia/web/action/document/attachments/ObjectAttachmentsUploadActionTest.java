package com.galnevia.web.action.document.attachments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.galnevia.WebTestCase;

/**
 * 附件: 上传(单个、多个)、列表、下载、备注、删除。
 */
public class ObjectAttachmentsUploadActionTest extends WebTestCase {

	private static final String B = "/document/attachments/";

	/** multipart/form-data 的 POST: 一个名为 file 的文件; 会话 cookie 由 WebTestCase 的 CookieHandler 带上。 */
	public static String upload(String path, String fileName, byte[] content) throws Exception {
		String boundary = "----b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("GBK"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		in.close();
		return buf.toString("GBK");
	}

	/** 上传一个附件, 返回它的 fileid。 */
	public static String uploadId(String type, String fileName, String content) throws Exception {
		String r = upload(B + "objectAttachmentsUploadAction.do?method=uploader&fileid=1&type=" + type, fileName, content.getBytes("GBK"));
		assertTrue(r, r.startsWith("{'success':true"));
		return r.replaceAll(".*'id':'(\\d+)'.*", "$1").trim();
	}

	public void testUploadListDownloadRemarkDelete() throws Exception {
		login();
		String a = uploadId("1", "a.txt", "hello one");
		String r = upload(B + "objectAttachmentsMultiUploadAction.do?method=uploader&fileid=2&type=1", "b.txt", "second file".getBytes());
		assertTrue(r, r.contains("'fileName':'b.txt'"));
		String b = r.replaceAll(".*'id':'(\\d+)'.*", "$1").trim();
		assertEquals("a", queryOne("select filename from fileinfo_object where fileid=?", a));
		String path = queryOne("select filepath from fileinfo_object where fileid=?", b);
		assertTrue(path, new File(path.replace('\\', '/')).exists());

		String list = get(B + "objectAttachmentsAction.do?type=1&entityID=5&entityInstanceID=1&fieldName=f1&tempFileids=(" + a + "," + b + ")");
		assertTrue(list, list.contains("<th>fileID</th><td>" + a + "</td>") && list.contains("<th>fileID</th><td>" + b + "</td>"));

		assertEquals("hello one", get(B + "downloadFileAction.do?type=1&fileid=" + a));

		post(B + "addFileRemarkAction.do", "type", "1", "fileid", a, "content", "remark1");
		assertEquals("remark1", queryOne("select remark from fileinfo_object_remark where fileid=?", a));

		assertEquals("1", post(B + "deleteFileAction.do", "type", "1", "fileid", b).trim());
		assertNull(queryOne("select fileid from fileinfo_object where fileid=?", b));
		assertFalse(new File(path.replace('\\', '/')).exists());
	}

	/** 互动信息(文档评论)的附件: 类型 2, 随评论保存, 按信息列出。 */
	public void testMessageAttachment() throws Exception {
		login();
		String f = uploadId("2", "m.txt", "message file");
		String r = post("/document/documentSummaryAction.do", "themethod", "addMsg", "docId", "1", "entityId", "41", "msg", "see file",
				"fileListLen", "1", "fileid0", f, "isOver0", "true", "isSuccess0", "true");
		String msg = r.replaceAll(".*'msgid':'(\\d+)'.*", "$1").trim();
		assertEquals(msg, queryOne("select msgid from fileinfo_rel_interact where fileid=?", f));
		String list = get(B + "objectAttachmentsAction.do?type=2&msgID=" + msg);
		assertTrue(list, list.contains("<th>fileID</th><td>" + f + "</td>"));
	}

	public void testEmptyFileAndMissingFileAreRefused() throws Exception {
		login();
		String r = upload(B + "objectAttachmentsUploadAction.do?method=uploader&fileid=1&type=1", "empty.txt", new byte[0]);
		assertTrue(r, r.contains("不能上传大小为0字节的文件"));
		String page = get(B + "downloadFileAction.do?type=1&fileid=999999");
		assertTrue(page, page.contains("errorMessage"));
	}
}
