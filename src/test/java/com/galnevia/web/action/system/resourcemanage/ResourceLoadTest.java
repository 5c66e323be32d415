package com.galnevia.web.action.system.resourcemanage;

import com.galnevia.WebTestCase;

/**
 * Resource load: the search page's departments and resource types, the weekly load of a user with its
 * over-assignment, the Excel export of the same view, a team member's tasks, and the resource's work-item list with its
 * Excel export.
 */
public class ResourceLoadTest extends WebTestCase {

	public void testLoadAndExport() throws Exception {
		login();
		exec("delete from res_load where userid=1 and startdate between '2031-03-01' and '2031-03-31'");
		exec("insert into res_load(userid,startdate,finishdate,lr,calendarwork,timesheetwork,assignwork) values"
				+ "(1,'2031-03-03','2031-03-09',120,40,30,48),(1,'2031-03-10','2031-03-16',50,40,10,20)");
		String a = "/system/resourcemanage/resourceLoadAction.do";
		String page = post(a, "themethod", "initSearchPage");
		assertTrue(page, page.contains("\"rtypes\"") && page.contains("\"dpts\""));
		String[] q = { "isweek", "true", "withpage", "1", "dptskey", "0001", "subdpt", "1", "start", "0", "limit", "500",
				"resourcetypes", "(1)", "timeInterval", "1", "userId", "1", "projectId", "-999" };
		page = post(a, with(q, "themethod", "getResourceLoads", "sdate", "2031-03-01", "edate", "2031-03-31"));
		assertTrue(page, page.contains("\"date-03-03\":\"48\"") && page.contains("\"date-03-10\":\"20\""));
		assertTrue(page, page.contains("\"date-03-03\":\"8.0#\""));
		page = post(a, with(q, "themethod", "dumpResExel", "sdate", "2031-03-01 00:00:00", "edate", "2031-03-31 00:00:00"));
		assertTrue(page, page.startsWith("{'success':true,'fileName':'资源负载") && page.contains(".xls'}"));
		// a Saturday to a Monday: the weeks' columns from the Monday of the first week to the last, holding the weeks' rows
		java.io.File xls = new java.io.File("src/main/webapp/download/excelTemp/" + page.substring(page.indexOf("fileName':'") + 11, page.length() - 2));
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		int row = sheet.findCell("系统管理员").getRow() + 1; // the hours are on the row below the name
		assertEquals("2月24日 3月3日 48 20 3月31日", sheet.getCell(3, 0).getContents() + " " + sheet.getCell(4, 0).getContents() + " "
				+ sheet.getCell(4, row).getContents() + " " + sheet.getCell(5, row).getContents() + " " + sheet.getCell(sheet.getColumns() - 1, 0).getContents());

		page = post("/system/resourcemanage/resourceWorkItemListDataAction.do", "start", "0", "limit", "500", "username", "",
				"resourcetypeids", "(1)", "attachDept", "1", "isAttach", "1");
		assertTrue(page, page.contains("系统管理员"));
		// the Excel of the same list names the same people
		page = post("/system/resourcemanage/exportResourceWorkItemListAction.do", "username", "", "resourcetypeids", "(1)", "attachDept", "1", "isAttach", "1");
		assertTrue(page, page.startsWith("{'success':true,'fileName':'"));
		xls = new java.io.File("src/main/webapp/download/excelTemp/" + page.substring(page.indexOf("fileName':'") + 11, page.indexOf("'}")));
		sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		assertNotNull(sheet.findCell("系统管理员"));
	}

	/**
	 * A team member's task shows its duration in days (4 working days from Wednesday to Monday), beside its work in hours,
	 * days of the system's hours a day (6 here) as the task was planned in them.
	 */
	public void testTeamTaskDurationInDays() throws Exception {
		login();
		long p = 930815;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag,pptype)"
				+ " values(?,'RL930815','负荷团队',1,0,'9315',1,'2031-03-01','2031-03-31',0,1)", p);
		exec("insert into pj_assignment(assignmentid,projectid,userid,submitstatus,approvalstatus) values(?,?,1,1,1)", p, p);
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "6", "hourofweek", "30", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
		try {
			String r = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "workItemID", "1", "themethod", "addTask", "relationid", "0",
					"projectid", String.valueOf(p), "taskname", "团队任务", "startDate", "2031-03-05", "endDate", "2031-03-10", "workTime", "16", "taskfId", "",
					"inchargepersonid", "1", "assignmentpercent", "50");
			assertTrue(r, r.contains("'success':true"));
			r = post("/system/resourcemanage/resourceLoadAction.do", "themethod", "getProjectTeamWorkloadDetail", "withpage", "1", "dptskey", "1000",
					"subdpt", "1", "start", "0", "limit", "500", "timeInterval", "1", "userId", "1", "projectId", String.valueOf(p),
					"sdate", "2031-03-01 00:00:00", "edate", "2031-03-31 00:00:00", "resourcetypes", "");
			assertTrue(r, r.contains("\"username\":\"团队任务\"") && r.contains("\"workduration\":\"4\",\"workload\":\"16\""));
		} finally {
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
			for (String t : "tk_assignment tk_baseinfo pj_indicator_msg pj_indicator_view pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=?", p);
		}
	}

	/** Six people of one name, put on a project in one save, listed one a page by department and by project: each page takes its own person. */
	public void testPagesListEachPersonOnce() throws Exception {
		login();
		pagesListEachPersonOnce("/system/resourcemanage/resourceLoadAction.do");
	}

	static void pagesListEachPersonOnce(String action) throws Exception {
		String p = queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo"), a = "projectID=" + p + "&remark2=r";
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,delflag) values(?,'PP',?,1,0)", p, "PJ" + p);
		java.util.Set<String> ids = new java.util.TreeSet<String>();
		for (int i = 0; i < 6; i++) {
			String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "Namesake", "userFrom", "1", "offlineusr", "1", "loginName", "pp" + p + i,
					"password", "p", "employeeCode", "PP" + i, "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"userID\">(\\d+)").matcher(page);
			assertTrue(page, m.find());
			ids.add(m.group(1));
			a += "&userID[]=" + m.group(1) + "&projectPlanstartdate[]=2031-03-02&projectPlanenddate[]=2031-03-20&assignmentpercent[]=50";
		}
		post("/wbs/addAppointedResourceAction.do", a.split("[&=]"));
		try {
			for (String pj : new String[] { "-999", p }) {
				java.util.Set<String> seen = new java.util.TreeSet<String>();
				for (int n = 0, total = 1; n < total; n++) {
					String r = post(action, "themethod", "getResourceLoads", "isweek", "true", "withpage", "1", "dptskey", "1000", "subdpt", "1", "start", "" + n,
							"limit", "1", "resourcetypes", "(1)", "timeInterval", "1", "userId", "1", "projectId", pj, "sdate", "2031-03-01", "edate", "2031-03-31");
					total = Integer.parseInt(r.replaceAll(".*\"totalProperty\":\"(\\d+)\".*", "$1"));
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"userid\":\"(\\d+)\"").matcher(r);
					while (m.find()) seen.add(m.group(1));
				}
				seen.retainAll(ids);
				assertEquals(pj, ids, seen);
			}
		} finally {
			for (String id : ids)
				post("/org/deleteUserInfoAction.do", "userID", id);
		}
	}

	/** A project's person is found by a name with an apostrophe. */
	public void testProjectPersonFoundByNameWithApostrophe() throws Exception {
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, resourcetypeid, delflag, virtualres, offlineusr, isinside) "
				+ "values (930807, 'rl930807', 'O''Neil负荷', 1, 1, 0, 0, 0, 0)");
		exec("insert into pj_assignment(assignmentid, projectid, userid) values (930807, 930807, 930807)");
		try {
			login();
			String page = post("/system/resourcemanage/resourceLoadAction.do", "themethod", "getResourceLoads", "isweek", "true", "withpage", "1",
					"dptskey", "1000", "subdpt", "1", "start", "0", "limit", "20", "resourcetypes", "", "timeInterval", "1", "userId", "1",
					"projectId", "930807", "sdate", "2031-03-01", "edate", "2031-03-31", "quickSearchText", "O'Neil");
			assertTrue(page, page.contains("O'Neil负荷"));
		} finally {
			exec("delete from pj_assignment where assignmentid=930807");
			exec("delete from org_userinfo where userid=930807");
		}
	}

	/** A person named with an apostrophe is listed in the work-item list with the quote escaped in its script text. */
	public void testWorkItemListOfAPersonNamedWithApostrophe() throws Exception {
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, resourcetypeid, delflag, virtualres, offlineusr, isinside) "
				+ "values (930808, 'rl930808', 'O''Brien清单', 1, 1, 0, 0, 0, 0)");
		try {
			login();
			String page = post("/system/resourcemanage/resourceWorkItemListDataAction.do", "start", "0", "limit", "500", "username", "O'Brien",
					"resourcetypeids", "(1)", "attachDept", "1", "isAttach", "1");
			assertTrue(page, page.contains("name:'O\\'Brien清单'"));
		} finally {
			exec("delete from org_userinfo where userid=930808");
		}
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}
