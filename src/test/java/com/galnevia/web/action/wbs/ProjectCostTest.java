package com.galnevia.web.action.wbs;

/**
 * Cost accounts of a project: the account tree offered to it, and the accounts it takes up.
 */
public class ProjectCostTest extends ProjectTestCase {

	public void testChooseTheProjectsCostAccounts() throws Exception {
		long id = newProject("成本科目项目");
		String pid = String.valueOf(id);
		String page = post("/wbs/getFinanceAccountAction.do", "projectID", pid, "typeID", "0", "wbsType", "true");
		assertTrue(page, page.contains("人工成本") && page.contains("开发人工") && page.contains("差旅费"));

		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>"
				+ "<RowData><NodeData nodeid=\"1\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData>"
				+ "<RowData><NodeData nodeid=\"3\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData>"
				+ "</TableData></TreeTable>";
		page = postBody("/wbs/updateFinanceAccountAction.do?projectID=" + pid + "&typeID=0&wbsType=true", "text/xml", xml);
		assertEquals("success", page.trim());
		assertEquals("2", queryOne("select count(*) from pj_financerefence where projectid=? and isused=5", id));
		assertEquals("1,3", queryOne("select group_concat(financetypeid order by financetypeid) from pj_financerefence where projectid=?", id));
	}

	/** Cost statistics of a project sum its budget rows of the chosen year (not 2025's); the department view lists the department. */
	public void testCostStatistics() throws Exception {
		long id = newProject("成本统计项目");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag)"
				+ " values(?,0,'0',2,2026,1,1000,200,0),(?,0,'0',3,2026,2,500,0,0),(?,0,'0',2,2025,1,300,0,0)", id, id, id);
		String page = post("/wbs/showCostTreeAction.do", "projectID", String.valueOf(id), "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
		assertTrue(page, page.contains("colid=\"jihua\"&gt;1500.0&lt;") && page.contains("colid=\"shiji\"&gt;200.0&lt;"));

		page = post("/org/showDeptCostTreeAction.do", "deptID", "1", "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
		assertTrue(page, page.contains("&lt;name&gt;总部&lt;/name&gt;"));
	}

	/** The planned travel cost goes onto the project's own budget row of its account, however often it is computed. */
	public void testPlanTravelCostTwiceOntoTheBudgetRow() throws Exception {
		String pid = String.valueOf(newProject("差旅成本项目"));
		String type = travelType("");
		try {
			// 50 entered by hand for travel in January, before the account is linked to the project
			postBody("/wbs/addAccountInfoAction.do?projectID=" + pid + "&financeTypeID=14&fiscalYear=2026&typeID=0&wbsType=true", "text/xml",
					"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>" + DeptBudgetEntryTest.accountRow(2, "50") + "</TableData></TreeTable>");
			planTravel(pid, type, 2);
			String page = post("/wbs/showCostTreeAction.do", "projectID", pid, "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
			assertTrue(page, page.contains("colid=\"jihua\"&gt;200.0&lt;"));
		} finally {
			dropTravelType(type);
		}
	}

	/** The budget grid of a project shows the amounts entered on it, under the account levels read back as whole numbers. */
	public void testBudgetGridShowsTheEnteredAmounts() throws Exception {
		String pid = String.valueOf(newProject("预算表项目"));
		String head = "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>";
		postBody("/wbs/updateFinanceAccountAction.do?projectID=" + pid + "&typeID=0&wbsType=true", "text/xml",
				head + "<RowData><NodeData nodeid=\"2\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData></TableData></TreeTable>");
		assertEquals("success", postBody("/wbs/addAccountInfoAction.do?projectID=" + pid + "&financeTypeID=14&fiscalYear=2026&typeID=0&wbsType=true",
				"text/xml", head + DeptBudgetEntryTest.accountRow(2, "300") + "</TableData></TreeTable>").trim());
		String page = post("/wbs/getAccountInfoAction.do", "projectID", pid, "financeTypeID", "14", "fiscalYear", "2026", "typeID", "0", "wbsType", "true");
		assertTrue(page, page.contains("<NodeType id=\"0\"><Level>1</Level>") && page.contains(">300.0</Cell>"));
	}

	/** A project's entered budget row takes an id of its own, not the one the plan cost just gave another project's row. */
	public void testEnteredBudgetRowTakesAnIdOfItsOwn() throws Exception {
		String p1 = String.valueOf(newProject("计划成本项目")), p2 = String.valueOf(newProject("录入预算项目"));
		String type = travelType("2");
		try {
			planTravel(p1, type, 1);
			postBody("/wbs/addAccountInfoAction.do?projectID=" + p2 + "&financeTypeID=14&fiscalYear=2026&typeID=0&wbsType=true", "text/xml",
					"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>" + DeptBudgetEntryTest.accountRow(2, "300") + "</TableData></TreeTable>");
			assertEquals("1", queryOne("select count(*) from pj_financebudget where benefitid=(select benefitid from pj_financebudget where projectid=?)", p2));
		} finally {
			dropTravelType(type);
		}
	}

	/** An account a project takes up gets a reference id of its own, not the one the plan cost just gave another project's reference. */
	public void testChosenAccountTakesAReferenceIdOfItsOwn() throws Exception {
		String p1 = String.valueOf(newProject("计划成本引用项目")), p2 = String.valueOf(newProject("选科目项目"));
		String type = travelType("3");
		try {
			planTravel(p1, type, 1);
			assertEquals("success", postBody("/wbs/updateFinanceAccountAction.do?projectID=" + p2 + "&typeID=0&wbsType=true", "text/xml",
					"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData nodeid=\"3\"/><CheckData>"
					+ "<Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData></TableData></TreeTable>").trim());
			assertEquals("1", queryOne("select count(*) from pj_financerefence where financerefid=(select financerefid from pj_financerefence where projectid=?)", p2));
		} finally {
			dropTravelType(type);
		}
	}

	/** A finance category whose name is cleared on its setup screen is no longer offered on the project's cost page. */
	public void testClearedFinanceCategoryIsNotOffered() throws Exception {
		String pid = String.valueOf(newProject("财务类别项目"));
		post("/system/financecategory/updateFinanceCategoryAction.do", "name", "资本性", "description", "c", "name", "费用性", "description", "o", "name", "", "description", "");
		String page = post("/wbs/initCostParaAction.do", "projectID", pid, "typeID", "0", "wbsType", "true", "projectType", "1");
		assertTrue(page, page.contains("<th>categoryid</th><td>2</td>") && !page.contains("<th>categoryid</th><td>3</td>"));
	}

	/** A portfolio's cost page counts the files of its cost plan (30201), as a project's page counts those of its own (40301). */
	public void testPortfolioCostPageCountsItsFiles() throws Exception {
		long id = newProject("成本附件组合");
		exec("update pj_baseinfo set type=0 where projectid=?", id);
		exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 1)", id);
		exec("insert into pj_fileinfo(fileinfoid, relateobjecttype, busiobjectid, infoobjectid, detailobjectid, filetypeid, filename, originalfilename, parentpath, url,"
				+ " filesize, fileversion2, stage, status, checkoutflag, remark, uploaduser, uploadtime) values (?, '4', ?, 30201, 0, '0', 'a.txt', '预算.txt', '/项目文档/成本附件', '', 1, '1.0', 0, 0, 0, '', 1, sysdate)",
				newId("fileinfoid"), id);
		String page = post("/wbs/initCostParaAction.do", "projectID", String.valueOf(id), "typeID", "0", "wbsType", "true", "projectType", "0");
		assertTrue(page, page.contains("id=\"filesize\">1<"));
	}

	/** The resource plan's labour cost is priced at the days planned: 33.3 days at the project's 1000 an hour, 8 hours a day, cost 266400. */
	public void testLabourCostOfTheResourcePlan() throws Exception {
		String pid = String.valueOf(newProject("人力成本项目")), set = "/system/commonset/saveCommonsetAction.do";
		post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1",
				"laborfinancetypeid", "3", "errandfinancetypeid", "2", "vehiclefinancetypeid", "2");
		try {
			postBody("/wbs/updateFinanceAccountAction.do?projectID=" + pid + "&typeID=0&wbsType=true", "text/xml",
					"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData nodeid=\"3\"/><CheckData>"
					+ "<Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData></TableData></TreeTable>");
			post("/system/resourcerate/saveResourceRateAction.do", "startData", "2026-01", "endData", "2026-12", "hourRate", "1000",
					"resourcetypeId", "1", "type", "projectid", "typeValue", pid);
			post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", pid, "budgetID", "0", "budgetType", "3", "fiscalYear", "2026", "type", "1",
					"resourceName", "架构师", "resourceTypeName", "1", "departmentID", "1", "phaseName", "0", "work0", "33.3");
			post("/wbs/resourcePlan/computeResourceCostAction.do", "projectID", pid);
			String page = post("/wbs/showCostTreeAction.do", "projectID", pid, "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
			assertTrue(page, page.contains("colid=\"jihua\"&gt;266400.0&lt;"));
		} finally {
			post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
			exec("delete from res_rate where projectid=?", pid);
		}
	}

	/** Computing the resource plan's cost also budgets the team bonus: 2.5% of the labour cost, 10 days at 100 an hour, 8 hours a day, gives 200. */
	public void testTeamBonusOfTheResourcePlan() throws Exception {
		String pid = String.valueOf(newProject("奖金项目")), set = "/system/commonset/saveCommonsetAction.do", add = "/system/costsubject/addAction.do";
		post(add, "financeTypeId", "undefined", "name", "项目人工成本", "accountCode", "XR", "radiobutton", "0");
		String labour = queryOne("select financetypeid from cfg_financeaccountpara where name='项目人工成本'");
		post(add, "financeTypeId", labour, "name", "研发人工", "accountCode", "YF", "labor", "1");
		post(add, "financeTypeId", "undefined", "name", "项目非人工成本", "accountCode", "XF", "radiobutton", "0");
		post(add, "financeTypeId", "undefined", "name", "项目组奖金", "accountCode", "JJ", "radiobutton", "0");
		String dev = queryOne("select financetypeid from cfg_financeaccountpara where name='研发人工'");
		String bonus = queryOne("select financetypeid from cfg_financeaccountpara where name='项目组奖金'");
		post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1",
				"laborfinancetypeid", dev, "errandfinancetypeid", "2", "vehiclefinancetypeid", "2");
		try {
			String row = "<CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData>";
			postBody("/wbs/updateFinanceAccountAction.do?projectID=" + pid + "&typeID=0&wbsType=true", "text/xml",
					"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData nodeid=\"" + dev + "\"/>" + row
					+ "<RowData><NodeData nodeid=\"" + bonus + "\"/>" + row + "</TableData></TreeTable>");
			post("/system/resourcerate/saveResourceRateAction.do", "startData", "2026-01", "endData", "2026-12", "hourRate", "100",
					"resourcetypeId", "1", "type", "projectid", "typeValue", pid);
			post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", pid, "budgetID", "0", "budgetType", "3", "fiscalYear", "2026", "type", "1",
					"resourceName", "架构师", "resourceTypeName", "1", "departmentID", "1", "phaseName", "0", "work0", "10");
			post("/wbs/resourcePlan/computeResourceCostAction.do", "projectID", pid);
			String page = post("/wbs/showCostTreeAction.do", "projectID", pid, "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
			assertTrue(page, page.contains("colid=\"jihua\"&gt;8200.0&lt;"));
		} finally {
			post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
			exec("delete from res_rate where projectid=?", pid);
			exec("delete from cfg_financeaccountpara where name in ('项目人工成本','研发人工','项目非人工成本','项目组奖金')");
		}
	}

	/** With other costs computed from the plan (commonCostMode 1), the budget grid leaves an other-cost account (labor 4) read-only. */
	public void testComputedOtherCostIsNotEnteredInTheBudgetGrid() throws Exception {
		String pid = String.valueOf(newProject("其他成本项目"));
		post("/system/costsubject/addAction.do", "financeTypeId", "undefined", "name", "其他费用", "accountCode", "QT", "labor", "4", "fixfee", "1", "radiobutton", "1");
		String other = queryOne("select financetypeid from cfg_financeaccountpara where name='其他费用'");
		String[] o = DeptBudgetEntryTest.options("0", "1", "0");
		o[java.util.Arrays.asList(o).indexOf("commonCostMode") + 1] = "1";
		assertTrue(post("/system/operationoption/saveOperationOptionAction.do", o).contains("成功保存/更新"));
		try {
			postBody("/wbs/updateFinanceAccountAction.do?projectID=" + pid + "&typeID=0&wbsType=true", "text/xml",
					"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData nodeid=\"" + other + "\"/><CheckData>"
					+ "<Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData></TableData></TreeTable>");
			String page = post("/wbs/getAccountInfoAction.do", "projectID", pid, "financeTypeID", "14", "fiscalYear", "2026", "typeID", "0", "wbsType", "true");
			String row = page.substring(page.indexOf("nodeid=\"" + other + "\""));
			row = row.substring(0, row.indexOf("</RowData>"));
			assertTrue(page, row.contains("monthUnit1") && !row.contains("editable=\"true\""));
		} finally {
			post("/system/operationoption/saveOperationOptionAction.do", DeptBudgetEntryTest.options("0", "1", "0"));
			exec("delete from cfg_financeaccountpara where financetypeid=?", other);
		}
	}

	/** A travel resource type (travel and vehicle on account 2) and the option that plans travel cost: the type's id. */
	private static String travelType(String n) throws Exception {
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "差旅类型" + n, "hoursofDay", "8", "hourofWeek", "40",
				"resourceTypeCode", "ERRAND" + n, "financeTypeId", "3", "errandfinancetypeid", "2", "vehiclefinancetypeid", "2");
		String[] o = DeptBudgetEntryTest.options("0", "1", "0");
		o[java.util.Arrays.asList(o).indexOf("commonCostMode") + 1] = "1";
		assertTrue(post("/system/operationoption/saveOperationOptionAction.do", o).contains("成功保存/更新"));
		return queryOne("select max(resourcetypeid) from cfg_resourcetype where name=?", "差旅类型" + n);
	}

	/** 2 travel days in January at 100 a day planned for the project, and its plan cost computed runs times. */
	private static void planTravel(String pid, String type, int runs) throws Exception {
		post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", pid, "budgetID", "0", "budgetType", "3", "fiscalYear", "2026", "type", "1",
				"resourceName", "出差人员", "resourceTypeName", type, "departmentID", "1", "phaseName", "0", "ressID", "0", "ressubsidyType", "1",
				"ressdayfee", "100", "resswork0", "2", "resswork1", "", "resswork2", "", "resswork3", "", "resswork4", "", "resswork5", "",
				"resswork6", "", "resswork7", "", "resswork8", "", "resswork9", "", "resswork10", "", "resswork11", "");
		for (int run = 0; run < runs; run++)
			assertEquals("success", post("/wbs/countHeadAction.do", "projectID", pid, "financeType", "14", "wbsType", "true").trim());
	}

	private static void dropTravelType(String type) throws Exception {
		post("/system/operationoption/saveOperationOptionAction.do", DeptBudgetEntryTest.options("0", "1", "0"));
		exec("delete from cfg_resourcetype where resourcetypeid=?", type);
	}
}
