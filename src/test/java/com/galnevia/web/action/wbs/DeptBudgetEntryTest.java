package com.galnevia.web.action.wbs;

/**
 * A department's own budget entry: its cost accounts and their monthly amounts (wbsType=dept, the
 * department id in projectID), and its resource types and their monthly resource budget.
 */
public class DeptBudgetEntryTest extends ProjectTestCase {

	static long newDept(String name) throws Exception {
		long id = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,?,?,1,0)",
				id, name, "1000" + String.format("%04d", id % 10000));
		return id;
	}

	/** One row of the cost grid: eight leading cells, then unit and amount of each of the 12 periods. */
	static String accountRow(long account, String... fees) {
		StringBuilder row = new StringBuilder("<RowData><NodeData nodeid=\"" + account + "\"/><CellData>");
		for (int i = 0; i < 8; i++) row.append("<Cell/>");
		for (int m = 0; m < 12; m++) row.append("<Cell/><Cell>").append(m < fees.length ? fees[m] : "").append("</Cell>");
		return row.append("</CellData></RowData>").toString();
	}

	public void testDepartmentCostAccountsAndBudget() throws Exception {
		long d = newDept("费用预算部门");
		String did = String.valueOf(d);
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>"
				+ "<RowData><NodeData nodeid=\"1\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData>"
				+ "<RowData><NodeData nodeid=\"2\"/><CheckData><Check colid=\"CHECK1\" value=\"2\"/></CheckData></RowData>"
				+ "</TableData></TreeTable>";
		assertEquals("success", postBody("/wbs/updateFinanceAccountAction.do?projectID=" + did + "&typeID=0&wbsType=dept", "text/xml", xml).trim());
		assertEquals("1,2", queryOne("select group_concat(financetypeid order by financetypeid) from dpt_financerefence where departmentid=?", d));
		String page = post("/wbs/getFinanceAccountAction.do", "projectID", did, "typeID", "0", "wbsType", "dept");
		assertTrue(page, page.contains("差旅费"));

		xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>" + accountRow(2, "300", "200") + "</TableData></TreeTable>";
		page = postBody("/wbs/addAccountInfoAction.do?projectID=" + did + "&financeTypeID=14&fiscalYear=2026&typeID=0&wbsType=dept", "text/xml", xml);
		assertEquals("success", page.trim());
		// a department's plan amount is also its first, previous and base budget
		assertEquals("500|500", queryOne("select concat(sum(planbudget),'|',sum(basebudget)) from dpt_departmentbudget where departmentid=? and financetypeid=2 and fiscalyear=2026", d));
		page = get("/org/showDeptCountMoneyTreeAction.do?deptID=" + did + "&fiscalYear=2026&ifAllFiscal=null");
		assertTrue(page, page.contains("colid=\"keyong\"&gt;500.00&lt;"));

		// without the budget column (financeTypeID) the service refuses and nothing is written
		long e = newDept("无科目部门");
		page = postBody("/wbs/addAccountInfoAction.do?projectID=" + e + "&fiscalYear=2026&typeID=0&wbsType=dept", "text/xml",
				xml.replace("300", "700"));
		assertEquals("", page.trim());
		assertEquals("0", queryOne("select count(*) from dpt_departmentbudget where departmentid=?", e));
	}

	public void testDepartmentResourceTypesAndBudget() throws Exception {
		long d = newDept("资源预算部门");
		String did = String.valueOf(d);
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"1\"/><ResList ID=\"2\"/></ResLists>"
				+ "<Ress><Res DeptID=\"" + did + "\" Res=\"1,1\"/></Ress></ResourceCheck>";
		assertEquals("success", postBody("/wbs/updatePersonTypeAction.do?projectID=" + did + "&wbsType=dept&financeTypeID=0", "text/xml", xml).trim());
		assertEquals("1,2", queryOne("select group_concat(resourcetypeid order by resourcetypeid) from dpt_resourcerefence"
				+ " where departmentid=? and isused=2 and flag=0", d));
		// a department's resource types list that department alone
		String page = post("/wbs/getPersonTypeAction.do", "projectID", did, "wbsType", "dept", "financeTypeID", "0");
		assertTrue(page, page.contains("Name=\"资源预算部门\" Check=\"1\"") && !page.contains("总部"));

		StringBuilder row = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"1\" deptid=\""
				+ did + "\"/><CellData><Cell/>");
		for (int m = 1; m <= 12; m++) row.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? "3" : m == 2 ? "4" : "").append("</Cell>");
		row.append("</CellData></RowData></TableData></TreeTable>");
		page = postBody("/wbs/addPersonInfoAction.do?projectID=" + did + "&financeTypeID=14&fiscalYear=2026&wbsType=dept&viewtype=2", "text/xml", row.toString());
		assertEquals("success", page.trim());
		assertEquals("1:3,2:4", queryOne("select group_concat(fiscalnumber,':',plancost order by fiscalnumber) from dpt_resourcebudget"
				+ " where departmentid=? and resourcetypeid=1 and fiscalyear=2026", d));
		page = post("/wbs/getPersonInfoAction.do", "projectID", did, "financeTypeID", "14", "fiscalYear", "2026", "wbsType", "dept", "viewtype", "2");
		assertTrue(page, page.contains("deptid=\"" + did + "\" resid=\"1\"") && page.contains(">3.0<"));
	}

	static String[] options(String laborCostMode, String laborFeetMode, String actuallaborFeetMode) {
		String[] names = { "portfoliotMode", "taskMode", "mspMode", "trackMode", "effortMode", "pptype", "tracktype",
				"timeSheetMode", "timeSheetApprovalMode", "resourceMode", "feetrackmode", "costtrackmode", "admintrackmode",
				"convertflag", "timesheetcycle", "finmilstone", "mode", "idnumber", "laborCostMode", "laborCountMode",
				"laborFeetMode", "materialCostMode", "commonCostMode", "equipmentCostMode", "actuallaborCostMode",
				"actuallaborCountMode", "actuallaborFeetMode", "actualmaterialCostMode", "actualcommonCostMode",
				"actualequipmentCostMode", "fileconfig", "milestonemode", "phasemutual", "projectfolderaccess" };
		java.util.List<String> params = new java.util.ArrayList<String>();
		for (String n : names) {
			params.add(n);
			params.add(n.equals("idnumber") ? "" : n.equals("mode") ? "1" : n.equals("laborCostMode") ? laborCostMode
					: n.equals("laborFeetMode") ? laborFeetMode : n.equals("actuallaborFeetMode") ? actuallaborFeetMode : "0");
		}
		params.addAll(java.util.Arrays.asList("singleTimeSheetApprovalMode", "1", "projectMode", "1", "phasemode", "1"));
		return params.toArray(new String[0]);
	}

	/** The plan cost of a department's resource budget is priced by the plan's rate mode (flat rate), not the actual one. */
	public void testDeptPlanCostTakesThePlanRateMode() throws Exception {
		long d = newDept("计划费率部门");
		String did = String.valueOf(d);
		// plan cost at the flat rate asks for the system's labor account (开发人工)
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1", "laborfinancetypeid", "3");
		String page = post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "计划费率类型", "hoursofDay", "8", "hourofWeek", "40",
				"resourceTypeCode", "PLANRATE", "financeTypeId", "3");
		String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='计划费率类型'");
		assertNotNull(page, type);
		// plan: labour cost by hours at the flat rate (laborFeetMode 0); actual: by type rate (actuallaborFeetMode 1)
		assertTrue(post("/system/operationoption/saveOperationOptionAction.do", options("1", "0", "1")).contains("成功保存/更新"));
		try {
			String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"" + type + "\"/></ResLists>"
					+ "<Ress><Res DeptID=\"" + did + "\" Res=\"1\"/></Ress></ResourceCheck>";
			assertEquals("success", postBody("/wbs/updatePersonTypeAction.do?projectID=" + did + "&wbsType=dept&financeTypeID=0", "text/xml", xml).trim());
			StringBuilder row = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"" + type
					+ "\" deptid=\"" + did + "\"/><CellData><Cell/>");
			for (int m = 1; m <= 12; m++) row.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? "3" : "").append("</Cell>");
			row.append("</CellData></RowData></TableData></TreeTable>");
			assertEquals("success", postBody("/wbs/addPersonInfoAction.do?projectID=" + did + "&financeTypeID=14&fiscalYear=2026&wbsType=dept&viewtype=2",
					"text/xml", row.toString()).trim());
			assertEquals("success", post("/wbs/countHeadAction.do", "projectID", did, "financeType", "14", "wbsType", "dept").trim());
			// 3 in period 1 at 1.5 an hour, (12 / periods a year) * 8 hours
			double expected = 3 * 1.5 * (12 / Integer.parseInt(queryOne("select periodyear from cfg_system")) * 8);
			assertEquals(expected, Double.parseDouble(queryOne("select planbudget from dpt_departmentbudget where departmentid=? and financetypeid=3"
					+ " and fiscalyear=2026 and fiscalnumber=1", d)));
		} finally {
			post("/system/operationoption/saveOperationOptionAction.do", options("0", "1", "0"));
			exec("update cfg_system set laborfinancetypeid=null");
			exec("delete from dpt_resourcebudget where resourcetypeid=?", type);
			exec("delete from dpt_resourcerefence where resourcetypeid=?", type);
			exec("delete from cfg_resourcetype where resourcetypeid=?", type);
		}
	}

	/** Computing a department's labour cost leaves the budget of the project that has the department's id alone. */
	public void testDeptLabourCostLeavesTheProjectOfItsIdAlone() throws Exception {
		exec("update uidgenerator set uidvalue=(select max(v) from (select uidvalue v from uidgenerator where uidname in ('projectid','departmentid')) t)"
				+ " where uidname in ('projectid','departmentid')");
		String pid = String.valueOf(newProject("同号项目"));
		assertEquals(pid, String.valueOf(newDept("同号部门")));
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "同号类型", "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "SAMEID",
				"financeTypeId", "3");
		String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='同号类型'");
		postBody("/wbs/addAccountInfoAction.do?projectID=" + pid + "&financeTypeID=14&fiscalYear=2026&typeID=0&wbsType=true", "text/xml",
				"<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>" + accountRow(3, "300") + "</TableData></TreeTable>");
		// labour cost by hours, priced by type rate: the accounts of the types are computed again
		post("/system/operationoption/saveOperationOptionAction.do", options("1", "1", "0"));
		try {
			assertEquals("success", post("/wbs/countHeadAction.do", "projectID", pid, "financeType", "14", "wbsType", "dept").trim());
			assertEquals("300", queryOne("select planbudget from pj_financebudget where projectid=? and financetypeid=3 and fiscalnumber=1", pid));
		} finally {
			post("/system/operationoption/saveOperationOptionAction.do", options("0", "1", "0"));
			exec("delete from cfg_resourcetype where resourcetypeid=?", type);
		}
	}

	/** The department money chart allocates a sub-department's March budget to March, as its budget was entered. */
	public void testMoneyChartAllocatesTheSubDepartmentsBudgetToItsPeriod() throws Exception {
		long d = newDept("分配上级部门"), s = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag)"
				+ " select ?,'分配下级部门',concat(sequencekey,'0001'),departmentid,0 from dpt_department where departmentid=?", s, d);
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>" + accountRow(2, "", "", "300") + "</TableData></TreeTable>";
		assertEquals("success", postBody("/wbs/addAccountInfoAction.do?projectID=" + s + "&financeTypeID=14&fiscalYear=2026&typeID=0&wbsType=dept", "text/xml", xml).trim());
		String page = get("/org/showDeptCountMoneyViewAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=null&rootprojectid=0");
		assertTrue(page, page.contains("Line Name=\"分配资金\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"0.0\" /&gt;"
				+ "&lt;Series Index=\"3\" Value=\"0.0\" /&gt;&lt;Series Index=\"4\" Value=\"300.0\""));
	}

	/** The department resource chart, as its resource tree, allocates a direct sub-department's budget instead of counting it available. */
	public void testResourceChartAllocatesTheSubDepartmentsBudget() throws Exception {
		long d = newDept("资源上级部门"), s = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag)"
				+ " select ?,'资源下级部门',concat(sequencekey,'0001'),departmentid,0 from dpt_department where departmentid=?", s, d);
		StringBuilder row = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"1\" deptid=\""
				+ s + "\"/><CellData><Cell/>");
		for (int m = 1; m <= 12; m++) row.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? "12" : "").append("</Cell>");
		row.append("</CellData></RowData></TableData></TreeTable>");
		assertEquals("success", postBody("/wbs/addPersonInfoAction.do?projectID=" + s + "&financeTypeID=14&fiscalYear=2026&wbsType=dept&viewtype=2",
				"text/xml", row.toString()).trim());
		String page = get("/org/showDeptCountResourceViewAction.do?deptID=" + d + "&fiscalYear=2026&restypeid=0");
		assertTrue(page, page.contains("Line Name=\"可用资源\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"0.0\"")
				&& page.contains("Line Name=\"分配资源\"&gt;&lt;Series Index=\"1\" Value=\"1.0\" /&gt;&lt;Series Index=\"2\" Value=\"12.0\""));
	}

	/** A department's plan labour cost of period 1 (flat rate 1.5) for the given days and hours a day. */
	private double deptPlanCost(String name, String hoursofday, String days) throws Exception {
		long d = newDept(name);
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", hoursofday, "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1", "laborfinancetypeid", "3");
		post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", name, "hoursofDay", "8", "hourofWeek", "40", "resourceTypeCode", "DEC", "financeTypeId", "3");
		String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name=?", name);
		post("/system/operationoption/saveOperationOptionAction.do", options("1", "0", "1"));
		try {
			postBody("/wbs/updatePersonTypeAction.do?projectID=" + d + "&wbsType=dept&financeTypeID=0", "text/xml", "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck>"
					+ "<ResLists><ResList ID=\"" + type + "\"/></ResLists><Ress><Res DeptID=\"" + d + "\" Res=\"1\"/></Ress></ResourceCheck>");
			StringBuilder row = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData resid=\"" + type
					+ "\" deptid=\"" + d + "\"/><CellData><Cell/>");
			for (int m = 1; m <= 12; m++) row.append("<Cell bgcolor=\"LightGoldenrodYellow\">").append(m == 1 ? days : "").append("</Cell>");
			postBody("/wbs/addPersonInfoAction.do?projectID=" + d + "&financeTypeID=14&fiscalYear=2026&wbsType=dept&viewtype=2", "text/xml",
					row.append("</CellData></RowData></TableData></TreeTable>").toString());
			assertEquals("success", post("/wbs/countHeadAction.do", "projectID", String.valueOf(d), "financeType", "14", "wbsType", "dept").trim());
			return Double.parseDouble(queryOne("select planbudget from dpt_departmentbudget where departmentid=? and financetypeid=3 and fiscalnumber=1", d));
		} finally {
			post("/system/operationoption/saveOperationOptionAction.do", options("0", "1", "0"));
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
			exec("delete from dpt_resourcebudget where resourcetypeid=?", type);
			exec("delete from dpt_resourcerefence where resourcetypeid=?", type);
			exec("delete from cfg_resourcetype where resourcetypeid=?", type);
		}
	}

	/** 33.3 days in a department's resource budget are priced as 33.3, as the staffing grid reads them, not as a float. */
	public void testDeptLabourCostKeepsTheDecimalsOfTheDays() throws Exception {
		int periods = Integer.parseInt(queryOne("select periodyear from cfg_system"));
		assertEquals(33.3 * 1.5 * (12 / periods * 8.0), deptPlanCost("小数人天部门", "8", "33.3"));
	}

	/** A day of 7.3 hours prices a department's days at 7.3 hours, as the project's labour cost does, not at a float's 7.300000190734863. */
	public void testDeptLabourCostTakesTheHoursADayAsSaved() throws Exception {
		int periods = Integer.parseInt(queryOne("select periodyear from cfg_system"));
		assertEquals(3 * 1.5 * (12 / periods * 7.3), deptPlanCost("小数工时部门", "7.3", "3"));
	}
}
