package com.galnevia.web.action.report.dashboard;

import java.io.File;
import java.io.FileOutputStream;

import com.galnevia.WebTestCase;

/**
 * Dashboard meters (dashboardservice): the project dashboard's left and right meters added from the shipped predefined
 * reports and a custom one, a meter's icon type, and the download of a file from download/selfDifineReport.
 */
public class DashboardActionTest extends WebTestCase {

	/**
	 * The project dashboard offers the shipped predefined meters; the two added on the left load in their order with their
	 * report's url and title and are no longer offered; a custom report added on the right, with its icon type.
	 */
	public void testAddedMetersLoad() throws Exception {
		exec("insert into rpt_reginfo(rptid, name, description, url, dataobject, styletypeid) values (9702, '工时仪表', '自定义', '/report/b.jsp', '41', 3)");
		login();
		String c = "/system/report/dashboardConAction.do";
		String r = post(c, "method", "getAddDashboard", "scope", "project");
		assertTrue(r, r.contains("{_id:'PRE1', _parent:'PRE_1', returnVal:'1', _is_leaf:true,name:'进度表',description:'针对项目的进度表',styleType:'2'")
				&& r.contains("_id:'PRE2'"));
		try {
			assertEquals("{success:true}", post(c, "method", "addDashboard", "scope", "project", "position", "0", "rptIdArr_1[]", "1", "rptIdArr_1[]", "2").trim());
			post(c, "method", "addDashboard", "scope", "project", "position", "1", "rptIdArr_2[]", "9702");
			r = get("/report/dashboard/dashboardAction.do?themethod=loadMeters&type=2&projectId=0");
			int s1 = r.indexOf("\"position\":\"left\",\"url\":\"/project/cmmi/stdReport/getScheduleAction.do\",\"reportId\":1,\"title\":\"进度表\",\"type\":-1,");
			int s2 = r.indexOf("\"position\":\"left\",\"url\":\"/project/cmmi/stdReport/getWorkLoadAction.do\",\"reportId\":2,\"title\":\"工作量表\",\"type\":-1,");
			int granted = r.indexOf("\"allowAccess\":true", s1);
			assertTrue(r, s1 > 0 && s2 > s1 && granted > s1 && granted < s2 && s2 < r.indexOf("\"rMeters\":["));
			assertTrue(r, r.contains("\"position\":\"right\",\"url\":\"/report/b.jsp\",\"reportId\":9702,\"title\":\"工时仪表\",\"type\":-2"));
			assertFalse(post(c, "method", "getAddDashboard", "scope", "project").contains("_id:'PRE1'"));
			assertEquals("{iconType:3}", get("/report/dashboard/dashboardAction.do?themethod=loadRptIconType&rptid=9702"));
			// a type that is not a number ends at the error page
			r = get("/report/dashboard/dashboardAction.do?themethod=loadMeters&type=x&projectId=0");
			assertTrue(r, r.contains("<div id=\"errorMessage\">"));
		} finally {
			exec("delete from cfg_dashboard where type=2 and rptid in (1, 2, 9702)");
			exec("delete from rpt_reginfo where rptid=9702");
		}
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
