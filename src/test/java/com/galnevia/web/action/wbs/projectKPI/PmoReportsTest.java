package com.galnevia.web.action.wbs.projectKPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * PMO reports: a project's monthly KPI (with the process deviation of its quarter), project
 * manager terms with their Excel statistics, and the process deviation list and Excel file. The
 * deviation comes from outside (pj_processwarp_view); the test supplies its rows.
 */
public class PmoReportsTest extends RecordTestSupport {

	private Sheet excel(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		assertTrue(c.getHeaderField("Content-Disposition"), c.getHeaderField("Content-Disposition").endsWith(".xls"));
		InputStream in = c.getInputStream();
		try {
			return Workbook.getWorkbook(in).getSheet(0);
		} finally {
			in.close();
		}
	}

	public void testKpiManagerTermsAndProcessDeviation() throws Exception {
		String code = "P" + projectid;
		exec("insert into pj_processwarp_view(projectcode,projectname,xmjl,year,quarter,wrapmod) values(?,?,'admin@example.com',2026,3,0.15)", code, "项目" + projectid);
		exec("insert into pj_processwarp_view(projectcode,projectname,xmjl,year,quarter,wrapmod) values(?,?,'admin@example.com',2026,4,0.05)", code, "项目" + projectid);

		post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalNumber", "3", "customerMod", "92", "employeeMod", "85");
		post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalNumber", "4", "customerMod", "88", "employeeMod", "90");
		assertEquals(2, count("select count(*) from pj_kpi where projectid=?", projectid));
		String page = post("/wbs/projectKPI/getPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026");
		assertTrue(page, page.contains("92.0") && page.contains("90.0") && page.contains("0.15"));

		post("/wbs/projectManagerTerm/editPMTermAction.do", "action", "modif", "pmassignmentid", "0", "pmid", "1", "pmname", "系统管理员",
				"projectid", projectid, "projectname", "项目" + projectid, "startdate", "2026-01-01", "enddate", "2026-06-30");
		assertEquals("1", queryOne("select pmname from pj_pmassignment where projectid=?", projectid));
		page = post("/wbs/projectManagerTerm/searchPMTermAction.do", "action", "list", "pjname", "项目" + projectid);
		assertTrue(page, page.contains(code) && page.contains("2026-06-30"));
		Sheet terms = excel("/wbs/projectManagerTerm/creatExcelAction.do?startYear=2026&startMonth=1&endYear=2026&endMonth=12");
		assertTrue(terms.getRows() > 3);
		assertNotNull(terms.findCell("系统管理员"));

		page = post("/wbs/processWarp/searchPWarpAction.do", "year1", "2026", "quarter1", "1", "year2", "2026", "quarter2", "4");
		assertTrue(page, page.contains(code) && page.contains("0.05") && page.contains("系统管理员"));
		Sheet deviation = excel("/wbs/processWarp/creatPWExcelAction.do?year1=2026&quarter1=3&year2=2026&quarter2=3");
		assertEquals("偏差系数", deviation.getCell(5, 0).getContents());
		boolean found = false;
		for (int r = 1; r < deviation.getRows(); r++)
			found |= code.equals(deviation.getCell(0, r).getContents()) && "0.15".equals(deviation.getCell(5, r).getContents());
		assertTrue(found);
		assertNull("the fourth quarter is after the chosen ones", deviation.findCell("0.05"));
	}

	/** A month's KPI takes the process completion of the project's own latest audit report, not of a later one of another project. */
	public void testKpiTakesTheProjectsOwnLatestAudit() throws Exception {
		long other = Long.parseLong(projectid) + 1000000;
		String sql = "insert into pj_supreport(supreportid,reportname,supervise,modifydate,bugrate,wrapmod,projectid) values(?,'审计',1,?,0,?,?)";
		long id = Long.parseLong(queryOne("select greatest(nvl(max(supreportid),0)+1,800000) from pj_supreport"));
		exec(sql, id, java.sql.Date.valueOf("2026-11-10"), 0.8, projectid);
		exec(sql, id + 1, java.sql.Date.valueOf("2026-11-20"), 0.3, other);
		post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalNumber", "11", "customerMod", "90", "employeeMod", "80");
		exec("delete from pj_supreport where supreportid in (?,?)", id, id + 1);
		assertEquals(0.8, Double.parseDouble(queryOne("select processwrap from pj_kpi where projectid=? and fiscalnumber=11", projectid)), 1e-9);
	}
	/** A month's KPI takes the project's audit reports dated on the month's first and last day, as the fiscal month holds both. */
	public void testKpiTakesAuditsOnTheMonthsFirstAndLastDay() throws Exception {
		String[][] audits = { { "2026-09-01", "0.4" }, { "2026-10-31", "0.6" } };
		for (String[] a : audits)
			post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "edit", "projectID", projectid, "supreportid", "0",
					"supervise", "1", "modifydate", a[0], "reportname", "审计" + a[0], "bugrate", "0", "wrapmod", a[1],
					"supitemid", "1", "executerecord", "1", "auditrecord", "1", "supBugdescription", "");
		post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalNumber", "9", "customerMod", "90", "employeeMod", "80");
		post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalNumber", "10", "customerMod", "90", "employeeMod", "80");
		exec("delete from pj_supreportitem where projectid=?", projectid);
		exec("delete from pj_supreport where projectid=?", projectid);
		assertEquals(0.4, Double.parseDouble(queryOne("select processwrap from pj_kpi where projectid=? and fiscalnumber=9", projectid)), 1e-9);
		assertEquals(0.6, Double.parseDouble(queryOne("select processwrap from pj_kpi where projectid=? and fiscalnumber=10", projectid)), 1e-9);
	}

	/** The KPI list of a year shows that year's figures only, not the project's KPI of another year. */
	public void testKpiListShowsTheChosenYearOnly() throws Exception {
		exec("insert into cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) values(9812,2025,12,'2025-12',DATE '2025-12-01',DATE '2025-12-31',0)");
		try {
			post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2025", "fiscalNumber", "12", "customerMod", "61.5", "employeeMod", "62.5");
			post("/wbs/projectKPI/insertPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalNumber", "1", "customerMod", "73.5", "employeeMod", "74.5");
			String page = post("/wbs/projectKPI/getPjKPIAction.do", "projectID", projectid, "fiscalYear", "2026");
			assertTrue(page, page.contains("73.5") && page.contains("74.5"));
			assertFalse(page, page.contains("61.5") || page.contains("62.5"));
		} finally {
			exec("delete from cfg_fiscalyearpara where fiscalyearid=9812");
		}
	}
}
