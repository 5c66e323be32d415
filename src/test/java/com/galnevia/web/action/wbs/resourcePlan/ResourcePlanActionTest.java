package com.galnevia.web.action.wbs.resourcePlan;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The resource plan of a project by fiscal period (the months of 2026): planned resources, the list,
 * copying, deleting, the cost computation's configuration check and the Excel import.
 */
public class ResourcePlanActionTest extends RecordTestSupport {

	private void add(String name, String q1) throws Exception {
		post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", projectid, "budgetID", "0", "budgetType", "3",
				"fiscalYear", "2026", "type", "1", "resourceName", name, "resourceTypeName", "1", "departmentID", "1",
				"phaseName", "0", "work0", q1, "work1", "20", "work2", "", "work3", "5");
	}

	/** One save of a resource with its subsidy rows ("id fee jan feb", comma between rows) and one place row. */
	private void saveRows(String budgetID, String subsidies, String place) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("projectID", projectid, "budgetID", budgetID, "budgetType", "3", "fiscalYear", "2026",
				"type", "1", "resourceName", "顾问", "resourceTypeName", "1", "departmentID", "1", "phaseName", "0"));
		String[] rows = (subsidies + "," + place).split(",");
		for (int r = 0; r < rows.length; r++) {
			String[] f = rows[r].split(" ", -1);
			boolean sub = r < rows.length - 1;
			p.addAll(sub ? Arrays.asList("ressID", f[0], "ressubsidyType", "1", "ressdayfee", f[1])
					: Arrays.asList("resaID", f[0], "addressname", "北京", "resadayfee", f[1]));
			for (int m = 0; m < 12; m++) p.addAll(Arrays.asList((sub ? "resswork" : "resawork") + m, m < 2 ? f[2 + m] : ""));
		}
		post("/wbs/resourcePlan/addResourceInfoAction.do", p.toArray(new String[0]));
	}

	/**
	 * A resource saved again changes the months it fills and drops the month it empties; the change of a month already planned
	 * ("budgetID=<n>and fiscalYear", the number run into the keyword) was refused by MariaDB.
	 */
	public void testSavedAgainChangesItsMonths() throws Exception {
		add("架构师", "10");
		String budget = queryOne("select budgetid from pj_resourcebudget_inspur where projectid=?", projectid);
		String page = post("/wbs/resourcePlan/addResourceInfoAction.do", "projectID", projectid, "budgetID", budget, "budgetType", "3",
				"fiscalYear", "2026", "type", "1", "resourceName", "架构师", "resourceTypeName", "1", "departmentID", "1",
				"phaseName", "0", "work0", "12", "work1", "20", "work2", "", "work3", "");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("1:12,2:20", queryOne("select group_concat(fiscalnumber||':'||workload order by fiscalnumber) from pj_resworkload_inspur where budgetid=?", budget));
	}

	public void testSubsidyAndPlaceRowsSavedOnce() throws Exception {
		saveRows("0", "0 50 3 ,0 80 2 ", "0 100 2 ");
		String budget = queryOne("select budgetid from pj_resourcebudget_inspur where projectid=?", projectid);
		String a = queryOne("select subsidyid from pj_ressubsidy_inspur where budgetid=? and dayfee=50", budget);
		String place = queryOne("select addressid from pj_resaddress_inspur where budgetid=?", budget);
		// the first row's fee changed and February filled, the second row removed, a row added; then saved again unchanged
		saveRows(budget, a + " 60 3 1,0 30 1 ", place + " 120 2 1");
		String c = queryOne("select subsidyid from pj_ressubsidy_inspur where budgetid=? and dayfee=30", budget);
		saveRows(budget, a + " 60 3 1," + c + " 30 1 ", place + " 120 2 1");
		String page = post("/wbs/resourcePlan/getResourceInfoAction.do", "projectID", projectid, "budgetID", budget, "budgetType", "3", "fiscalYear", "2026");
		assertEquals(page, 2, page.split("<th>subsidyid</th>").length - 1);
		assertEquals(page, 1, page.split("<th>addressid</th>").length - 1);
		assertTrue(page, page.contains("<th>dayfee</th><td>60.0</td>") && page.contains("<th>dayfee</th><td>120.0</td>")
				&& !page.contains("<th>dayfee</th><td>50.0</td>") && !page.contains("<th>dayfee</th><td>80.0</td>"));
	}

	/** The edit view's monthly totals of subsidy rows are their fees (days times the day fee), as those of place rows are. */
	public void testSubsidyTotalIsTheFee() throws Exception {
		saveRows("0", "0 50 3 ", "0 70  4");
		String budget = queryOne("select budgetid from pj_resourcebudget_inspur where projectid=?", projectid);
		String page = post("/wbs/resourcePlan/getResourceInfoAction.do", "projectID", projectid, "budgetID", budget, "budgetType", "3", "fiscalYear", "2026");
		// January's total: 3 days of the subsidy at 50 a day
		String sub = page.substring(page.indexOf("<th>allressubsidy</th>"));
		assertEquals(page, sub.indexOf("<th>workload</th>"), sub.indexOf("<th>workload</th><td>150.0</td>"));
	}

	public void testPlanListCopyAndDeleteResources() throws Exception {
		add("开发工程师", "10");
		add("测试工程师", "4");
		assertEquals(2, count("select count(*) from pj_resourcebudget_inspur where projectid=?", projectid));
		String dev = queryOne("select budgetid from pj_resourcebudget_inspur where projectid=? and resourcename='开发工程师'", projectid);
		assertEquals(35.0, Double.parseDouble(queryOne("select sum(workload) from pj_resworkload_inspur where budgetid=?", dev)));

		String page = post("/wbs/resourcePlan/getResourcePlanListAction.do", "projectID", projectid, "budgetType", "3", "fiscalYear", "2026");
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("测试工程师") && page.contains("2026-12"));

		assertTrue(post("/wbs/resourcePlan/copyResourceInfoAction.do", "budgetID", dev).contains("成功复制"));
		assertEquals(3, count("select count(*) from pj_resourcebudget_inspur where projectid=?", projectid));
		post("/wbs/resourcePlan/deleteResourceInfoAction.do", "budgetID", dev);
		assertEquals(0, count("select count(*) from pj_resourcebudget_inspur where budgetid=?", dev));

		// 系统设置中未配置缺省车船科目(别的用例保存系统设置时可能写入了科目)
		exec("update cfg_system set vehiclefinancetypeid=null");
		page = post("/wbs/resourcePlan/computeResourceCostAction.do", "projectID", projectid);
		assertTrue(page, page.contains("没有配置缺省车船科目"));
	}

	/** Delete pressed with no resource selected: the error page says so and nothing is deleted. */
	public void testDeleteWithNothingSelected() throws Exception {
		add("开发工程师", "10");
		String page = post("/wbs/resourcePlan/deleteResourceInfoAction.do", "projectID", projectid);
		assertTrue(page, page.contains("未选择预算"));
		assertEquals(1, count("select count(*) from pj_resourcebudget_inspur where projectid=?", projectid));
	}

	public void testImportResourcesFromExcel() throws Exception {
		String[][] rows = { { "分类", "资源类型", "资源名", "所属部门编号", "所属部门", "阶段", "2026-01", "2026-04" },
				{ "人力资源", "员工", "架构师", "HQ", "总部", "", "0.5", "1" },
				{ "人力资源", "员工", "实施顾问", "HQ", "总部", "", "", "0.8" },
				{ "人力资源", "无此类型", "顾问", "XX", "总部", "", "", "999" } };
		// the phase column names a phase of the project; this project has none, so the whole import is refused,
		// each row named by its sheet row, the one of an unknown type and department code with its own faults too
		String page = upload("/wbs/resourcePlan/importResourceAction.do", "res.xls", sheet(rows), "projectID", projectid);
		assertEquals(200, status);
		assertTrue(page, page.contains("2行:阶段不正确") && page.contains("3行:阶段不正确")
				&& page.contains("4行:资源类型不正确,部门编码不正确,部门名称不正确,阶段不正确") && page.contains("2026-04列输入的值大于"));
		assertEquals(0, count("select count(*) from pj_resourcebudget_inspur where projectid=?", projectid));

		exec("insert into pj_phase(phaseid,phasename,projectid,phaseorstep,delflag) values(?,'需求阶段',?,0,0)", projectid, projectid);
		rows[1][5] = rows[2][5] = "需求阶段";
		upload("/wbs/resourcePlan/importResourceAction.do", "res.xls", sheet(Arrays.copyOf(rows, 3)), "projectID", projectid);
		assertEquals(200, status);
		assertEquals(2, count("select count(*) from pj_resourcebudget_inspur where projectid=? and phaseid=?", projectid, projectid));
		String architect = queryOne("select budgetid from pj_resourcebudget_inspur where projectid=? and resourcename='架构师'", projectid);
		assertEquals(1.5, Double.parseDouble(queryOne("select sum(workload) from pj_resworkload_inspur where budgetid=?", architect)));
	}

	/** A 分类 entered on the dictionary screen is offered by the plan and taken by name from a sheet. */
	public void testTypeComesFromTheDictionaryScreen() throws Exception {
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("资源计划分类-144;"));
		exec("insert into pj_phase(phaseid,phasename,projectid,phaseorstep,delflag) values(?,'需求阶段',?,0,0)", projectid, projectid);
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "144", "paraID", "-1000", "paraName", "外包资源", "paraValue", "3");
			page = post("/wbs/resourcePlan/getResourceInfoAction.do", "projectID", projectid, "budgetID", "0", "budgetType", "3", "fiscalYear", "2026");
			assertTrue(page, page.contains("<th>name</th><td>外包资源</td>"));
			upload("/wbs/resourcePlan/importResourceAction.do", "res.xls", sheet(new String[][] { { "分类", "资源类型", "资源名", "所属部门编号", "所属部门", "阶段", "2026-01" },
					{ "外包资源", "员工", "外包顾问", "HQ", "总部", "需求阶段", "1" } }), "projectID", projectid);
			assertEquals("3", queryOne("select typeid from pj_resourcebudget_inspur where projectid=?", projectid));
		} finally {
			exec("delete from pj_resworkload_inspur where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid=?)", projectid);
			exec("delete from pj_resourcebudget_inspur where projectid=?", projectid);
			exec("delete from pj_phase where phaseid=?", projectid);
			exec("delete from cfg_dictionarypara where paraname='外包资源'");
			reloadParameters();
		}
	}

	private static byte[] sheet(String[][] rows) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("资源", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
		book.write();
		book.close();
		return buf.toByteArray();
	}

	public void testCostOfATypeLeavesAPersonsOwnRateOut() throws Exception {
		// the type's own rates: 5 in January, 8 from February; the administrator's own rate of that type is 1000
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (9976, '费率工程师', 0)");
		exec("insert into res_rate(resourcetypeid, userid, startyear, startnumber, endyear, endnumber, hourrate, delflag) values (9976, null, 2026, 1, 2026, 1, 5, 0), (9976, null, 2026, 2, 2026, 12, 8, 0), (9976, 1, 2026, 1, 2026, 12, 1000, 0), (9976, null, 2027, 1, 2027, 1, 1000, 0)");
		try {
			// 2 days in January and 1 in February, 8 hours a day; 33.3 days at 1000 in January 2027
			assertEquals("80.00,64.00,266400.00", cost("9976", "1,2,1", "2,1,33.3", "2026,2026,2027"));
		} finally {
			dropType("9976");
		}
	}

	/** A department's rate saved on the rate screen prices the type's days as saved: 100 days at 1000.1 an hour, 8 hours a day. */
	public void testCostAtADepartmentRate() throws Exception {
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (9975, '部门费率工程师', 0)");
		try {
			post("/system/resourcerate/saveResourceRateAction.do", "startData", "2026-01", "endData", "2026-12", "hourRate", "1000.1",
					"resourcetypeId", "9975", "type", "departmentid", "typeValue", "1");
			assertEquals("800080.00", cost("9975", "4", "100", "2026"));
		} finally {
			dropType("9975");
		}
	}

	/** A day of 7.3 hours prices 100 days at 1000 an hour as 730000, as the project's labour cost takes the hours, not at a float's 7.300000190734863. */
	public void testCostTakesTheHoursADayAsSaved() throws Exception {
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (9974, '工时工程师', 0)");
		exec("insert into res_rate(resourcetypeid, userid, startyear, startnumber, endyear, endnumber, hourrate, delflag) values (9974, null, 2026, 1, 2026, 12, 1000, 0)");
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "7.3", "hourofweek", "36.5", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		try {
			assertEquals("730000.00", cost("9974", "1", "100", "2026"));
		} finally {
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
			dropType("9974");
		}
	}

	/** The cost of a type's days in department 1, period by period, as the resource plan asks for it. */
	private String cost(String type, String numbers, String workloads, String years) throws Exception {
		return post("/wbs/resourcePlan/getCostValueAction.do", "projectID", projectid, "resourceTypeID", type, "departmentID", "1",
				"fiscalNumber", numbers, "workload", workloads, "fiscalYear1", years).trim();
	}

	private static void dropType(String type) throws Exception {
		exec("delete from res_rate where resourcetypeid = ?", type);
		exec("delete from cfg_resourcetype where resourcetypeid = ?", type);
	}
}
