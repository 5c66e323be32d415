package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 资源需求：需求队列、保留与恢复、需求计划、分配、发布、确认。
 * 项目、资源需求和指定资源申请是项目模块的数据，由数据库写入。
 */
public class ResourceRequestTest extends FinanceTestCase {

	public void testQueueReserveAssignPublishVerify() throws Exception {
		login();
		long t = ResTeamTest.addTeam("需求资源组");
		long u = ResteamMgrTest.addUser("ls", "李四");
		exec("update org_userinfo set isselfmanage=0 where userid=?", u);
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2027-12-31&teamID=" + t + "&userID=" + u);
		long p = addProject("要人的项目");
		exec("update pj_baseinfo set departmentid=1, resourcesubstatus=1 where projectid=?", p);
		long r = p * 10;
		exec("insert into pj_requirement(requirementid,projectid,resourcetypeid,headcount,assignmentpercent,planstartdate,planenddate,matchstatus)"
				+ " values(?,?,1,2,100,'2027-01-04','2027-02-26',0)", r, p);

		// 队列只列出用户有权访问的项目（pj_projectaccess，按用户缓存），这里只看页面
		String page = get("/resource/getTeamReqQueueAction.do?channel=wait&pageNo=1&pageSize=20&teamID=" + t);
		assertTrue(page, page.contains("id=\"waitList\"") && page.contains("id=\"pageTotal\""));
		get("/resource/putReservedAction.do?teamID=" + t + "&projectID=" + p);
		assertEquals("1", queryOne("select count(*) from res_teamqueue where projectid=? and userid=1", p));
		get("/resource/delReservedAction.do?teamID=" + t + "&projectID=" + p);
		assertEquals("0", queryOne("select count(*) from res_teamqueue where projectid=?", p));

		page = get("/resource/getTeamreqPlanAction.do?projectName=x&teamID=" + t + "&projectID=" + p);
		assertTrue(page, page.contains("id=\"resXML\"") && page.contains("需求资源组"));

		String base = "/resource/virtualAssignresAction.do?projectName=x&planStartDate=2027-01-04&planEndDate=2027-02-26&teamID=" + t
				+ "&projectID=" + p + "&info=reqid" + r + ";x";
		get(base + "&percent=50&info2=userid_" + u + ";x");
		long u2 = ResteamMgrTest.addUser("zq", "周七");
		get(base + "&percent=100&info2=userid_" + u2 + ";x");
		assertEquals("2", queryOne("select count(*) from pj_assignment where requirementid=? and teamid=?", r, t));
		String a = queryOne("select assignmentid from pj_assignment where requirementid=? and userid=?", r, u);
		assertEquals("50", queryOne("select assignmentpercent from pj_assignment where assignmentid=?", a));

		String pub = "/resource/pubAssignedResAction.do?projectName=x&teamID=" + t + "&projectID=" + p + "&assignmentid=" + a;
		get(pub);
		assertEquals("2", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a));
		assertEquals("1", queryOne("select submitstatus from pj_assignment where assignmentid=?", a));
		assertTrue(get(pub).contains("资源已发布"));
	}

	/** 指定资源的申请只有本资源组在期内的成员能确认；确认后拒绝置为 3。 */
	public void testVerifyNamedRequest() throws Exception {
		login();
		long t = ResTeamTest.addTeam("确认资源组");
		long u = ResteamMgrTest.addUser("ww", "王五");
		exec("update org_userinfo set isselfmanage=0 where userid=?", u);
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2026-06-30&teamID=" + t + "&userID=" + u);
		long p = addProject("指定资源项目");
		long a1 = p * 10 + 1, a2 = p * 10 + 2;
		String ins = "insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,"
				+ "forecastenddate,approvalstatus,submitstatus,ismatch) values(?,0,?,0,?,100,?,?,2,1,1)";
		exec(ins, a1, p, u, "2026-03-01", "2026-04-01");
		exec(ins, a2, p, u, "2026-09-01", "2026-10-01");
		String q = "/resource/verifyResreqAction.do?projectName=x&verified=false&remark=ok&teamID=" + t + "&projectID=" + p + "&assignmentid=";

		String page = get(q + a2);
		assertTrue(page, page.contains("可能原因是此资源为自管理资源或者不属于本资源组"));
		assertEquals("2", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a2));

		page = get(q + a1);
		assertTrue(page, page.contains("<title>success"));
		assertEquals("3", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a1));
		assertEquals("" + t, queryOne("select teamid from pj_assignment where assignmentid=?", a1));
	}

	/** The team's reason for refusing a named request is kept on it and shown in the team plan. */
	public void testRefusalKeepsTheTeamsRemark() throws Exception {
		login();
		long t = ResTeamTest.addTeam("拒绝资源组"), u = ResteamMgrTest.addUser("jj", "拒绝甲"), p = addProject("拒绝项目");
		exec("update org_userinfo set isselfmanage=0 where userid=?", u);
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2027-12-31&teamID=" + t + "&userID=" + u);
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,"
				+ "forecastenddate,approvalstatus,submitstatus,ismatch,remark) values(?,0,?,0,?,100,'2027-03-01','2027-03-31',2,1,1,'请派')", p * 10, p, u);
		post("/resource/verifyResreqAction.do", "projectName", "x", "verified", "false", "remark", "三月已满", "teamID", "" + t,
				"projectID", "" + p, "assignmentid", "" + p * 10);
		String page = get("/resource/getTeamreqPlanAction.do?projectName=x&teamID=" + t + "&projectID=" + p);
		assertTrue(page, page.contains("column19\"&gt;三月已满&lt;"));
	}

	/** A remark the database refuses (past pj_assignment.remark's 4000 characters) leaves the request undecided, to be answered again. */
	public void testRefusedRemarkLeavesTheRequestUndecided() throws Exception {
		login();
		long t = ResTeamTest.addTeam("拒注资源组"), u = ResteamMgrTest.addUser("jz", "拒注甲"), p = addProject("拒注项目");
		exec("update org_userinfo set isselfmanage=0 where userid=?", u);
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2027-12-31&teamID=" + t + "&userID=" + u);
		try {
			exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,"
					+ "forecastenddate,approvalstatus,submitstatus,ismatch,remark) values(?,0,?,0,?,100,'2027-03-01','2027-03-31',2,1,1,'请派')", p * 10, p, u);
			String page = post("/resource/verifyResreqAction.do", "projectName", "x", "verified", "false", "remark", new String(new char[4001]).replace('\0', '满'),
					"teamID", "" + t, "projectID", "" + p, "assignmentid", "" + p * 10);
			assertTrue(page, page.contains("Data too long"));
			assertEquals("2", queryOne("select approvalstatus from pj_assignment where assignmentid=?", p * 10));
			assertEquals("请派", queryOne("select remark from pj_assignment where assignmentid=?", p * 10));
		} finally {
			exec("delete from pj_assignment where assignmentid=?", p * 10);
			exec("delete from res_teammember where teamid=?", t);
			exec("delete from res_team where teamid=?", t);
			exec("delete from pj_baseinfo where projectid=?", p);
			exec("delete from org_userinfo where userid=?", u);
		}
	}

	/** Confirming a named request caps its plan end by the team period it falls in, not by an earlier period. */
	public void testConfirmCapsByThePeriodOfTheRequest() throws Exception {
		login();
		long t = ResTeamTest.addTeam("两段资源组"), u = ResteamMgrTest.addUser("ld", "两段甲"), p = addProject("两段项目");
		exec("update org_userinfo set isselfmanage=0 where userid=?", u);
		String m = "/resource/addResourceTeamMemberAction.do?teamID=" + t + "&userID=" + u;
		get(m + "&startDate=2026-01-01&endDate=2026-03-31");
		get(m + "&startDate=2026-07-01&endDate=2026-08-31");
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,"
				+ "forecastenddate,approvalstatus,submitstatus,ismatch) values(?,0,?,0,?,100,'2026-08-01','2026-09-30',2,1,1)", p * 10, p, u);
		get("/resource/verifyResreqAction.do?projectName=x&verified=true&remark=ok&teamID=" + t + "&projectID=" + p + "&assignmentid=" + p * 10);
		assertEquals("2026-08-31", queryOne("select to_char(planenddate,'yyyy-mm-dd') from pj_assignment where assignmentid=?", p * 10));
	}

	/** The team plan marks a named request as the team's by the member's period it falls in, not by the last one. */
	public void testTeamPlanMarksARequestInAnEarlierPeriod() throws Exception {
		login();
		long t = ResTeamTest.addTeam("两期资源组"), u = ResteamMgrTest.addUser("lq", "两期甲"), p = addProject("两期项目");
		exec("update org_userinfo set isselfmanage=0 where userid=?", u);
		String m = "/resource/addResourceTeamMemberAction.do?teamID=" + t + "&userID=" + u;
		get(m + "&startDate=2026-01-01&endDate=2026-03-31");
		get(m + "&startDate=2026-07-01&endDate=2026-08-31");
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,"
				+ "forecastenddate,approvalstatus,submitstatus,ismatch) values(?,0,?,0,?,100,'2026-02-01','2026-02-28',2,1,1)", p * 10, p, u);
		String page = get("/resource/getTeamreqPlanAction.do?projectName=x&teamID=" + t + "&projectID=" + p);
		assertTrue(page, page.contains("column16\"&gt;true&lt;"));
	}

	/** The free people of a period list a member with two team periods in it once. */
	public void testFreePeopleListAMemberOfTwoPeriodsOnce() throws Exception {
		login();
		long t = ResTeamTest.addTeam("两段空闲组"), u = ResteamMgrTest.addUser("lk", "两段闲");
		String m = "/resource/addResourceTeamMemberAction.do?teamID=" + t + "&userID=" + u;
		get(m + "&startDate=2026-01-01&endDate=2026-03-31");
		get(m + "&startDate=2026-07-01&endDate=2026-08-31");
		String page = get("/resource/showFreeresAction.do?startdate=2026-01-01&enddate=2026-12-31&flag=-1&showall=1&teamID=" + t);
		assertEquals(page, 1, page.split("name&gt;两段闲&lt;").length - 1);
	}

	/** 已确认的分配(状态 1)：修改记入待批字段(状态 5)，可取消；删除置为 7，可取消；不在修改状态时取消修改被拒。 */
	public void testChangeAndWithdrawAnAssignment() throws Exception {
		login();
		long t = ResTeamTest.addTeam("变更资源组");
		long p = addProject("变更资源项目");
		long a = p * 10 + 3;
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,planstartdate,planenddate,"
				+ "approvalstatus,submitstatus,ismatch) values(?,0,?,?,1,100,'2026-03-01','2026-04-01',1,1,1)", a, p, t);
		String q = "?projectName=x&remark=r&teamID=" + t + "&projectID=" + p + "&info=" + a + ";x";

		String page = get("/resource/cancelUpdateAssignedResAction.do" + q);
		assertTrue(page, page.contains("资源不是修改状态"));
		get("/resource/upDateAssignedResAction.do" + q + "&modifystartdate=2026-03-02&modifyenddate=2026-03-20&modifypercent=50");
		assertEquals("5", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a));
		assertEquals("50", queryOne("select modifypercent from pj_assignment where assignmentid=?", a));
		assertEquals("100", queryOne("select assignmentpercent from pj_assignment where assignmentid=?", a));
		get("/resource/cancelUpdateAssignedResAction.do" + q);
		assertEquals("1", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a));
		assertNull(queryOne("select modifypercent from pj_assignment where assignmentid=?", a));

		get("/resource/deleteAssignedResAction.do" + q);
		assertEquals("7", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a));
		page = get("/resource/cancelDelAssignedResAction.do" + q);
		assertTrue(page, page.contains("<title>success"));
		assertEquals("1", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a));
	}

	/** 未确认的分配(状态 2)撤回即删除（"delete from pj_assignment a where ..."），需求的匹配状态按剩下的分配重算。 */
	public void testUnconfirmedAssignmentIsDeleted() throws Exception {
		login();
		long p = addProject("撤回资源项目");
		long r = p * 10, a = p * 10 + 1;
		exec("insert into pj_requirement(requirementid,projectid,resourcetypeid,headcount,assignmentpercent,matchstatus) values(?,?,1,2,100,2)", r, p);
		String ins = "insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,approvalstatus,submitstatus,ismatch)"
				+ " values(?,?,?,1,?,100,2,1,1)";
		exec(ins, a, r, p, 1);
		exec(ins, a + 1, r, p, 2);
		String page = get("/resource/deleteAssignedResAction.do?projectName=x&remark=r&teamID=1&projectID=" + p + "&info=" + a + ";x");
		assertTrue(page, page.contains("<title>success"));
		assertNull(queryOne("select assignmentid from pj_assignment where assignmentid=?", a));
		assertNotNull(queryOne("select assignmentid from pj_assignment where assignmentid=?", a + 1));
		assertEquals("1", queryOne("select matchstatus from pj_requirement where requirementid=?", r));
	}

	/** The reserved projects come a page at a time; a full page shows its last project too. */
	public void testReservedQueueShowsAFullPage() throws Exception {
		login();
		try {
			for (int p = 921101; p <= 921102; p++) {
				exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,delflag,departmentid,resourcesubstatus) values(?,?,?,1,0,1,1)", p, "保留" + p, "RQ" + p);
				get("/resource/putReservedAction.do?teamID=1&projectID=" + p);
			}
			String rows = queryOne("select count(*) from res_teamqueue a, pj_baseinfo b where a.userid=1 and b.projectid=a.projectid and b.resourcesubstatus=1");
			String page = get("/resource/getTeamReqQueueAction.do?channel=keep&pageNo=1&pageSize=" + rows + "&teamID=1");
			assertTrue(page, page.contains("RQ921101") && page.contains("RQ921102"));
		} finally {
			exec("delete from res_teamqueue where projectid in (921101,921102)");
			exec("delete from pj_baseinfo where projectid in (921101,921102)");
		}
	}

	/** The waiting queue counts its pages by the page size asked for, so its last page can be reached. */
	public void testWaitingQueueReachesItsLastPage() throws Exception {
		login();
		try {
			for (int p = 921111; p <= 921113; p++) {
				exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,delflag,departmentid,resourcesubstatus) values(?,?,?,1,0,1,1)", p, "待定" + p, "WQ" + p);
				exec("insert into pj_projectaccess(projectid,userid,roleid) values(?,1,3)", p);
			}
			String seen = "";
			int pages = 1;
			for (int n = 1; n <= pages; n++) {
				String page = get("/resource/getTeamReqQueueAction.do?channel=wait&filter=2&pageSize=2&teamID=1&pageNo=" + n);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"pageTotal\">(\\d+)<").matcher(page);
				assertTrue(page, m.find());
				pages = Integer.parseInt(m.group(1));
				seen += page;
			}
			assertTrue(seen, seen.contains("WQ921111") && seen.contains("WQ921112") && seen.contains("WQ921113"));
		} finally {
			exec("delete from pj_projectaccess where projectid between 921111 and 921113");
			exec("delete from pj_baseinfo where projectid between 921111 and 921113");
		}
	}

	/** A change the project approves takes its percent as well as its dates; the use rate follows. */
	public void testApprovedChangeTakesTheNewPercent() throws Exception {
		long[] tpa = confirmedAssignment("比例", "2027-01-04", "2027-01-08");
		String v = "/wbs/verifyResAssignAction.do?projectName=x&verified=true&projectID=" + tpa[1] + "&info=" + tpa[2] + ";x";
		get("/resource/upDateAssignedResAction.do?projectName=x&remark=r&teamID=" + tpa[0] + "&projectID=" + tpa[1] + "&info=" + tpa[2]
				+ ";x&modifystartdate=2027-01-04&modifyenddate=2027-01-15&modifypercent=50");
		get(v);
		assertEquals("50", queryOne("select assignmentpercent from pj_assignment where assignmentid=?", tpa[2]));
		String page = get("/resource/showResUserateAction.do?startDate=2027-01-01&endDate=2027-01-31&sorttype=0&teamID=" + tpa[0]);
		assertTrue(page, page.contains("userUseRate\"&gt;19.35&lt;"));
	}

	/** A change the project refuses (verified=false) is marked refused (6) and the assignment keeps its percent. */
	public void testRefusedChangeKeepsThePercent() throws Exception {
		long[] tpa = confirmedAssignment("拒绝", "2027-02-01", "2027-02-05");
		get("/resource/upDateAssignedResAction.do?projectName=x&remark=r&teamID=" + tpa[0] + "&projectID=" + tpa[1] + "&info=" + tpa[2]
				+ ";x&modifystartdate=2027-02-01&modifyenddate=2027-02-12&modifypercent=50");
		get("/wbs/verifyResAssignAction.do?projectName=x&verified=false&projectID=" + tpa[1] + "&info=" + tpa[2] + ";x");
		assertEquals("6|100", queryOne("select concat(approvalstatus,'|',assignmentpercent) from pj_assignment where assignmentid=?", tpa[2]));
	}

	/** The team list counts a member assigned up to today as busy today. */
	public void testTeamListCountsTheLastDayOfAnAssignment() throws Exception {
		String today = java.time.LocalDate.now().toString();
		long t = confirmedAssignment("今日", java.time.LocalDate.now().minusDays(3).toString(), today)[0];
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		String page = get("/resource/allResourceMainAction.do?panduan=x-yes&id=" + t);
		page = page.substring(page.indexOf("nodeid=\"" + t + "\""));
		assertTrue(page, page.contains("todayOkUse\"&gt;0&lt;"));
	}

	/** A member whose membership ends today is still counted and listed today. */
	public void testMembershipEndingTodayCountsToday() throws Exception {
		login();
		long t = ResTeamTest.addTeam("末日资源组"), u = ResteamMgrTest.addUser("md", "末日甲");
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=" + java.time.LocalDate.now() + "&teamID=" + t + "&userID=" + u);
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		String page = get("/resource/allResourceMainAction.do?panduan=x-yes&id=" + t);
		page = page.substring(page.indexOf("nodeid=\"" + t + "\""));
		assertTrue(page, page.contains("resourceCount\"&gt;1&lt;") && page.contains("todayOkUse\"&gt;1&lt;"));
		assertTrue(get("/resource/showResStatAction.do?showall=1&teamID=" + t).contains("末日甲"));
	}

	/** The free people of today, and of a period left without dates, leave out a member assigned up to today. */
	public void testFreeTodayCountsTheLastDayOfAnAssignment() throws Exception {
		String today = java.time.LocalDate.now().toString();
		long t = confirmedAssignment("空闲", java.time.LocalDate.now().minusDays(3).toString(), today)[0];
		for (String f : new String[] { "0", "-1" }) {
			String page = get("/resource/showFreeresAction.do?startdate=&enddate=&flag=" + f + "&teamID=" + t);
			assertTrue(f + page, page.contains("TableData /&gt;"));
		}
	}

	/** The team plan names the team of a named resource whose membership ends today. */
	public void testTeamPlanNamesTheTeamOfAMembershipEndingToday() throws Exception {
		login();
		long t = ResTeamTest.addTeam("名末资源组"), u = ResteamMgrTest.addUser("nm", "名末甲"), p = addProject("名末项目");
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=" + java.time.LocalDate.now() + "&teamID=" + t + "&userID=" + u);
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,forecastenddate,"
				+ "approvalstatus,submitstatus,ismatch) values(?,0,?,0,?,100,'2026-01-01','2099-12-31',2,1,1)", p * 10, p, u);
		String page = get("/resource/getTeamreqPlanAction.do?projectName=x&teamID=" + t + "&projectID=" + p);
		assertTrue(page, page.contains("column9\"&gt;名末资源组&lt;"));
	}

	/** The team search sorted by members or by free people today counts memberships ending today. */
	public void testTeamSearchSortCountsMembershipsEndingToday() throws Exception {
		login();
		long a = ResTeamTest.addTeam("排序一组"), b = ResTeamTest.addTeam("排序二组");
		String m = "/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=";
		get(m + "2099-12-31&teamID=" + a + "&userID=" + ResteamMgrTest.addUser("sa", "排甲"));
		get(m + java.time.LocalDate.now() + "&teamID=" + b + "&userID=" + ResteamMgrTest.addUser("sb", "排乙") + "," + ResteamMgrTest.addUser("sc", "排丙"));
		assertSortedAbove("排序二组", "排序一组", a, b);
	}

	/** The teams, granted to the administrator, sorted by members and by free people today: upper before lower. */
	private void assertSortedAbove(String upper, String lower, long... teams) throws Exception {
		for (long t : teams)
			exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		for (String s : new String[] { "teammembers", "todays" }) {
			String page = get("/resource/searchTeamAction.do?budgetType=6&ascc=desc&sort=" + s);
			int i = page.indexOf(upper);
			assertTrue(s + page, i > 0 && i < page.indexOf(lower));
		}
	}

	/** The team search sorted by members or by free people today leaves out deleted users, as the counts it shows do. */
	public void testTeamSearchSortLeavesOutDeletedUsers() throws Exception {
		login();
		long a = ResTeamTest.addTeam("删员一组"), b = ResTeamTest.addTeam("删员二组");
		long[] u = new long[5];
		for (int k = 0; k < u.length; k++)
			u[k] = ResteamMgrTest.addUser("du", "删员" + k);
		try {
			String m = "/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2099-12-31&teamID=";
			get(m + a + "&userID=" + u[0] + "," + u[1] + "," + u[2]);
			get(m + b + "&userID=" + u[3] + "," + u[4]);
			post("/org/deleteUserInfoAction.do", "userID", "" + u[1], "userID", "" + u[2]);
			assertSortedAbove("删员二组", "删员一组", a, b);
		} finally {
			for (String t : new String[] { "res_teamaccess", "res_teammember", "res_team" })
				exec("delete from " + t + " where teamid in (?,?)", a, b);
			exec("delete from org_userinfo where userid between ? and ?", u[0], u[4]);
		}
	}

	/** The team search sorted by free people today counts members assigned up to today as busy. */
	public void testTeamSearchSortCountsTheLastDayOfAnAssignment() throws Exception {
		String today = java.time.LocalDate.now().toString(), from = java.time.LocalDate.now().minusDays(3).toString();
		long b = confirmedAssignment("忙碌", from, today)[0];
		assignedIn(b, "忙碌乙", from, today);
		long a = ResTeamTest.addTeam("空闲一组");
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2099-12-31&teamID=" + a + "&userID=" + ResteamMgrTest.addUser("fa", "闲甲"));
		for (long t : new long[] { a, b })
			exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		String page = get("/resource/searchTeamAction.do?budgetType=6&ascc=desc&sort=todays");
		int i = page.indexOf("空闲一组");
		assertTrue(page, i > 0 && i < page.indexOf("忙碌资源组"));
	}

	/** The team search sorted by free people this week counts members assigned through the week's last day as busy. */
	public void testTeamSearchSortCountsTheLastDayOfTheWeek() throws Exception {
		login();
		int s = Integer.parseInt(queryOne("select startdayofweek from cfg_system"));
		java.time.LocalDate from = java.time.LocalDate.now().with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.of(s == 0 ? 7 : s)));
		long b = confirmedAssignment("整周", "" + from, "" + from.plusDays(6))[0];
		assignedIn(b, "整周乙", "" + from, "" + from.plusDays(6));
		long a = ResTeamTest.addTeam("本周空闲组");
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2099-12-31&teamID=" + a + "&userID=" + ResteamMgrTest.addUser("fw", "周闲"));
		for (long t : new long[] { a, b })
			exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		String page = get("/resource/searchTeamAction.do?budgetType=6&ascc=desc&sort=thisweeks");
		int i = page.indexOf("本周空闲组");
		assertTrue(page, i > 0 && i < page.indexOf("整周资源组"));
	}

	/** One member assigned at 100% from start to end, published and confirmed by the project: team, project, assignment. */
	private long[] confirmedAssignment(String name, String start, String end) throws Exception {
		login();
		return assignedIn(ResTeamTest.addTeam(name + "资源组"), name + "甲", start, end);
	}

	/** The same in the team given, for a new member of that name. */
	private long[] assignedIn(long t, String name, String start, String end) throws Exception {
		long u = ResteamMgrTest.addUser("ca", name);
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2099-12-31&teamID=" + t + "&userID=" + u);
		long p = addProject(name + "项目");
		exec("insert into pj_requirement(requirementid,projectid,resourcetypeid,headcount,assignmentpercent,planstartdate,planenddate,matchstatus)"
				+ " values(?,?,1,1,100,?,?,0)", p * 10, p, start, end);
		get("/resource/virtualAssignresAction.do?projectName=x&percent=100&planStartDate=" + start + "&planEndDate=" + end + "&teamID=" + t
				+ "&projectID=" + p + "&info=reqid" + p * 10 + ";x&info2=userid_" + u + ";x");
		long a = Long.parseLong(queryOne("select assignmentid from pj_assignment where requirementid=?", p * 10));
		get("/resource/pubAssignedResAction.do?projectName=x&teamID=" + t + "&projectID=" + p + "&assignmentid=" + a);
		get("/wbs/verifyResAssignAction.do?projectName=x&verified=true&projectID=" + p + "&info=" + a + ";x");
		assertEquals("1", queryOne("select approvalstatus from pj_assignment where assignmentid=?", a));
		return new long[] { t, p, a };
	}
}
