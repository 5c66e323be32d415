package com.galnevia.web.action.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

	/** multipart/form-data POST of one file named "file" and text fields. */
	private String upload(String path, String fileName, byte[] content, String... fields) throws Exception {
		String b = "----b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("GBK"));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) buf.write(n);
		return buf.toString("GBK");
	}
}
