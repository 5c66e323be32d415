package com.galnevia.web.action.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;

import com.galnevia.WebTestCase;

/**
 * Projects and tasks for the task tests: plain rows in pj_baseinfo and tk_baseinfo, and a
 * multipart upload as the upload pages send it.
 */
public abstract class TaskWebTestCase extends WebTestCase {

	protected static void exec(String sql, Object... args) throws Exception {
		Connection con = db();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	/** A project running from start to end (yyyy-MM-dd); returns its id. */
	protected static int newProject(String name, String start, String end) throws Exception {
		int id = Integer.parseInt(queryOne("select nvl(max(projectid), 9000) + 1 from pj_baseinfo where projectid > 9000"));
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag,"
				+ " planstartdate, planenddate) values(?, ?, ?, 0, ?, 1, 0, to_date(?, 'yyyy-MM-dd'), to_date(?, 'yyyy-MM-dd'))",
				id, "P" + id, name, String.valueOf(id), start, end);
		return id;
	}

	/** A top-level task numbered mspwbsid in the project; returns its taskid. */
	protected static int newTask(int projectid, int mspwbsid, String name, String start, String end) throws Exception {
		exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname = 'taskid'");
		int id = Integer.parseInt(queryOne("select uidvalue from uidgenerator where uidname = 'taskid'"));
		exec("insert into tk_baseinfo(taskid, projectid, parenttaskid, mspwbsid, wbscode, sequencekey, taskname, tasktypeid, metatype,"
				+ " planstartdate, planenddate, planduration, planworkload, forecaststartdate, forecastenddate,"
				+ " forecastduration, forecastworkload, taskstatus, delflag, timesheetflag)"
				+ " values(?, ?, 0, ?, ?, ?, ?, 0, 0, to_date(?, 'yyyy-MM-dd'), to_date(?, 'yyyy-MM-dd HH24:mi:ss'), 480, 480,"
				+ " to_date(?, 'yyyy-MM-dd'), to_date(?, 'yyyy-MM-dd HH24:mi:ss'), 480, 480, 0, 0, 0)",
				id, projectid, mspwbsid, String.valueOf(mspwbsid), String.format("%04d", mspwbsid), name,
				start, end + " 23:59:59", start, end + " 23:59:59");
		return id;
	}

	/** multipart/form-data POST of name/value pairs and one file field "file". */
	protected String upload(String path, String fileName, byte[] content, String... params) throws Exception {
		String b = "----b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("GBK"));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		body.write(content);
		body.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		body.writeTo(out);
		out.close();
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] r = new byte[8192];
			for (int n; (n = in.read(r)) > 0;) buf.write(r, 0, n);
			in.close();
		}
		return buf.toString("GBK");
	}
}
