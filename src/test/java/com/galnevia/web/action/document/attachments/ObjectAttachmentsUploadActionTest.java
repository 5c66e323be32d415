package com.galnevia.web.action.document.attachments;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * 附件: 上传(单个、多个)、列表、下载、备注、删除。
 */
public class ObjectAttachmentsUploadActionTest extends WebTestCase {

	private static final String B = "/document/attachments/";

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
		list = get(B + "objectAttachmentsAction.do?type=1&entityID=5&entityInstanceID=1&fieldName=f1&tempFileids=(" + a + "," + b + ")&deleteFileids=(" + b + ")");
		assertTrue(list, list.contains("<th>fileID</th><td>" + a + "</td>") && !list.contains("<th>fileID</th><td>" + b + "</td>"));

		assertEquals("hello one", get(B + "downloadFileAction.do?type=1&fileid=" + a));

		assertEquals("1", post(B + "addFileRemarkAction.do", "type", "1", "fileid", a, "content", "remark1").trim());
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

	/** 无扩展名的附件: 名称整体保存, 类型为空。 */
	public void testUploadOfAFileWithoutExtension() throws Exception {
		login();
		String f = uploadId("1", "README", "no extension");
		assertEquals("README", queryOne("select filename from fileinfo_object where fileid=?", f));
		assertEquals("no extension", get(B + "downloadFileAction.do?type=1&fileid=" + f));
	}

	public void testEmptyFileAndMissingFileAreRefused() throws Exception {
		login();
		String r = upload(B + "objectAttachmentsUploadAction.do?method=uploader&fileid=1&type=1", "empty.txt", new byte[0]);
		assertTrue(r, r.contains("不能上传大小为0字节的文件"));
		String page = get(B + "downloadFileAction.do?type=1&fileid=999999");
		assertTrue(page, page.contains("errorMessage"));
	}
}
