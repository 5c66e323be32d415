package com.galnevia.web.action.wbs;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The project portfolio: searching the projects one may see, and the progress/cost trace of a project.
 */
public class ProjectPortfolioTest extends ProjectTestCase {

	public void testSearchShowsOnlyTheUsersProjects() throws Exception {
		String tag = "组合" + System.nanoTime() % 100000;
		long a = newProject(tag + "甲");
		long b = newProject(tag + "乙");
		newProject(tag + "丙");
		// a project group the user holds is no project
		long g = newProject(tag + "群");
		exec("update pj_baseinfo set type=0 where projectid=?", g);
		for (long id : new long[] { a, b, g })
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2",
					"idstr", "1");

		String page = post("/wbs/searchProjectByUserAction.do", "projectCode", "", "projectName", tag, "parentProjectCode", "",
				"parentProjectName", "", "description", "", "pageNo", "1", "pageSize", "10", "typeID", "1");
		assertTrue(page, page.contains(tag + "甲") && page.contains(tag + "乙"));
		// 丙 is his department's (the department right 80101)
		assertTrue(page, page.contains(tag + "丙") && !page.contains(tag + "群"));
		assertTrue(page, page.contains("id=\"pageTotal\">1<"));
	}

	public void testTraceProject() throws Exception {
		long id = newProject("跟踪项目");
		String page = post("/wbs/traceProjectAction.do", "viewType", "1", "projectID", String.valueOf(id), "typeID", "1", "menuNumber", "1",
				"deptID", "0");
		assertTrue(page, page.contains("计算汇总信息成功"));
	}

	public void testPortfolioTraceWritesTaskWorkInMinutes() throws Exception {
		long pf = newId("projectid");
		long id = newId("projectid");
		long task = newId("taskid");
		String key = "Z" + pf;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,delflag,planstartdate,planenddate)"
				+ " values(?,?,'跟踪组合',0,0,?,0,'2026-01-05','2026-06-30')", pf, "T" + pf, key);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,effortmode,timesheetmode,delflag,"
				+ "planstartdate,planenddate) values(?,?,'跟踪汇总',1,?,?,1,'2','2',0,'2026-01-05','2026-06-30')", id, "T" + id, pf, key + "0001");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,milestoneortask,"
				+ "planstartdate,planenddate,planduration,planworkload,completepercent,actualworkload,delflag,timesheetflag)"
				+ " values(?,?,0,1,'1','0001','十六小时',0,0,0,'2026-01-05','2026-01-06',960,960,0.5,480,0,0)", task, id);
		exec("insert into tk_assignment(assignmentid,userid,taskid,workinbudget,loadrate,submitstatus,approvalstatus,projectid,planstartdate,planenddate,mspid)"
				+ " values(?,1,?,960,1,1,1,?,'2026-01-05','2026-01-06',100)", newId("tk_assignmentid"), task, id);
		try {
			String page = post("/wbs/traceProjectAction.do", "viewType", "1", "projectID", String.valueOf(pf), "typeID", "0", "menuNumber", "1",
					"deptID", "0");
			assertTrue(page, page.contains("跟踪项目组合进度信息成功"));
			// the 16 hours assigned (no hours reported yet) are written back in minutes, as tk_baseinfo keeps them
			assertEquals(960.0, Double.parseDouble(queryOne("select planworkload from tk_baseinfo where taskid=?", task)));
			assertEquals(16.0, Double.parseDouble(queryOne("select planwork from pj_baseinfo where projectid=?", id)));
		} finally {
			exec("delete from tk_assignment where projectid=?", id);
			exec("delete from tk_baseinfo where projectid=?", id);
			exec("delete from pj_baseinfo where projectid in (?,?)", pf, id);
		}
	}

	public void testPortfolioTraceTakesTheProjectsTrackedDates() throws Exception {
		long pf = newId("projectid"), a = newId("projectid"), b = newId("projectid");
		String key = "Y" + pf;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,delflag,planstartdate,planenddate)"
				+ " values(?,?,'日期组合',0,0,?,0,'2026-01-05','2026-06-30')", pf, "T" + pf, key);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,effortmode,timesheetmode,delflag,"
				+ "planstartdate,planenddate) values(?,?,'日期甲',1,?,?,1,'2','2',0,'2026-01-05','2026-06-30')", a, "T" + a, pf, key + "0001");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,effortmode,timesheetmode,delflag,"
				+ "planstartdate,planenddate) values(?,?,'日期乙',1,?,?,1,'2','2',0,'2026-03-02','2026-04-30')", b, "T" + b, pf, key + "0002");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,milestoneortask,"
				+ "planstartdate,planenddate,planduration,planworkload,completepercent,actualworkload,delflag)"
				+ " values(?,?,0,1,'1','0001','二三月',0,0,0,'2026-02-02','2026-03-31',2400,960,0,0,0)", newId("taskid"), a);
		try {
			// an unplanned task reported on the first project in a December week: the plan's dates leave it out
			assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20", "projectID",
					String.valueOf(a), "taskName", "值班", "taskID", "", "workItemID", "").trim());
			String page = post("/wbs/traceProjectAction.do", "viewType", "1", "projectID", String.valueOf(pf), "typeID", "0", "menuNumber", "1",
					"deptID", "0");
			assertTrue(page, page.contains("跟踪项目组合进度信息成功"));
			// the first project now runs as its task (February to March), the second as it stood: the program spans both in one trace
			assertEquals("2026-02-02", queryOne("select to_char(planstartdate,'yyyy-mm-dd') from pj_baseinfo where projectid=?", pf));
			assertEquals("2026-04-30", queryOne("select to_char(planenddate,'yyyy-mm-dd') from pj_baseinfo where projectid=?", pf));
			assertEquals("2026-03-31", queryOne("select to_char(planenddate,'yyyy-mm-dd') from pj_baseinfo where projectid=?", a));
		} finally {
			exec("delete from tk_assignment where projectid=?", a);
			exec("delete from tk_baseinfo where projectid=?", a);
			exec("delete from pj_baseinfo where projectid in (?,?,?)", pf, a, b);
		}
	}

	/** Priced per person, a trace stops at hours of a user without a rate of his own: another user's rate is none of his. */
	public void testPerPersonRateOfAnotherUserDoesNotPriceTheHours() throws Exception {
		long pf = newId("projectid"), id = newId("projectid");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,delflag) values(?,?,'费率组合',0,0,?,0)", pf, "T" + pf, "X" + pf);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,effortmode,timesheetmode,delflag,isopitem,currentstatus)"
				+ " values(?,?,'按人计费',1,?,?,1,'2','2',0,0,?)", id, "T" + id, pf, "X" + pf + "0001", id);
		exec("insert into pj_assignment(projectid,userid) values(?,1)", id);
		String set = "/system/commonset/saveCommonsetAction.do";
		post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1", "laborfinancetypeid", "5");
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("actuallaborFeetMode", "2");
		String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "另一人" + id, "userFrom", "1", "offlineusr", "1", "loginName", "r" + id,
				"password", "p", "employeeCode", "R" + id, "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		String other = page.replaceAll("(?s).*<td id=\"userID\">(\\d+);.*", "$1");
		try {
			post("/system/resourcerate/saveResourceRateAction.do", "startData", "2026-01", "endData", "2026-12", "hourRate", "150", "resourcetypeId", "-100",
					"type", "userid", "typeValue", other);
			post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-02-24", "endDate", "2026-03-02", "projectID", "" + id, "taskName", "值班", "taskID", "", "workItemID", "");
			String t = queryOne("select taskid from tk_baseinfo where projectid=?", id);
			post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2026-02-24", "endDate", "2026-03-02", "type", "1",
					"para", "5{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + id + ",," + t);
			post("/timesheet/approveTimeSheetAction.do", "startDate", "2026-02-24", "endDate", "2026-03-02", "type", "0", "role", "1",
					"para", queryOne("select timesheetid from wk_timesheet where taskid=?", t));
			page = post("/wbs/traceProjectAction.do", "viewType", "1", "projectID", "" + pf, "typeID", "0", "menuNumber", "1", "deptID", "0");
			assertTrue(page, page.contains("系统管理员没有找到指定的人力成本科目"));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("actuallaborFeetMode", "0");
			post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
			exec("delete from res_rate where userid=?", other);
			for (String table : "wk_timesheetdetail wk_timesheetapproval".split(" "))
				exec("delete from " + table + " where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", id);
			for (String table : "wk_timesheet wk_timesheetshow tk_baseinfo pj_assignment".split(" "))
				exec("delete from " + table + " where projectid=?", id);
			exec("delete from pj_baseinfo where projectid in (?,?)", pf, id);
		}
	}

	/** The portfolio view (work-item list view of projects) lists a project the user holds, and its export writes it to a sheet. */
	public void testPortfolioViewListsAndExportsTheProject() throws Exception {
		String tag = "视图" + System.nanoTime() % 100000;
		long id = newProject(tag);
		// its indicators, as a project made on the new form has them (the project trees read them as numbers)
		exec("insert into pj_indicatorinfo(projectid,costindicator,scheduleindicator,riskindicator,benefitindicator) values(?,0,0,0,0)", id);
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2", "idstr", "1");
			// the quick search keeps the other tests' projects (some with two managers) out of the page and the sheet
			String search = "&quickSearchText2=" + java.net.URLEncoder.encode(tag, "GBK");
			String r = get("/wbs/projectViewDataAction.do?objectID=1&start=0&limit=100" + search);
			assertTrue(r, r.contains("projectname:'" + tag + "'"));
			r = get("/wbs/exportProjectListAction.do?objectID=1" + search);
			File xls = new File("src/main/webapp/download/workItem/" + r.replaceAll(".*'fileName':'(.*)'.*", "$1"));
			Sheet s = Workbook.getWorkbook(xls).getSheet(0);
			xls.delete();
			assertNotNull(r, s.findCell(tag));
		} finally {
			// the project trees of later tests read every project with an indicator row, its priority as a number
			exec("update pj_baseinfo set delflag=1 where projectid=?", id);
		}
	}

	/** A project named with an apostrophe keeps it inside the quoted value of the portfolio view's data. */
	public void testPortfolioViewKeepsAnApostropheInTheName() throws Exception {
		String tag = "撇号" + System.nanoTime() % 100000;
		long id = newProject(tag + "的'试点'");
		exec("insert into pj_indicatorinfo(projectid,costindicator,scheduleindicator,riskindicator,benefitindicator) values(?,0,0,0,0)", id);
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2", "idstr", "1");
			String r = get("/wbs/projectViewDataAction.do?objectID=1&start=0&limit=100&quickSearchText2=" + java.net.URLEncoder.encode(tag, "GBK"));
			assertTrue(r, r.contains("projectname:'" + tag + "的\\'试点\\''"));
		} finally {
			exec("update pj_baseinfo set delflag=1 where projectid=?", id);
		}
	}
}
