package com.galnevia.web.action.mywork;

/**
 * My home pages: create pages with their links and monitors, open one, reorder, delete.
 */
public class MainPageActionTest extends MyWorkTestCase {

	public void testConfigureReorderAndDelete() throws Exception {
		login();
		String name = "首页" + System.currentTimeMillis();
		int before = get("/mywork/mainPageListAction.do?mainPageID=0").split("<th>URLNum</th>").length;
		String page = post("/mywork/configMainPageAction.do", "mainPageID", "0", "name", name + "A", "description", "项目总览",
				"infoItem", "1", "timeSheetInfo", "1", "layout", "2", "layoutItem", "7",
				"urlName", "门户", "urlInfo", "http://localhost/portal", "urlName", "报表", "urlInfo", "http://localhost/report",
				"display", "1,True;2,False");
		assertTrue(page, page.contains("successMessage"));
		post("/mywork/configMainPageAction.do", "mainPageID", "0", "name", name + "B", "description", "", "layout", "1");
		String a = queryOne("select tagid from wk_pagedetail where tagname=?", name + "A");
		String b = queryOne("select tagid from wk_pagedetail where tagname=?", name + "B");
		assertEquals("1", queryOne("select infoitem from wk_pagedetail where tagid=?", a));
		assertEquals("2", queryOne("select count(*) from wk_pageurl where tagid=?", a));
		// only the monitors marked to show are kept
		assertEquals("1", queryOne("select monitoritemid from wk_pagemonitor where tagid=?", a));

		page = get("/mywork/getMainPageInfoAction.do?mainPageID=" + a);
		assertTrue(page, page.contains("<th>URLNum</th><td>2</td>"));
		// the list holds the two new pages
		page = get("/mywork/mainPageListAction.do?mainPageID=" + a);
		assertEquals(before + 2, page.split("<th>URLNum</th>").length);

		// B moves up before A, then down after it again
		String seqA = queryOne("select sequencekey from wk_mainpage where tagid=?", a);
		String seqB = queryOne("select sequencekey from wk_mainpage where tagid=?", b);
		get("/mywork/moveMainPageListAction.do?direction=-1&mainPageID=" + b);
		assertEquals(seqA, queryOne("select sequencekey from wk_mainpage where tagid=?", b));
		get("/mywork/moveMainPageListAction.do?direction=1&mainPageID=" + b);
		assertEquals(seqB, queryOne("select sequencekey from wk_mainpage where tagid=?", b));

		get("/mywork/delMainPageInfoAction.do?mainPageID=" + b);
		assertNull(queryOne("select tagid from wk_mainpage where tagid=?", b));
		assertNull(queryOne("select tagid from wk_pagedetail where tagid=?", b));

		// another user's list holds the shared default page 1, not A (2 links)
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92460,'首页乙','mp_b',?,'MP_B',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("mp_b"));
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "mp_b", "password", "mp_b").trim());
			page = get("/mywork/mainPageListAction.do?mainPageID=0");
			assertFalse(page, page.contains("<th>URLNum</th><td>2</td>"));
		} finally {
			exec("delete from org_user_login where userid=92460");
			exec("delete from org_userinfo where userid=92460");
		}
	}

	public void testSummary() throws Exception {
		login();
		exec("insert into comm_mailbox(mailid,userid,title,status,isread) values(92811001,1,'摘要未读',1,1)");
		String page = get("/mywork/getSummaryAction.do");
		// the counters (public fields) are shown, the unread mail among them
		String unread = queryOne("select count(*) from comm_mailbox where userid=1 and status=1 and isread=1");
		assertTrue(page, page.contains("<td id=\"summaryVO\">") && page.contains("<th>noreadMail</th><td>" + unread + "</td>"));
	}

	/**
	 * A member's task counters compare whole days: due today is due this week, not late; starting today is starting this week.
	 * Unplanned tasks the member adds on the timesheets of this and last week (timesheetflag 1) are not counted.
	 */
	public void testSummaryTaskCountersByWholeDays() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92440,'摘要成员','sum_m',?,'SUM_M',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("sum_m"));
		java.sql.Date today = java.sql.Date.valueOf(java.time.LocalDate.now());
		java.sql.Date[] d = new java.sql.Date[26];
		for (int i = 0; i < 26; i++) d[i] = java.sql.Date.valueOf(java.time.LocalDate.now().plusDays(i - 10));
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype) values"
				+ "(92441,92440,'今日到期',0,?,?,0),(92442,92440,'已过期',0,?,?,0),(92443,92440,'本周到期',0,?,?,0),(92444,92440,'今日开始',0,?,?,0)",
				d[0], today, d[0], d[5], d[0], d[13], today, d[25]);
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,submitstatus,workinbudget) values"
				+ "(92441,92441,92440,92440,1,1,480),(92442,92442,92440,92440,1,1,480),(92443,92443,92440,92440,1,1,480),(92444,92444,92440,92440,1,1,480)");
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "sum_m", "password", "sum_m").trim());
			java.time.LocalDate mon = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY);
			for (int w = 0; w < 2; w++)
				assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", mon.minusWeeks(w).toString(), "endDate",
						mon.minusWeeks(w).plusDays(6).toString(), "projectID", "92440", "taskName", "值班", "taskID", "", "workItemID", "").trim());
			String page = get("/mywork/getSummaryAction.do");
			assertTrue(page, page.contains("<th>endtask</th><td>2</td>") && page.contains("<th>nocompletetask</th><td>1</td>")
					&& page.contains("<th>starttask</th><td>1</td>"));
		} finally {
			exec("delete from tk_assignment where projectid=92440");
			exec("delete from tk_baseinfo where projectid=92440");
			exec("delete from org_userinfo where userid=92440");
		}
	}

	/**
	 * A task taken out of the plan (vPWBSFuncAction setTaskInfo) after hours were logged on it is kept with delflag 1
	 * and its assignment; the summary counters leave it out, as the plan handed back and the not-finished count (MyTaskCountImpl) do.
	 */
	public void testSummaryLeavesOutRemovedTask() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,parentprojectid,sequencekey,type,delflag,effortmode,pptype) values(92450,'SUMD','SUMD',0,'92450',1,0,0,1)");
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>";
		String head = planHead(f) + planTask(0, "SUMD", s, f, l) + planTask(1, "Design", s, f, l);
		String rs = "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments>";
		String a = "<Assignment><UID>1</UID><ResourceUID>1</ResourceUID><TaskUID>2</TaskUID><USERID>1</USERID><Work>480</Work><Units>1</Units><Notes/><Start>2027-01-04T08:00:00</Start><Finish>2027-01-05T17:00:00</Finish></Assignment>";
		try {
			String r = post("/task/vPWBSFuncAction.do", "projectID", "92450", "action", "setTaskInfo", "xml", head
					+ planTask(2, "Build", s, f, l) + rs + a + "</Assignments></Project>");
			assertTrue(r, r.contains("code=\"0\""));
			String task = queryOne("select taskid from tk_baseinfo where projectid=92450 and mspwbsid=2"), row = "92450_" + task + "_-1";
			post("/mywork/saveTimeSheetAction.do", "startDate", "2027-01-04", "endDate", "2027-01-10", "ptt", row, "rw_wcd_" + row, "20", "rw_gx_" + row + "_0", "4");
			String n = get("/mywork/getSummaryAction.do").replaceAll("(?s).*<th>allnocompletetask</th><td>(\\d+)<.*", "$1");
			r = post("/task/vPWBSFuncAction.do", "projectID", "92450", "action", "setTaskInfo", "xml", head + rs + "</Assignments></Project>");
			assertEquals(r, "1", queryOne("select delflag from tk_baseinfo where taskid=?", task));
			assertFalse(r, r.contains("taskuid=\"2\""));
			assertTrue(get("/mywork/getSummaryAction.do").contains("<th>allnocompletetask</th><td>" + (Integer.parseInt(n) - 1) + "</td>"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=92450)");
			for (String x : "wk_timesheet tk_assignment tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + x + " where projectid=92450");
		}
	}

	/**
	 * The project search of the monitor list (searchProjectAction) with two characteristics filled in (rightAction) lists
	 * the projects that have both; a project with only one of them stays out.
	 */
	public void testProjectSearchKeepsEveryCharacteristic() throws Exception {
		login();
		exec("insert into cfg_charac(charaid,name,datatype,modulename,delflag) values(92463,'行业','S','PJ',0),(92464,'地区','S','PJ',0)");
		try {
			for (int p = 92461; p <= 92462; p++) {
				addSearchableProject(p, p == 92461 ? "北京金融项目" : "上海金融项目", "CJ" + p);
				exec("insert into pj_projectcharac(characid,projectid,stringvalue) values(92463,?,'金融'),(92464,?,?)", p, p, p == 92461 ? "北京" : "上海");
			}
			post("/rightAction.do", "charac_S_92463_0", "金融", "charac_S_92464_0", "北京");
			String page = searchProjects("CJ9246");
			assertTrue(page, page.contains("北京金融项目"));
			assertFalse(page, page.contains("上海金融项目"));
		} finally {
			dropSearchableProjects("92461,92462", "92463,92464");
		}
	}

	/** A list characteristic of type C left at its blank option (-32767) in the project search filters nothing, as for type L. */
	public void testProjectSearchIgnoresBlankListCharacteristic() throws Exception {
		login();
		exec("insert into cfg_charac(charaid,name,datatype,inputtype,ismandatory,ismulti,modulename,delflag) values(92467,'级别','C','select',0,0,'PJ',0)");
		try {
			addSearchableProject(92466, "空选特征项目", "CK92466");
			exec("insert into pj_projectcharac(characid,projectid,characvalueid) values(92467,92466,'3')");
			post("/rightAction.do", "charac_C_92467_0", "-32767");
			String page = searchProjects("CK92466");
			assertTrue(page, page.contains("空选特征项目"));
		} finally {
			dropSearchableProjects("92466", "92467");
		}
	}

	/** A project the monitor list's search can list: status, priority, indicators and the administrator's access. */
	private void addSearchableProject(int p, String name, String code) throws Exception {
		addProject(p, name, code);
		exec("update pj_baseinfo set projectstatusid=1, prioritytypeid=1 where projectid=?", p);
		exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) values(?,0,0,0,0)", p);
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(?,1,1)", p);
	}

	/** The monitor list's project search by code, with the characteristics chosen before (isCharac). */
	private String searchProjects(String code) throws Exception {
		return post("/mywork/searchProjectAction.do", "isCharac", "1", "projectCode", code, "projectName", "", "departmentid", "",
				"parentProjectCode", "", "parentProjectName", "", "description", "", "projectStatus", "", "projectType", "", "startYear", "", "type", "");
	}

	private void dropSearchableProjects(String projectIds, String characIds) throws Exception {
		for (String x : "pj_projectcharac pj_projectaccess pj_indicatorinfo pj_baseinfo".split(" "))
			exec("delete from " + x + " where projectid in (" + projectIds + ")");
		exec("delete from cfg_charac where charaid in (" + characIds + ")");
	}
}
