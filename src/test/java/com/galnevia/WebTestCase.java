package com.galnevia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Base of the HTTP tests: a browser-like client with its own session cookie against the webapp that
 * Jetty runs at http://localhost:8080/project, and a JDBC connection to the same database.
 */
public abstract class WebTestCase extends TestCase {

	protected static final String BASE = "http://localhost:" + System.getProperty("jetty.port", "8080") + "/project";

	protected CookieManager cookies;

	/** Status of the last response. */
	protected static int status;

	protected void setUp() throws Exception {
		cookies = new CookieManager();
		CookieHandler.setDefault(cookies);
	}

	/** POST of name/value pairs, encoded as the pages send them (GBK); returns the body. */
	protected static String post(String path, String... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(params[i], "GBK")).append('=').append(URLEncoder.encode(params[i + 1], "GBK"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(sb.toString().getBytes("GBK"));
		out.close();
		return read(c);
	}

	protected static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setInstanceFollowRedirects(false);
		return read(c);
	}

	/** POST of a raw body (the grid pages send XML this way, the other values in the query string); returns the body. */
	protected static String postBody(String pathAndQuery, String contentType, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("GBK"));
		out.close();
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; in != null && (n = in.read(b)) > 0;) buf.write(b, 0, n);
		return buf.toString("GBK");
	}

	/** multipart/form-data POST as the upload pages send it (GBK): name/value pairs, then one file field "file"; returns the body. */
	protected static String upload(String path, String fileName, byte[] content, String... params) throws Exception {
		return upload(path, "file", fileName, "application/octet-stream", content, params);
	}

	/** The same with the file part's field name and content type given. */
	protected static String upload(String path, String field, String fileName, String type, byte[] content, String... params) throws Exception {
		String b = "----b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2)
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("GBK"));
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		out.close();
		return read(c);
	}

	private static String read(HttpURLConnection c) throws Exception {
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			in.close();
		}
		String type = c.getContentType();
		String cs = type != null && type.toLowerCase().contains("utf-8") ? "UTF-8" : "GBK";
		return buf.toString(cs);
	}

	/** Logs in as the seeded administrator. */
	protected void login() throws Exception {
		String r = post("/loginAction.do", "loginName", "admin", "password", "admin");
		assertEquals("success", r.trim());
	}

	/** Runs one statement on the test database; returns the rows it changed. */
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

	/** Reloads the cached parameters (fiscal periods, types) after rows changed by SQL: a dictionary save that writes nothing. */
	protected static void reloadParameters() throws Exception {
		post("/system/paramanager/updateParaAction.do", "ID", "103", "paraID", "-1000", "paraName", "", "paraValue", "");
	}

	/** A plain project row of its own (id, code), type 1, in the head office, with the modes the project form writes. */
	protected static void addProject(int id, String name, String code) throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus, "
				+ "effortmode, timesheetmode, taskmode, tracktype) values (?, ?, ?, 1, 0, 1, ?, 0, 0, 1, 0, 0, 0, 0)", id, name, code, String.valueOf(id));
	}

	/** Takes the SMTP conversations on 127.0.0.1:2525 (the mail host of the settings) until the socket is closed. */
	protected static ServerSocket catchMail(final StringBuilder mail) throws Exception {
		final ServerSocket server = new ServerSocket(2525);
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO8859_1"));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true);
						out.print("220 localhost\r\n");
						out.flush();
						for (String line; (line = in.readLine()) != null;) {
							synchronized (mail) {
								mail.append(line).append('\n');
							}
							if (line.startsWith("DATA")) {
								out.print("354 go\r\n");
								out.flush();
								while (!".".equals(line = in.readLine())) synchronized (mail) {
									mail.append(line).append('\n');
								}
							} else if (line.startsWith("QUIT")) {
								out.print("221 bye\r\n");
								out.flush();
								break;
							}
							out.print("250 ok\r\n");
							out.flush();
						}
						s.close();
					}
				} catch (Exception e) {
					// closed
				}
			}
		}.start();
		return server;
	}

	protected static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + System.getProperty("pm.db", "pm"), "pm", "pm");
	}

	/** First column of the first row of a query, or null. */
	protected static String queryOne(String sql, Object... args) throws Exception {
		Connection con = db();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}

	/**
	 * Sets a Spring-scheduled job's trigger (tranconfig.xml) to fire in a moment through the trigger
	 * screen, waits until the query answers (at most a minute: the indicator jobs go over every object
	 * of the catalogue), then puts the trigger back to its usual time (seconds, minutes, hours, day of
	 * month) and the file as it was. Returns the answer, or null.
	 */
	protected static String runScheduledJob(String trigger, String[] usual, String sql, Object... args) throws Exception {
		File config = new File("src/main/webapp/WEB-INF/tranconfig.xml");
		byte[] saved = Files.readAllBytes(config.toPath());
		try {
			String[] t = new SimpleDateFormat("s m H").format(new Date(System.currentTimeMillis() + 2000)).split(" ");
			String page = post("/system/updateTriggerAction.do", "triggerName", trigger, "seconds", t[0], "minutes", t[1], "hours", t[2],
					"dayofmonth", "*", "month", "*", "dayofweek", "?", "year", "*");
			assertTrue(page, page.contains("修改定时处理设置成功"));
			String answer = null;
			for (int i = 0; i < 400 && answer == null; i++) {
				Thread.sleep(150);
				answer = queryOne(sql, args);
			}
			return answer;
		} finally {
			post("/system/updateTriggerAction.do", "triggerName", trigger, "seconds", usual[0], "minutes", usual[1], "hours", usual[2],
					"dayofmonth", usual[3], "month", "*", "dayofweek", "?", "year", "*");
			Files.write(config.toPath(), saved);
		}
	}

	/** Two users of one name and employee code made on the user screen, the first deleted before the second is added (its row, name and code stay): the live one's id. */
	protected static String liveNamesake(String name, String code) throws Exception {
		String id = null;
		for (int i = 0; i < 2; i++) {
			String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", name, "userFrom", "1", "offlineusr", "1",
					"loginName", code.toLowerCase() + i, "password", "p", "employeeCode", code, "attachDeptID", "1", "delflag", "0",
					"workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td id=\"userID\">(\\d+);message=add</td>").matcher(page);
			assertTrue(page, m.find());
			id = m.group(1);
			if (i == 0) post("/org/deleteUserInfoAction.do", "userID", id);
		}
		return id;
	}

	/** The head of a plan as the desktop planner and MS Project send it (setTaskInfo, upload), up to its tasks: one calendar. */
	protected static String planHead(String finish) {
		return "<Project><FinishDate>" + finish + "</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>";
	}

	/** One task of such a plan: the root (UID 0) at level 0, the others at level 1 numbered by their UID; its other fields 0 or empty. */
	protected static String planTask(int uid, String name, String start, String finish, String links) {
		String t = "<Task><UID>" + uid + "</UID><Name>" + name + "</Name><OutlineLevel>" + (uid == 0 ? 0 : 1) + "</OutlineLevel><OutlineNumber>" + uid
				+ "</OutlineNumber><Start>" + start + "</Start><Finish>" + finish + "</Finish>" + links;
		for (String f : "Duration Work Milestone IsSubproject Critical Type ConstraintType Estimated PercentComplete PercentWorkComplete".split(" "))
			t += "<" + f + ">0</" + f + ">";
		for (String f : "Contact Notes ActualStart ActualFinish ActualWork ActualDuration ConstraintDate comparedduration comparedstartdate comparedenddate comparedworkload TEXT22 seltasktype".split(" "))
			t += "<" + f + "/>";
		return t + "</Task>";
	}

	/**
	 * Takes a baseline of the project as a process leaves it: a process type given the baseline (生成基准) items of the
	 * tables, made on the process-type screens, is run on the project and removed again.
	 */
	protected static void baseline(String projectId, String... tables) throws Exception {
		String items = "";
		for (String t : tables)
			items += queryOne("select tempconvertid from cfg_procconverttemp where relatedobject='1' and typename='0' and objtablename=?", t) + ";";
		post("/system/flow/insertFlowTypeAction.do", "name", "基准", "description", "d", "relatedobject", "1", "executeNumber", "0",
				"key", "0001", "typeNameID", "0", "typeValue", items);
		String type = queryOne("select max(type) from cfg_processtype where name='基准'");
		post("/system/flow/addAction.do", "processname", "基准", "description", "d", "type", type, "departementid", "1", "fixworkflow", "1", "approvaltype", "0");
		String template = queryOne("select max(processtemplateid) from cfg_process where processname='基准'");
		try {
			post("/wbs/execProcessAction.do", "projectID", projectId, "phaseID", "0", "processID", template, "procType", type);
		} finally {
			exec("delete from cfg_process where processtemplateid=?", template);
			exec("delete from cfg_procconvert where type=?", type);
			exec("delete from cfg_processtype where type=?", type);
		}
	}

	/** The next request of a search: the given pairs, then the viewType and the decoded pageUrl pairs the list handed on. */
	protected static String[] handedOn(String page, String... fixed) throws Exception {
		java.util.regex.Matcher v = java.util.regex.Pattern.compile("id=\"viewType\">([^<]*)<").matcher(page);
		java.util.regex.Matcher u = java.util.regex.Pattern.compile("id=\"pageUrl\">([^<]*)<").matcher(page);
		assertTrue(page, v.find() && u.find());
		java.util.List<String> next = new java.util.ArrayList<String>(java.util.Arrays.asList(fixed));
		next.add("viewType");
		next.add(v.group(1));
		for (String pair : u.group(1).split("＆")) {
			next.add(pair.substring(0, pair.indexOf('=')));
			next.add(java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "GBK"));
		}
		return next.toArray(new String[0]);
	}
}
