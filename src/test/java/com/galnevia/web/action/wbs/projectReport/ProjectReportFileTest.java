package com.galnevia.web.action.wbs.projectReport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Weekly report attachments of a project: uploading report files into the webapp's Upload folder,
 * the list, downloading one and deleting one.
 */
public class ProjectReportFileTest extends RecordTestSupport {

	public void testUploadListDownloadAndDelete() throws Exception {
		byte[] week50 = "第50周周报".getBytes("GBK");
		upload("/wbs/projectReport/uploadFileInfoAction.do", "week50.txt", week50, "projectID", projectid, "type", "1", "categoryID", "10",
				"status", "0", "remark", "第50周", "wbsid", projectid, "fileNameTemp", "C:\\周报\\week50.txt");
		assertEquals(200, status);
		upload("/wbs/projectReport/uploadFileInfoAction.do", "week51.txt", "第51周".getBytes("GBK"), "projectID", projectid, "type", "1",
				"categoryID", "11", "status", "0", "remark", "第51周", "wbsid", projectid, "fileNameTemp", "C:\\周报\\week51.txt");
		assertEquals(200, status);
		assertEquals(2, count("select count(*) from pj_fileinfo where wbsid=? and type=1", projectid));

		String page = post("/wbs/projectReport/queryFileInfoAction.do", "projectID", projectid, "type", "1", "wbsid", projectid,
				"pageNo", "1", "pageSize", "10", "flag", "0", "fileListSize", "0");
		assertTrue(page, page.contains("week50.txt") && page.contains("week51.txt"));

		String url = queryOne("select url from pj_fileinfo where wbsid=? and originalfilename='week50.txt'", projectid);
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/projectReport/fileAction.do?fileName=week50.txt&filePath="
				+ URLEncoder.encode(url, "UTF-8")).openConnection();
		assertEquals("attachment;filename=week50.txt", c.getHeaderField("Content-Disposition"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) got.write(b);
		in.close();
		assertEquals("第50周周报", got.toString("GBK"));

		String other = queryOne("select systemfilename from pj_fileinfo where wbsid=? and originalfilename='week51.txt'", projectid);
		// the status set on one report (setFileStatus) is that report's alone
		String kept = queryOne("select systemfilename from pj_fileinfo where wbsid=? and originalfilename='week50.txt'", projectid);
		page = post("/wbs/projectReport/setFileStatusAction.do", "fileInfo", projectid + "-" + kept);
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("week50.txt:1,week51.txt:0", queryOne("select group_concat(originalfilename||':'||status order by originalfilename)"
				+ " from pj_fileinfo where wbsid=?", projectid));
		post("/wbs/projectReport/delFileAction.do", "fileInfo", projectid + "-" + other, "projectID", projectid, "type", "1", "wbsid", projectid);
		assertEquals(1, count("select count(*) from pj_fileinfo where wbsid=?", projectid));
	}

	/** Reports uploaded in one second, listed one a page: each page takes its own report. */
	public void testPagesListEachReportOnce() throws Exception {
		for (int i = 1; i <= 5; i++)
			upload("/wbs/projectReport/uploadFileInfoAction.do", "r" + i + ".txt", "r".getBytes("GBK"), "projectID", projectid, "type", "1",
					"categoryID", "10", "status", "0", "remark", "周报", "wbsid", projectid, "fileNameTemp", "C:\\r" + i + ".txt");
		exec("update pj_fileinfo set uploadtime=date'2026-12-14' where wbsid=?", projectid);
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (int p = 1, pass = 0; pass < 3; p = p % 5 + 1) {
			if (p == 1) seen.clear();
			String page = post("/wbs/projectReport/queryFileInfoAction.do", "projectID", projectid, "type", "1", "wbsid", projectid,
					"pageNo", String.valueOf(p), "pageSize", "1", "flag", "0");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("r\\d\\.txt").matcher(page);
			assertTrue(page, m.find() && seen.add(m.group()));
			if (p == 5) pass++;
		}
	}
}
