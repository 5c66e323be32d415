package com.galnevia.web.action.wbs;

/**
 * Staffing budget: the resource types that each department may budget for in a project.
 */
public class StaffingBudgetTest extends ProjectTestCase {

	public void testChooseResourceTypesPerDepartment() throws Exception {
		long id = newProject("人员预算项目");
		String pid = String.valueOf(id);
		String page = post("/wbs/getPersonTypeAction.do", "projectID", pid, "wbsType", "true", "financeTypeID", "0");
		assertTrue(page, page.contains("员工") && page.contains("外包") && page.contains("总部"));

		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"1\"/><ResList ID=\"2\"/></ResLists>"
				+ "<Ress><Res DeptID=\"1\" Res=\"1,1\"/></Ress></ResourceCheck>";
		page = postBody("/wbs/updatePersonTypeAction.do?projectID=" + pid + "&wbsType=true&financeTypeID=0", "text/xml", xml);
		assertEquals("success", page.trim());
		assertEquals("1,2", queryOne("select group_concat(resourcetypeid order by resourcetypeid) from pj_resourcerefence"
				+ " where projectid=? and departmentid=1 and isused=2 and flag=0", id));
		// the actual-cost list (financeTypeID 15) is kept apart (flag 1): choosing it leaves the budget's types
		postBody("/wbs/updatePersonTypeAction.do?projectID=" + pid + "&wbsType=true&financeTypeID=15", "text/xml", ONE_TYPE);
		assertEquals("1,2", queryOne("select group_concat(resourcetypeid order by resourcetypeid) from pj_resourcerefence"
				+ " where projectid=? and departmentid=1 and isused=2 and flag=0", id));

		page = post("/wbs/getPersonTypeAction.do", "projectID", pid, "wbsType", "true", "financeTypeID", "0");
		assertTrue(page, page.contains("Resource=\"1|1"));
	}

	public void testChosenTypesInTheSecondList() throws Exception {
		long id = newProject("人员预算列表");
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"1\"/></ResLists>"
				+ "<Ress><Res DeptID=\"1\" Res=\"1\"/></Ress></ResourceCheck>";
		assertEquals("success", postBody("/wbs/updatePersonTypeAction.do?projectID=" + id + "&wbsType=true&financeTypeID=0", "text/xml", xml).trim());
		String page = post("/wbs/getPersonTypeSecondAction.do", "projectID", String.valueOf(id), "wbsType", "true", "financeTypeID", "0");
		assertTrue(page, page.contains("isUsed</th><td>1"));
	}

	/** The project's resource types chosen as a list ("1_2") go to its top department; choosing again replaces them, the actual-cost list (15) apart. */
	public void testResourceTypesChosenAsAList() throws Exception {
		long id = newProject("资源类型设定");
		String pid = String.valueOf(id);
		assertEquals("success", post("/wbs/updateResourceTypeAction.do", "projectID", pid, "resTypeID", "1_2", "wbsType", "true", "financeTypeID", "0").trim());
		assertEquals("1,2", queryOne("select group_concat(resourcetypeid order by resourcetypeid) from pj_resourcerefence where projectid=? and flag=0 and isused=2"
				+ " and departmentid=(select departmentid from dpt_department where delflag=0 and length(sequencekey)=4)", id));
		post("/wbs/updateResourceTypeAction.do", "projectID", pid, "resTypeID", "2", "wbsType", "true", "financeTypeID", "0");
		post("/wbs/updateResourceTypeAction.do", "projectID", pid, "resTypeID", "1", "wbsType", "true", "financeTypeID", "15");
		assertEquals("2", queryOne("select group_concat(resourcetypeid) from pj_resourcerefence where projectid=? and flag=0", id));
		assertEquals("1", queryOne("select group_concat(resourcetypeid) from pj_resourcerefence where projectid=? and flag=1", id));
	}

	private static final String ONE_TYPE = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"1\"/></ResLists>"
			+ "<Ress><Res DeptID=\"1\" Res=\"1\"/></Ress></ResourceCheck>";

	private static void planTenDays(String pid) throws Exception {
		post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", pid, "budgetID", "0", "budgetType", "3", "fiscalYear", "2026", "type", "1",
				"resourceName", "开发", "resourceTypeName", "1", "departmentID", "1", "phaseName", "0", "work0", "10", "work1", "", "work2", "", "work3", "");
	}

	/** A resource budget entered on a project gets an id of its own, not the one the person cost just gave another project's row. */
	public void testEnteredResourceBudgetTakesAnIdOfItsOwn() throws Exception {
		String p1 = String.valueOf(newProject("人工成本项目")), p2 = String.valueOf(newProject("人员预算录入"));
		postBody("/wbs/updatePersonTypeAction.do?projectID=" + p1 + "&wbsType=true&financeTypeID=0", "text/xml", ONE_TYPE);
		planTenDays(p1);
		post("/wbs/resourcePlan/computePersonCostAction.do", "projectID", p1);
		StringBuilder row = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"1\" deptid=\"1\"/><CellData><Cell/>");
		for (int m = 1; m <= 12; m++) row.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? "3" : "").append("</Cell>");
		String xml = row.append("</CellData></RowData></TableData></TreeTable>").toString();
		assertEquals("success", postBody("/wbs/addPersonInfoAction.do?projectID=" + p2 + "&financeTypeID=14&fiscalYear=2026&wbsType=true&viewtype=2", "text/xml", xml).trim());
		assertEquals("1", queryOne("select count(*) from pj_resourcebudget where resourcebudgetid=(select resourcebudgetid from pj_resourcebudget where projectid=?)", p2));
		// the base amount (基准, type 13) goes into basecost of the same row
		assertEquals("success", postBody("/wbs/addPersonInfoAction.do?projectID=" + p2 + "&financeTypeID=13&fiscalYear=2026&wbsType=true&viewtype=2", "text/xml", xml).trim());
		assertEquals("3", queryOne("select basecost from pj_resourcebudget where projectid=?", p2));
	}

	/** A resource type a project takes up gets a reference id of its own, not the one the head count just gave another project's reference. */
	public void testChosenTypeTakesAReferenceIdOfItsOwn() throws Exception {
		String p1 = String.valueOf(newProject("人头计算项目")), p2 = String.valueOf(newProject("人员类型选择"));
		planTenDays(p1);
		assertEquals("success", post("/wbs/countHeadsAction.do", "projectID", p1, "financeTypeID", "14", "wbsType", "true", "original", "1").trim());
		assertEquals("success", postBody("/wbs/updatePersonTypeAction.do?projectID=" + p2 + "&wbsType=true&financeTypeID=0", "text/xml", ONE_TYPE).trim());
		assertEquals("0", queryOne("select count(*) from pj_resourcerefence where projectid<>? and resourcerefid in"
				+ " (select resourcerefid from pj_resourcerefence where projectid=?)", p2, p2));
	}

	/** The person cost of ten planned days is ten, though the chosen type also stands in the second list. */
	public void testPersonCostCountsTheTypeOnce() throws Exception {
		String pid = String.valueOf(newProject("人工成本一次"));
		postBody("/wbs/updatePersonTypeAction.do?projectID=" + pid + "&wbsType=true&financeTypeID=0", "text/xml", ONE_TYPE);
		post("/wbs/countHeadsAction.do", "projectID", pid, "financeTypeID", "14", "wbsType", "true", "original", "1");
		planTenDays(pid);
		post("/wbs/resourcePlan/computePersonCostAction.do", "projectID", pid);
		String page = post("/wbs/getPersonInfoAction.do", "projectID", pid, "financeTypeID", "14", "fiscalYear", "2026", "wbsType", "true", "viewtype", "2");
		assertTrue(page, page.contains("editable=\"true\" Format=\"###0.00\">10.0</Cell>"));
	}

	/** Counted company-wide, the days of a sub-department's resource add to the head office's of that type and month, computed twice. */
	public void testPersonCostAddsTheDaysOfTwoDepartments() throws Exception {
		String pid = String.valueOf(newProject("两部门人工成本"));
		planTenDays(pid);
		post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", pid, "budgetID", "0", "budgetType", "3", "fiscalYear", "2026", "type", "1",
				"resourceName", "测试", "resourceTypeName", "1", "departmentID", String.valueOf(DeptBudgetEntryTest.newDept("人工下级部门")), "phaseName", "0", "work0", "4");
		for (int i = 0; i < 2; i++) post("/wbs/countHeadsAction.do", "projectID", pid, "financeTypeID", "14", "wbsType", "true", "original", "1");
		String page = post("/wbs/getPersonInfoAction.do", "projectID", pid, "financeTypeID", "14", "fiscalYear", "2026", "wbsType", "true", "viewtype", "2");
		assertTrue(page, page.contains("editable=\"true\" Format=\"###0.00\">14.0</Cell>"));
	}

	/** The days planned from the task plan leave out a task taken out of the plan, whose assignment stays for the hours logged on it. */
	public void testPlannedDaysLeaveOutARemovedTask() throws Exception {
		String pid = String.valueOf(newProject("移除任务的人员计划")), s = "2026-03-02T08:00:00", f = "2026-03-03T17:00:00", l = "<PredecessorLinks/>";
		String head = planHead(f) + planTask(0, "P", s, f, l) + planTask(1, "A", s, f, l);
		String rs = "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments>", a = "<ResourceUID>1</ResourceUID><USERID>1</USERID>"
				+ "<Work>480</Work><Units>1</Units><Notes/><Start>2026-03-02T08:00:00</Start><Finish>2026-03-03T17:00:00</Finish></Assignment>";
		post("/task/vPWBSFuncAction.do", "projectID", pid, "action", "setTaskInfo", "xml", head + planTask(2, "B", s, f, l) + rs + "<Assignment><UID>1</UID><TaskUID>1</TaskUID>" + a + "<Assignment><UID>2</UID><TaskUID>2</TaskUID>" + a + "</Assignments></Project>");
		String row = pid + "_" + queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=2", pid) + "_-1";
		post("/mywork/saveTimeSheetAction.do", "startDate", "2026-03-02", "endDate", "2026-03-08", "ptt", row, "rw_wcd_" + row, "20", "rw_gx_" + row + "_0", "4");
		String kept = "<Assignment><UID>1</UID><TaskUID>1</TaskUID><TaskID>" + queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=1", pid) + "</TaskID>";
		assertTrue(post("/task/vPWBSFuncAction.do", "projectID", pid, "action", "setTaskInfo", "xml", head + rs + kept + a + "</Assignments></Project>").contains("code=\"0\""));
		assertEquals("success", post("/wbs/countHeadsAction.do", "projectID", pid, "financeTypeID", "14", "wbsType", "true", "original", "0").trim());
		exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", pid);
		exec("delete from wk_timesheet where projectid=?", pid);
		String page = post("/wbs/getPersonInfoAction.do", "projectID", pid, "financeTypeID", "14", "fiscalYear", "2026", "wbsType", "true", "viewtype", "2");
		assertTrue(page, page.contains("Format=\"###0.00\">1.0</Cell>"));
	}

	/**
	 * Approved hours of a member of a sub-department, counted as actual days (company-wide, feetrackmode 0) and priced at the flat
	 * rate: the type's reference row stands in the head office with the days, so 16 hours are 2 days and cost 2 x 1.5 x (12 / periods a
	 * year) x 8 hours.
	 */
	public void testActualDaysOfASubDepartmentMemberArePriced() throws Exception {
		String pid = String.valueOf(newProject("下级部门工时")), task = String.valueOf(newId("taskid")), dept = String.valueOf(DeptBudgetEntryTest.newDept("工时下级部门"));
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "实际工时类型", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "ACTDAYS", "financeTypeId", "3");
		String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='实际工时类型'"), user = String.valueOf(newId("userid"));
		exec("insert into org_userinfo(userid,username,loginname,employeecode,attachdepartmentid,resourcetypeid,delflag,offlineusr,isinside,virtualres)"
				+ " values(?,'下级部门成员',?,?,?,?,0,0,0,0)", user, "sub" + user, "SUB" + user, dept, type);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,?,'开发',0,date'2026-01-01',date'2026-01-31')", task, pid);
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,?,1)", task, task, pid, user);
		java.util.List<String> week = new java.util.ArrayList<String>(java.util.Arrays.asList("method", "saveTimeSheet", "submitFlag", "1", "startDate", "2026-01-05",
				"endDate", "2026-01-11", "userId", user, "userName", "sub" + user, "taskId", task, "projectId", pid, "timesheetId", "-1", "percent", "50", "remainWork", "8"));
		for (int i = 1; i <= 7; i++)
			for (String f : new String[] { "normalTime", "overTime", "submitState", "status", "remark" })
				week.addAll(java.util.Arrays.asList("day[" + i + "][" + f + "]", f.equals("normalTime") && i <= 2 ? "8" : f.equals("remark") ? "" : "0"));
		String[] o = DeptBudgetEntryTest.options("0", "1", "0");
		o[java.util.Arrays.asList(o).indexOf("actuallaborCostMode") + 1] = "2";
		o[java.util.Arrays.asList(o).indexOf("actuallaborFeetMode") + 1] = "0";
		assertTrue(post("/system/operationoption/saveOperationOptionAction.do", o).contains("成功保存/更新"));
		try {
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", week.toArray(new String[0])).trim());
			assertEquals("success", get("/mywork/approvalTimeSheetAction.do?startDate=2026-01-05&endDate=2026-01-11&verified=1&amode=0&remark=ok&vals="
					+ task + "_" + pid + "_0_" + user).trim());
			post("/wbs/countHeadsAction.do", "projectID", pid, "financeTypeID", "15", "wbsType", "true", "original", "1");
			assertEquals("success", post("/wbs/countHeadAction.do", "projectID", pid, "financeType", "15", "wbsType", "true").trim());
			String page = post("/wbs/showCostTreeAction.do", "projectID", pid, "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
			double cost = 2 * 1.5 * (12 / Integer.parseInt(queryOne("select periodyear from cfg_system")) * 8);
			assertTrue(page, page.contains("colid=\"shiji\"&gt;" + cost + "&lt;"));
		} finally {
			post("/system/operationoption/saveOperationOptionAction.do", DeptBudgetEntryTest.options("0", "1", "0"));
			exec("delete from org_userinfo where userid=?", user);
			exec("delete from cfg_resourcetype where resourcetypeid=?", type);
		}
	}

	/** A following year's budget of 33.3 is shown in that year's column as 33.3 / periods, as the months read it, not from a float. */
	public void testFollowingYearTotalKeepsItsDecimals() throws Exception {
		String pid = String.valueOf(newProject("后年人员预算"));
		postBody("/wbs/updatePersonTypeAction.do?projectID=" + pid + "&wbsType=true&financeTypeID=0", "text/xml", ONE_TYPE);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"1\" deptid=\"1\"/><CellData><Cell/>");
		for (int m = 1; m <= 12; m++) xml.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? "33.3" : "").append("</Cell>");
		xml.append("</CellData></RowData></TableData></TreeTable>");
		assertEquals("success", postBody("/wbs/addPersonInfoAction.do?projectID=" + pid + "&financeTypeID=14&fiscalYear=2027&wbsType=true&viewtype=2", "text/xml", xml.toString()).trim());
		String page = post("/wbs/getPersonInfoAction.do", "projectID", pid, "financeTypeID", "14", "fiscalYear", "2026", "wbsType", "true", "viewtype", "2");
		double year = 33.3 / Integer.parseInt(queryOne("select periodyear from cfg_system"));
		assertTrue(page, page.contains("colid=\"fiscalYear1\" type=\"Decimal\" editable=\"false\" Format=\"###0.00\">" + year + "</Cell>"));
	}

	/** A department's rate of 1000.1 an hour prices a project's day by type rate at 1000.1 x 8 hours, not at a float's 1000.0999755859375. */
	public void testLabourCostAtADepartmentRateKeepsItsDecimals() throws Exception {
		String pid = String.valueOf(newProject("部门费率项目")), set = "/system/commonset/saveCommonsetAction.do";
		post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "部门费率类型", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "DPTRATE", "financeTypeId", "3");
		String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='部门费率类型'");
		String[] o = DeptBudgetEntryTest.options("1", "1", "0");
		o[java.util.Arrays.asList(o).indexOf("feetrackmode") + 1] = "1";
		assertTrue(post("/system/operationoption/saveOperationOptionAction.do", o).contains("成功保存/更新"));
		try {
			post("/system/resourcerate/saveResourceRateAction.do", "startData", "2026-01", "endData", "2026-12", "hourRate", "1000.1", "resourcetypeId", type, "type", "departmentid", "typeValue", "1");
			postBody("/wbs/updatePersonTypeAction.do?projectID=" + pid + "&wbsType=true&financeTypeID=0", "text/xml", ONE_TYPE.replace("ResList ID=\"1\"", "ResList ID=\"" + type + "\""));
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"" + type + "\" deptid=\"1\"/><CellData><Cell/>");
			for (int m = 1; m <= 12; m++) xml.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? "1" : "").append("</Cell>");
			postBody("/wbs/addPersonInfoAction.do?projectID=" + pid + "&financeTypeID=14&fiscalYear=2026&wbsType=true&viewtype=2", "text/xml", xml.append("</CellData></RowData></TableData></TreeTable>").toString());
			assertEquals("success", post("/wbs/countHeadAction.do", "projectID", pid, "financeType", "14", "wbsType", "true").trim());
			assertEquals(1000.1 * (12 / Integer.parseInt(queryOne("select periodyear from cfg_system")) * 8), Double.parseDouble(queryOne(
					"select planbudget from pj_financebudget where projectid=? and financetypeid=3 and fiscalyear=2026 and fiscalnumber=1", pid)));
		} finally {
			post("/system/operationoption/saveOperationOptionAction.do", DeptBudgetEntryTest.options("0", "1", "0"));
			exec("delete from res_rate where resourcetypeid=?", type);
			exec("delete from cfg_resourcetype where resourcetypeid=?", type);
		}
	}
}
