package com.galnevia.web.action.wbs.projectKPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.galnevia.WebTestCase;

/**
 * The KPI receiver servlet (/project/ProjectKPI) takes an XML document posted by another server, as
 * GetRemoteData reads it: app-header/data (the sender's address in the last one) and body/data with the
 * fields fYear, issueNo and satisFactor. It keeps the figures in memory (ProjectKPIVO.satisFactor) and
 * writes no rows; it answers with the address it was called at, also for a document it cannot read, which it
 * answers with an error status.
 */
public class ProjectKPITest extends WebTestCase {

	private static String field(String name, String value) {
		return "<data name=\"" + name + "\"><field>" + value + "</field></data>";
	}

	private static String send(String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/ProjectKPI").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		OutputStream out = c.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}

	public void testReceiveKpi() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package>"
				+ "<app-header><data><struct>" + field("sender", "remote") + "</struct></data>"
				+ "<data><struct>" + field("ip", "127.0.0.1") + "</struct></data></app-header><body>"
				+ "<data><struct>" + field("fYear", "2026") + field("issueNo", "1") + field("satisFactor", "4.5") + "</struct></data>"
				+ "<data><struct>" + field("fYear", "2026") + field("issueNo", "2") + field("satisFactor", "3.8") + "</struct></data>"
				+ "</body></package>";
		String r = send(xml);
		assertEquals(200, status);
		assertTrue(r, r.contains("[" + BASE + "/ProjectKPI]"));
		// a document that is not XML is refused by the parser; the caller gets the answer with an error status
		r = send("not xml");
		assertEquals(500, status);
		assertTrue(r, r.contains("[" + BASE + "/ProjectKPI]"));
	}
}
