package com.galnevia.web.action.system.resourcemanage;

import com.galnevia.WebTestCase;

/**
 * Resource forecast: the search page's departments and resource types, then the monthly load of the
 * department's people (assigned hours, over-assignment, load rate), narrowed by resource type.
 */
public class ResourceForecastTest extends WebTestCase {

	public void testMonthlyForecast() throws Exception {
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, resourcetypeid, delflag, virtualres, offlineusr, isinside) "
				+ "values (930801, 'rf930801', '预测外包', 1, 2, 0, 0, 0, 0)");
		try {
			exec("insert into res_mon_load(userid, startdate, finishdate, calendarwork, timesheetwork, assignwork) values "
					+ "(1, date'2031-03-01', date'2031-03-31', 160, 100, 200), (1, date'2031-04-01', date'2031-04-30', 160, 0, 80), "
					+ "(930801, date'2031-03-01', date'2031-03-31', 160, 0, 40)");
			login();
			String a = "/system/resourcemanage/resourceForecastAction.do";
			String r = post(a, "themethod", "initSearchPage");
			assertTrue(r, r.contains("{\"id\":\"1\",\"name\":\"员工\"}") && r.contains("{\"id\":\"2\",\"name\":\"外包\"}"));
			assertTrue(r, r.contains("\"dpts\":[{\"id\":\"1\",\"name\":\"总部\",\"code\":\"HQ\",\"sequenceKey\":\"1000\",\"max\":true}]"));

			String[] q = { "themethod", "getResourceLoads", "withpage", "1", "dptskey", "1000", "subdpt", "1", "start", "0", "limit", "1000",
					"timeInterval", "1", "userId", "1", "projectId", "-999", "sdate", "2031-03-01", "edate", "2031-04-30" };
			r = post(a, with(q, "resourcetypes", "(1,2)"));
			assertTrue(r, r.contains("\"username\":\"系统管理员\"") && r.contains("\"username\":\"预测外包\""));
			// people by name; the administrator's March: 200 of 160 hours assigned, 40 over, 125%; April: 80 hours, 50%
			String admin = r.substring(r.indexOf("系统管理员"), r.indexOf("预测外包")), other = r.substring(r.indexOf("预测外包"));
			assertTrue(r, admin.matches(".*\\{\"workstate\":\"分配工时\",[^}]*\"date-2031-03-01\":\"200\".*")
					&& admin.matches(".*\\{\"workstate\":\"分配工时\",[^}]*\"date-2031-04-01\":\"80\".*"));
			assertTrue(r, admin.matches(".*\\{\"workstate\":\"过度分配\",[^}]*\"date-2031-03-01\":\"40.0#\".*")
					&& admin.matches(".*\\{\"workstate\":\"过度分配\",[^}]*\"date-2031-04-01\":\"\".*"));
			assertTrue(r, admin.matches(".*\\{\"workstate\":\"负载率\",[^}]*\"date-2031-03-01\":\"125.0\".*")
					&& admin.matches(".*\\{\"workstate\":\"负载率\",[^}]*\"date-2031-04-01\":\"50.0\".*"));
			assertTrue(r, other.contains("{\"workstate\":\"负载率\",\"date-2031-03-01\":\"25.0\"}"));

			r = post(a, with(q, "resourcetypes", "(2)"));
			assertTrue(r, r.contains("\"username\":\"预测外包\"") && !r.contains("系统管理员") && r.contains("\"totalProperty\":\"1\""));
			// the Excel of the same request: the months asked for, holding the same hours
			q[1] = "dumpResExel";
			r = post(a, with(q, "resourcetypes", "(1)"));
			java.io.File xls = new java.io.File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
			jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
			xls.delete();
			int row = sheet.findCell("系统管理员").getRow() + 1; // the hours are on the row below the name
			assertEquals("2031-03 2031-04 5 200 80", sheet.getCell(3, 0).getContents() + " " + sheet.getCell(4, 0).getContents() + " "
					+ sheet.getColumns() + " " + sheet.getCell(3, row).getContents() + " " + sheet.getCell(4, row).getContents());
			// in a sub-department, the other is left out when the department is asked for without its sub-departments
			exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(930809,'预测子部门','10009308',1,0)");
			exec("update org_userinfo set attachdepartmentid=930809 where userid=930801");
			q[1] = "getResourceLoads";
			q[7] = "0";
			r = post(a, with(q, "resourcetypes", "(1,2)"));
			assertTrue(r, r.contains("系统管理员") && !r.contains("预测外包"));
		} finally {
			exec("update org_userinfo set delflag=1 where userid=930801");
			exec("delete from dpt_department where departmentid=930809");
		}
	}

	/** A project's people, virtual resources among them, are counted as they are listed: a page of one shows two in all. */
	public void testProjectPeopleTotalHoldsTheVirtualResource() throws Exception {
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, resourcetypeid, delflag, virtualres, offlineusr, isinside) "
				+ "values (930802, 'rf930802', '预测虚拟', 1, 1, 0, 1, 0, 0)");
		exec("insert into pj_assignment(assignmentid, projectid, userid) values (930801, 930801, 1), (930802, 930801, 930802)");
		try {
			login();
			String r = post("/system/resourcemanage/resourceForecastAction.do", "themethod", "getResourceLoads", "withpage", "1", "dptskey", "1000",
					"subdpt", "1", "start", "1", "limit", "1", "timeInterval", "1", "userId", "1", "projectId", "930801",
					"sdate", "2031-03-01", "edate", "2031-04-30", "resourcetypes", "");
			assertTrue(r, r.contains("\"username\":\"预测虚拟\"") && r.contains("\"totalProperty\":\"2\""));
		} finally {
			exec("delete from pj_assignment where projectid=930801");
			exec("delete from org_userinfo where userid=930802");
		}
	}

	/** A person's projects without tasks are listed only where the project is planned within the period. */
	public void testProjectsWithoutTasksWithinThePeriod() throws Exception {
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag,pptype)"
				+ " values(930821,'RF930821','预测旧项目',1,0,'9321',1,'2020-03-01','2020-03-31',0,1), (930822,'RF930822','预测本期项目',1,0,'9322',1,'2031-03-01','2031-03-31',0,1)");
		exec("insert into pj_assignment(assignmentid,projectid,userid,submitstatus,approvalstatus) values (930821,930821,1,1,1), (930822,930822,1,1,1)");
		try {
			login();
			String r = post("/system/resourcemanage/resourceForecastAction.do", "themethod", "getProjectWorkloadDetail", "withpage", "1", "dptskey", "1000",
					"subdpt", "1", "start", "0", "limit", "1000", "timeInterval", "1", "userId", "1", "projectId", "-999",
					"sdate", "2031-03-01", "edate", "2031-03-31", "resourcetypes", "");
			assertTrue(r, r.contains("预测本期项目") && !r.contains("预测旧项目"));
			// the Excel of the same request lists the same projects
			r = post("/system/resourcemanage/resourceForecastAction.do", "themethod", "dumpPjTaskExel", "withpage", "1", "dptskey", "1000",
					"subdpt", "1", "start", "0", "limit", "1000", "timeInterval", "1", "userId", "1", "projectId", "-999",
					"sdate", "2031-03-01", "edate", "2031-03-31", "resourcetypes", "");
			java.io.File xls = new java.io.File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
			jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
			xls.delete();
			assertTrue(sheet.findCell("预测本期项目") != null && sheet.findCell("预测旧项目") == null);
		} finally {
			exec("delete from pj_assignment where projectid in (930821,930822)");
			exec("delete from pj_baseinfo where projectid in (930821,930822)");
		}
	}

	/** Six people of one name listed one a page by department and by project: each page takes its own person. */
	public void testPagesListEachPersonOnce() throws Exception {
		login();
		ResourceLoadTest.pagesListEachPersonOnce("/system/resourcemanage/resourceForecastAction.do");
	}

	/** The load job's previous month holds its first days: 16 hours planned in its first week show in the forecast's month. */
	public void testPreviousMonthFromItsFirstDay() throws Exception {
		String m = java.time.LocalDate.now().withDayOfMonth(1).minusMonths(1).toString(), u = "930803", p = "930831";
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, resourcetypeid, delflag, virtualres, offlineusr, isinside) "
				+ "values (?, 'rf930803', 'RFPrevMonth', 1, 1, 0, 0, 0, 0)", u);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,delflag,pptype)"
				+ " values(?,'RF930831','预测上月项目',1,0,'9331',1,0,1)", p);
		try {
			login();
			String r = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "workItemID", "1", "themethod", "addTask", "relationid", "0",
					"projectid", p, "taskname", "上月初", "startDate", m, "endDate", java.time.LocalDate.parse(m).plusDays(6).toString(), "workTime", "16",
					"taskfId", "", "inchargepersonid", u, "assignmentpercent", "50");
			assertTrue(r, r.contains("'success':true"));
			String sql = "select assignwork from res_mon_load where userid=? and startdate=?";
			runScheduledJob("resourceCountTrigger", new String[] { "0", "0", "4", "*" }, sql, u, m);
			for (int i = 0; i < 400 && queryOne(sql, u, m) == null; i++) Thread.sleep(200);
			r = post("/system/resourcemanage/resourceForecastAction.do", "themethod", "getResourceLoads", "withpage", "1", "dptskey", "1000", "subdpt", "1",
					"start", "0", "limit", "20", "timeInterval", "1", "userId", "1", "projectId", "-999", "sdate", m, "edate", m, "resourcetypes", "",
					"quickSearchText", "RFPrevMonth");
			assertTrue(r, r.contains("{\"workstate\":\"分配工时\",\"date-" + m + "\":\"16\"}"));
		} finally {
			for (String t : "tk_assignment tk_baseinfo pj_indicator_msg pj_indicator_view pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=?", p);
			exec("update org_userinfo set delflag=1 where userid=?", u);
		}
	}

	/** A person found by a name with an apostrophe; a month without calendar work shows no load rate, and the other months stay. */
	public void testApostropheInNameAndMonthWithoutCalendarWork() throws Exception {
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, resourcetypeid, delflag, virtualres, offlineusr, isinside) "
				+ "values (930806, 'rf930806', 'O''Neil930806', 1, 1, 0, 0, 0, 0)");
		exec("insert into res_mon_load(userid, startdate, finishdate, calendarwork, timesheetwork, assignwork) values "
				+ "(930806, date'2031-03-01', date'2031-03-31', 160, 0, 40), (930806, date'2031-04-01', date'2031-04-30', 0, 0, 8)");
		try {
			login();
			String r = post("/system/resourcemanage/resourceForecastAction.do", "themethod", "getResourceLoads", "withpage", "1", "dptskey", "1000",
					"subdpt", "1", "start", "0", "limit", "20", "timeInterval", "1", "userId", "1", "projectId", "-999",
					"sdate", "2031-03-01", "edate", "2031-04-30", "resourcetypes", "", "quickSearchText", "O'Neil930806");
			assertTrue(r, r.contains("\"username\":\"O'Neil930806\"") && r.contains("\"totalProperty\":\"1\""));
			assertTrue(r, r.matches("(?s).*\\{\"workstate\":\"负载率\",[^}]*\"date-2031-03-01\":\"25.0\".*")
					&& r.matches("(?s).*\\{\"workstate\":\"负载率\",[^}]*\"date-2031-04-01\":\"\".*"));
		} finally {
			exec("delete from res_mon_load where userid=930806");
			exec("delete from org_userinfo where userid=930806");
		}
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}
