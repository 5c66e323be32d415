package com.galnevia.web.action.wbs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;

import com.galnevia.WebTestCase;

/**
 * Project records are kept per project: each test makes its own plain project row (pj_baseinfo),
 * as the project screens would leave it, and logs in as the administrator.
 */
public abstract class RecordTestSupport extends WebTestCase {

	protected String projectid;

	protected void setUp() throws Exception {
		super.setUp();
		login();
		projectid = queryOne("select greatest(nvl(max(projectid),0),100000)+1 from pj_baseinfo");
		update("insert into pj_baseinfo(projectid,projectcode,projectname,sequencekey,type,parentprojectid,projectstatusid,effortmode,delflag,departmentid,"
				+ "planstartdate,planenddate,createdate) values(?,?,?,?,1,0,1,0,0,1,sysdate,adddate(sysdate,60),sysdate)",
				projectid, "P" + projectid, "项目" + projectid, projectid);
	}

	/** POST of one file (field "file") and name/value pairs as multipart/form-data, as the upload pages send them; returns the status. */
	protected int upload(String path, String fileName, byte[] content, String... params) throws Exception {
		String b = "----rec" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2)
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("GBK"));
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		out.close();
		status = c.getResponseCode();
		c.getInputStream().close();
		return status;
	}

	protected static int update(String sql, Object... args) throws Exception {
		Connection con = db();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	protected static int count(String sql, Object... args) throws Exception {
		return Integer.parseInt(queryOne(sql, args));
	}
}
