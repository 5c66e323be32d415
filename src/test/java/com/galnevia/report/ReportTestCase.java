package com.galnevia.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;

import com.galnevia.WebTestCase;

/**
 * Base of the tests of reports, CMMI, custom-entity work items, tree views and the outside links:
 * adds a statement runner for the rows a test makes.
 */
public abstract class ReportTestCase extends WebTestCase {

	protected static int exec(String sql, Object... args) throws Exception {
		Connection con = db();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	/**
	 * multipart/form-data POST as an upload page sends it (GBK): name/value pairs, then one file part
	 * (field name, file name, content); returns the body.
	 */
	protected String upload(String path, String field, String fileName, String content, String... params) throws Exception {
		String b = "----rep" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("GBK"));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + b + "--\r\n").getBytes("GBK"));
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] r = new byte[8192];
		for (int n; in != null && (n = in.read(r)) > 0;) buf.write(r, 0, n);
		return buf.toString("GBK");
	}

	/** A project row of its own (id, code), type 1, in the head office. */
	protected static void addProject(int id, String name, String code) throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
				+ "values (?, ?, ?, 1, 0, 1, ?, 0, 0, 0)", id, name, code, String.valueOf(id));
	}
}
