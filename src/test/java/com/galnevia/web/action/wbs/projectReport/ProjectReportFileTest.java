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
		post("/wbs/projectReport/delFileAction.do", "fileInfo", projectid + "-" + other, "projectID", projectid, "type", "1", "wbsid", projectid);
		assertEquals(1, count("select count(*) from pj_fileinfo where wbsid=?", projectid));
	}
}
