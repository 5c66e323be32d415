package com.galnevia.web.action.system;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * System file records: two files uploaded to a WBS item, listed, one deleted; a file name with a path in
 * it is refused.
 */
public class FileRecordTest extends WebTestCase {

	public void testUploadListDelete() throws Exception {
		login();
		String wbs = "" + (700000 + System.currentTimeMillis() % 100000);
		for (String name : new String[] { "plan.txt", "notes.txt" }) {
			String page = upload("/system/uploadFileInfoAction.do", name, ("content of " + name).getBytes("UTF-8"), "type", "5", "projectID", "0",
					"categoryID", "1", "remark", "r", "wbsid", wbs, "statusID", "0", "fileNameTemp", "C:\\docs\\" + name);
			assertTrue(page, page.contains("<title>success</title>"));
		}
		String sys = queryOne("select systemfilename from pj_fileinfo where wbsid=? and originalfilename='notes.txt'", wbs);
		String url = queryOne("select url from pj_fileinfo where wbsid=? and originalfilename='notes.txt'", wbs);
		assertTrue(url, new File(url).isFile());
		String page = post("/system/queryFileInfoAction.do", "type", "5", "projectID", "0", "wbsid", wbs, "pageNo", "1", "pageSize", "10");
		assertTrue(page, page.contains("plan.txt") && page.contains("notes.txt"));

		page = post("/system/delFileAction.do", "fileInfo", wbs + "-../" + sys);
		assertTrue(page, page.contains("文件名无效"));
		post("/system/delFileAction.do", "fileInfo", wbs + "-" + sys, "type", "5", "wbsid", wbs);
		assertNull(queryOne("select url from pj_fileinfo where wbsid=? and systemfilename=?", wbs, sys));
		assertEquals("1", queryOne("select count(*) from pj_fileinfo where wbsid=?", wbs));
		new File(url).delete();
		new File(queryOne("select url from pj_fileinfo where wbsid=?", wbs)).delete();
	}

	/** The page count of a WBS item's files counts the file categories the list shows (not category 2). */
	public void testPageCountCountsListedCategories() throws Exception {
		login();
		String wbs = "" + (800000 + System.currentTimeMillis() % 100000);
		String[][] files = { { "a.txt", "1" }, { "b.txt", "1" }, { "c.txt", "2" } };
		for (String[] f : files)
			upload("/system/uploadFileInfoAction.do", f[0], "x".getBytes("UTF-8"), "type", "5", "projectID", "0",
					"categoryID", f[1], "remark", "r", "wbsid", wbs, "statusID", "0", "fileNameTemp", f[0]);
		String page = post("/system/queryFileInfoAction.do", "type", "5", "projectID", "0", "wbsid", wbs, "pageNo", "1", "pageSize", "1");
		assertTrue(page, page.contains("<td id=\"pageTotal\">2</td>"));
		for (String[] f : files)
			new File(queryOne("select url from pj_fileinfo where wbsid=? and originalfilename=?", wbs, f[0])).delete();
	}

	/** A file record's status and remark are edited, and the file's detail shows them. */
	public void testFileEditedAndShown() throws Exception {
		login();
		String wbs = "" + (600000 + System.currentTimeMillis() % 100000);
		upload("/system/uploadFileInfoAction.do", "spec.txt", "spec".getBytes("UTF-8"), "type", "5", "projectID", "0",
				"categoryID", "1", "remark", "r", "wbsid", wbs, "statusID", "0", "fileNameTemp", "C:\\docs\\spec.txt");
		String sys = queryOne("select systemfilename from pj_fileinfo where wbsid=?", wbs);
		String page = post("/system/updateFileAction.do", "fileInfo", sys, "wbsid", wbs, "statusID", "2", "remark", "已审", "type", "5", "projectID", "0");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2|已审", queryOne("select concat_ws('|',status,remark) from pj_fileinfo where wbsid=?", wbs));
		page = post("/system/getFileAction.do", "fileInfo", wbs + "-" + sys, "wbsid", wbs, "type", "5", "projectID", "0");
		assertTrue(page, page.contains("spec.txt") && page.contains("已审"));
		String url = queryOne("select url from pj_fileinfo where wbsid=?", wbs);
		post("/system/delFileAction.do", "fileInfo", wbs + "-" + sys, "type", "5", "wbsid", wbs);
		new File(url).delete();
	}

	/** Two files of a task's method template (type 7) are each stored under a name of their own. */
	public void testType7FilesKeepTheirOwnNames() throws Exception {
		login();
		String wbs = "" + (400000 + System.currentTimeMillis() % 100000);
		for (String name : new String[] { "a.txt", "b.txt" })
			upload("/system/uploadFileInfoAction.do", name, name.getBytes("UTF-8"), "type", "7", "projectID", "0",
					"categoryID", "1", "remark", "r", "wbsid", wbs, "statusID", "0", "fileNameTemp", name);
		String a = queryOne("select url from pj_fileinfo where wbsid=? and originalfilename='a.txt'", wbs);
		String b = queryOne("select url from pj_fileinfo where wbsid=? and originalfilename='b.txt'", wbs);
		try {
			assertFalse(a, a.equals(b));
			assertEquals("a.txt", new String(java.nio.file.Files.readAllBytes(new File(a).toPath()), "UTF-8"));
		} finally {
			new File(a).delete();
			new File(b).delete();
		}
	}

	/** Uploads a project file record for the WBS id and answers its stored path. */
	private String uploadRecord(String wbs, String name, String content) throws Exception {
		upload("/system/uploadFileInfoAction.do", name, content.getBytes("UTF-8"), "type", "5", "projectID", "0",
				"categoryID", "1", "remark", "r", "wbsid", wbs, "statusID", "0", "fileNameTemp", name);
		return queryOne("select url from pj_fileinfo where wbsid=?", wbs);
	}

	/** A JSP page attached as a document is stored under the web root without its page extension, and downloads as uploaded. */
	public void testJspDocumentStoredWithoutPageExtension() throws Exception {
		login();
		String wbs = "" + (600000 + System.currentTimeMillis() % 100000);
		String url = uploadRecord(wbs, "index.jsp", "<html>page</html>");
		try {
			assertFalse(url, url.endsWith(".jsp"));
			assertEquals("index.jsp", queryOne("select originalfilename from pj_fileinfo where wbsid=?", wbs));
			assertEquals("<html>page</html>", post("/system/fileAction.do", "fileName", "index.jsp", "filePath", url));
		} finally {
			new File(url).delete();
		}
	}

	/** An uploaded file is downloaded by its stored path under the name given (fileAction). */
	public void testFileDownloaded() throws Exception {
		login();
		String url = uploadRecord("" + (500000 + System.currentTimeMillis() % 100000), "dl.txt", "download me");
		try {
			assertEquals("download me", post("/system/fileAction.do", "fileName", "dl.txt", "filePath", url));
		} finally {
			new File(url).delete();
		}
	}
}
