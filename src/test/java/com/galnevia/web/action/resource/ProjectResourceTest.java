package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 指定资源与虚拟资源需求的明细。
 */
public class ProjectResourceTest extends FinanceTestCase {

	public void testNamedAndVirtualRequirementDetails() throws Exception {
		login();
		long p = addProject("明细项目");
		long r = p * 10, a = p * 10 + 5;
		exec("insert into pj_requirement(requirementid,projectid,resourcetypeid,headcount,assignmentpercent,planstartdate,planenddate,matchstatus,remark)"
				+ " values(?,?,1,3,80,'2026-05-01','2026-06-30',0,'需要三人')", r, p);
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,forecastenddate,"
				+ "approvalstatus,submitstatus,ismatch) values(?,0,?,0,1,60,'2026-05-01','2026-05-31',2,1,1)", a, p);

		String page = get("/resource/queryVirtualResourceInfoAction.do?projectID=" + p + "&info=reqid" + r + ";x");
		assertTrue(page, page.contains("id=\"info\"") && page.contains("ProjectResRequestVO") && page.contains("需要三人") && page.contains(">未分配<"));
		page = get("/resource/queryNamedResourceAction.do?teamName=t&isupdate=0&projectID=" + p + "&info=" + a + ";x");
		assertTrue(page, page.contains("ProjectResAssignmentVO") && page.contains("id=\"resourcemode\""));
		// the project's people grid: no insert of the code writes modifypercent, which the grid reads as a number
		page = get("/wbs/wbsProjectOfResourceListDataAction.do?projectID=" + p);
		assertTrue(page, page.contains("{assignmentid:" + a + ",username:'系统管理员',assignmentpercent:60.0"));
	}

	/** A project's submitted people (initPJAssignListAction), approved or not; an assignment not submitted is left out. */
	public void testSubmittedPeopleList() throws Exception {
		login();
		long p = addProject("提交人员项目");
		exec("insert into org_userinfo(userid,username,description,delflag) values(930051,'已批人员','甲说明',0),(930052,'待批人员',null,0),(930053,'未交人员',null,0)");
		try {
			String ins = "insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,approvalstatus,submitstatus,ismatch)"
					+ " values(?,0,?,0,?,50,?,?,1)";
			exec(ins, p * 10 + 1, p, 930051, 1, 1);
			exec(ins, p * 10 + 2, p, 930052, 2, 1);
			exec(ins, p * 10 + 3, p, 930053, 0, 0);
			String page = get("/mywork/initPJAssignListAction.do?projectID=" + p);
			assertTrue(page, page.contains("已批人员") && page.contains("待批人员") && !page.contains("未交人员"));
			assertTrue(page, page.contains("<tr><th>description</th><td>甲说明</td></tr><tr><th>status</th><td>1</td></tr><tr><th>userid</th><td>930051</td></tr>")
					&& page.contains("<tr><th>status</th><td>0</td></tr><tr><th>userid</th><td>930052</td></tr>"));
		} finally {
			exec("delete from org_userinfo where userid in (930051,930052,930053)");
		}
	}

	/** A named assignment changed by its team: the people grid shows the change's own start and end. */
	public void testGridShowsTheChangesStart() throws Exception {
		login();
		long p = addProject("变更明细项目");
		long a = p * 10 + 6;
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,forecastenddate,"
				+ "planstartdate,planenddate,approvalstatus,submitstatus,ismatch) values(?,0,?,0,1,50,'2027-02-01','2027-02-28','2027-02-01','2027-02-28',1,1,1)", a, p);
		try {
			get("/resource/upDateAssignedResAction.do?projectName=x&remark=r&teamID=0&projectID=" + p + "&info=" + a
					+ ";x&modifystartdate=2027-02-03&modifyenddate=2027-02-20&modifypercent=40");
			String page = get("/wbs/wbsProjectOfResourceListDataAction.do?projectID=" + p);
			assertTrue(page, page.contains("modifystartdate:'2027-02-03',modifyenddate:'2027-02-20'"));
		} finally {
			exec("delete from pj_assignment where assignmentid=?", a);
		}
	}

	/** The project's resources page: a named assignment and an open requirement, each a row of the tree and a bar of the Gantt. */
	public void testResourcesTreeAndGantt() throws Exception {
		login();
		long p = addProject("资源树项目");
		long a = p * 10 + 7;
		post("/wbs/addVirtualResReqAction.do", "projectID", String.valueOf(p), "userID", "1", "startDate", "2026-02-01", "endDate", "2026-04-30",
				"percent", "100", "remark", "需要两人", "count", "2", "resourcetypeid", "2");
		String req = queryOne("select requirementid from pj_requirement where projectid=?", p);
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent,forecaststartdate,forecastenddate,"
				+ "approvalstatus,submitstatus,ismatch) values(?,0,?,0,1,60,'2026-05-01','2026-05-31',2,1,1)", a, p);
		try {
			String page = post("/wbs/getWBSProjectOfResourceMainAction.do", "projectID", String.valueOf(p));
			assertTrue(page, page.contains("&lt;name&gt;系统管理员&lt;/name&gt;&lt;NodeData nodeid=\"" + a + "\"")
					&& page.contains("&lt;name&gt;外包&lt;/name&gt;&lt;NodeData nodeid=\"reqid" + req + "\"") && page.contains("需要两人") && page.contains("未分配"));
			assertTrue(page, page.contains("NodeID=\"" + a + "\" Level=\"0\"&gt;&lt;Slice Start=\"\" Finish=\"\" Type=\"1\" First=\"100\" Last=\"100\" /&gt;&lt;Slice Start=\"2026-05-01\" Finish=\"2026-05-31\"")
					&& page.contains("NodeID=\"reqid" + req + "\" Level=\"0\"&gt;&lt;Slice Start=\"2026-02-01\" Finish=\"2026-04-30\" Type=\"5\""));
		} finally {
			exec("delete from pj_assignment where assignmentid=?", a);
		}
	}

	/** A new project whose only requirement has nobody assigned yet: the people grid is empty. */
	public void testGridOfAnUnfilledRequirement() throws Exception {
		login();
		String p = String.valueOf(addProject("空需求项目"));
		post("/wbs/addVirtualResReqAction.do", "projectID", p, "userID", "1", "startDate", "2026-02-01", "endDate", "2026-04-30",
				"percent", "100", "remark", "x", "count", "2", "resourcetypeid", "2");
		String page = get("/wbs/wbsProjectOfResourceListDataAction.do?projectID=" + p);
		assertTrue(page, page.contains("root:[]}"));
	}

	/** Six periods of one person, added in one save, listed one a page: each page takes its own assignment. */
	public void testPagesListEachAssignmentOnce() throws Exception {
		login();
		String p = String.valueOf(addProject("分页资源项目"));
		String[] f = new String[52];
		f[48] = "projectID";
		f[49] = p;
		f[50] = "remark2";
		f[51] = "r\r\ns";
		for (int i = 0; i < 6; i++)
			System.arraycopy(new String[] { "userID[]", "1", "projectPlanstartdate[]", "2026-0" + (i + 1) + "-01", "projectPlanenddate[]",
					"2026-0" + (i + 1) + "-20", "assignmentpercent[]", "50" }, 0, f, 8 * i, 8);
		post("/wbs/addAppointedResourceAction.do", f);
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (int n = 0; n < 6; n++) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{assignmentid:(\\d+),").matcher(get("/wbs/wbsProjectOfResourceListDataAction.do?projectID=" + p + "&limit=1&start=" + n));
			while (m.find()) seen.add(m.group(1));
		}
		assertEquals(6, seen.size());
		assertTrue(get("/wbs/wbsProjectOfResourceListDataAction.do?projectID=" + p).contains("remark:'r\\r\\ns'"));
	}

	/** 虚拟资源需求删除（已有分配的拒绝）；资源需求发布与撤回（撤回清掉资源组的保留队列）。 */
	public void testDeleteVirtualRequirementAndSubmit() throws Exception {
		login();
		long p = addProject("撤需求项目");
		long r = p * 10 + 1, kept = p * 10 + 2;
		exec("insert into pj_requirement(requirementid,projectid,resourcetypeid,headcount,assignmentpercent,planstartdate,planenddate,matchstatus)"
				+ " values(?,?,1,2,100,'2027-01-04','2027-02-26',0),(?,?,1,1,100,'2027-01-04','2027-02-26',0)", r, p, kept, p);
		exec("insert into pj_requirecharac(requirementid,characid) values(?,1)", r);
		exec("insert into pj_assignment(assignmentid,requirementid,projectid,teamid,userid,assignmentpercent) values(?,?,?,0,1,50)", kept * 10, kept, p);
		String page = get("/wbs/deleteVirtualResourceAction.do?projectID=" + p + "&info=reqid" + r + ";x");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("0", queryOne("select (select count(*) from pj_requirement where requirementid=?)+(select count(*) from pj_requirecharac where requirementid=?) from dual", r, r));
		page = get("/wbs/deleteVirtualResourceAction.do?projectID=" + p + "&info=reqid" + kept + ";x");
		assertTrue(page, page.contains("删除项目的虚拟资源需求/分配失败"));
		assertEquals("1", queryOne("select count(*) from pj_requirement where requirementid=?", kept));

		get("/wbs/updateTresSubmitStatAction.do?projectID=" + p + "&isSubmit=sub");
		assertEquals("1", queryOne("select resourcesubstatus from pj_baseinfo where projectid=?", p));
		exec("insert into res_teamqueue(projectid,userid) values(?,1)", p);
		get("/wbs/updateTresSubmitStatAction.do?projectID=" + p + "&isSubmit=back");
		// without isSubmit the error page says so
		assertTrue(get("/wbs/updateTresSubmitStatAction.do?projectID=" + p).contains("errorMessage\">"));
		assertEquals("0/0", queryOne("select resourcesubstatus||'/'||(select count(*) from res_teamqueue where projectid=?) from pj_baseinfo where projectid=?", p, p));
	}
}
