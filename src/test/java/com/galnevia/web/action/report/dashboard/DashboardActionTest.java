package com.galnevia.web.action.report.dashboard;

import java.io.File;
import java.io.FileOutputStream;

import com.galnevia.WebTestCase;

/**
 * Dashboard meters (dashboardservice): the project dashboard's left and right meters from cfg_dashboard,
 * a meter's icon type, and the download of a file from download/selfDifineReport.
 */
public class DashboardActionTest extends WebTestCase {

	public void testLoadMeters() throws Exception {
		exec("insert into cfg_platform(id, platformtype, tabletype) values (9701, 0, 4), (9703, 0, 2)");
		exec("insert into rpt_predefined(rptid, name, description, url, styletypeid) values (9701, '进度仪表', '按项目', '/report/a.jsp', 2)");
		exec("insert into rpt_reginfo(rptid, name, description, url, dataobject, styletypeid) values (9702, '工时仪表', '自定义', '/report/b.jsp', '9703', 3)");
		exec("insert into cfg_dashboard(dashboardid, position, rptid, rpttype, sequence, type, userid) values (9701, '0', 9701, -1, 1, 2, 0), (9702, '1', 9702, -2, 1, 2, 0), (9703, '0', 9701, -1, 2, 2, 0)");
		login();
		String r = get("/report/dashboard/dashboardAction.do?themethod=loadMeters&type=2&projectId=0");
		assertTrue(r, r.startsWith("{\"type\":2,\"userId\":1,\"lMeters\":[{\"id\":9701,\"position\":\"left\",\"url\":\"/report/a.jsp\",\"reportId\":9701,\"title\":\"进度仪表\",\"type\":-1"));
		// the left meters in their sequence
		assertTrue(r, r.indexOf("\"id\":9701") < r.indexOf("\"id\":9703"));
		assertTrue(r, r.contains("\"rMeters\":[{\"id\":9702,\"position\":\"right\",\"url\":\"/report/b.jsp\",\"reportId\":9702,\"title\":\"工时仪表\",\"type\":-2"));
		assertEquals("{iconType:3}", get("/report/dashboard/dashboardAction.do?themethod=loadRptIconType&rptid=9702"));
		// a type that is not a number ends at the error page
		r = get("/report/dashboard/dashboardAction.do?themethod=loadMeters&type=x&projectId=0");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}

	public void testDownloadFile() throws Exception {
		File dir = new File("src/main/webapp/download/selfDifineReport");
		dir.mkdirs();
		File f = new File(dir, "meter9701.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("meter data".getBytes("UTF-8"));
		out.close();
		try {
			login();
			assertEquals("meter data", get("/report/dashboard/downloadFileAction.do?fileName=meter9701.txt"));
			// only plain names inside the folder are served
			assertEquals("", get("/report/dashboard/downloadFileAction.do?fileName=../selfDifineReport/meter9701.txt"));
		} finally {
			f.delete();
		}
	}
}
