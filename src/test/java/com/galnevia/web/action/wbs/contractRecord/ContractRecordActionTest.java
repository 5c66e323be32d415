package com.galnevia.web.action.wbs.contractRecord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The contract record of a project with its fee accounts, the planned and actual income
 * (interest) and the contract analysis report as an Excel download.
 */
public class ContractRecordActionTest extends RecordTestSupport {

	public void testRecordContractIncomeAndReport() throws Exception {
		String[] record = record(projectid, "0", "1", "1000", "101", "2500");
		post("/wbs/contractRecord/addContractRecordAction.do", record);
		String contract = queryOne("select contractid from pj_contract where projectid=?", projectid);
		assertNotNull(contract);
		assertEquals("1", queryOne("select taxrate from pj_contract where contractid=?", contract));
		assertEquals(3500.0, Double.parseDouble(queryOne("select sum(feesum) from pj_contractaccount where contractid=?", contract)));
		String page = post("/wbs/contractRecord/getContractRecordAction.do", "projectID", projectid, "budgetType", "3");
		assertTrue(page, page.contains("CC-01") && page.contains("王经理") && page.contains("P" + projectid));
		// the form offers the account lines of its contract type (0), with the fees saved
		assertTrue(page, page.contains("<td>1.合同签约总额</td></tr><tr><th>description</th><td></td></tr><tr><th>fee</th><td>1000.0</td>")
				&& page.contains("<td>8.工程成本</td></tr><tr><th>description</th><td></td></tr><tr><th>fee</th><td>2500.0</td>"));
		// saved again, the record is updated in place
		record[7] = "CC-09";
		post("/wbs/contractRecord/addContractRecordAction.do", record);
		assertEquals("CC-09", queryOne("select costcenter from pj_contract where contractid=?", contract));

		for (int n = 1; n <= 2; n++)
			post("/wbs/contractRecord/addContractInterestAction.do", "projectID", projectid, "contractID", contract,
					"interestID", "0", "planIncomeDate", "2026-12-1" + n, "planIncomeMoney", n == 1 ? "1000" : "1234567.89",
					"actualIncomeDate", "2026-12-2" + n, "actualIncomeMoney", "0");
		assertEquals(2, count("select count(*) from pj_contractinterest where contractid=?", contract));
		page = post("/wbs/contractRecord/getContractInterestListAction.do", "projectID", projectid, "contractID", contract, "feeStartDate", "");
		assertTrue(page, page.contains("2026-12-11") && page.contains("1234567.89"));
		assertEquals("1234567.89", queryOne("select max(planincomemoney) from pj_contractinterest where contractid=?", contract));
		String interest = queryOne("select min(interestid) from pj_contractinterest where contractid=?", contract);
		// an income saved again under its id is corrected in place
		post("/wbs/contractRecord/addContractInterestAction.do", "projectID", projectid, "contractID", contract, "interestID", interest,
				"planIncomeDate", "2026-12-11", "planIncomeMoney", "1000", "actualIncomeDate", "2026-12-21", "actualIncomeMoney", "900");
		assertEquals(900.0, Double.parseDouble(queryOne("select actualincomemoney from pj_contractinterest where interestid=?", interest)));
		post("/wbs/contractRecord/deleteContractInterestAction.do", "interestID", interest);
		assertEquals(1, count("select count(*) from pj_contractinterest where contractid=?", contract));

		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/contractRecord/getContractReportAction.do?download=1&all=1").openConnection();
		assertTrue(c.getHeaderField("Content-Disposition"), c.getHeaderField("Content-Disposition").endsWith(".xls"));
		InputStream in = c.getInputStream();
		Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
		in.close();
		assertEquals("项目编号", sheet.getCell(2, 1).getContents());
	}

	/**
	 * The report shows the invoice tax rate a third-party record was saved with (0.17 is stored as 1), and the fee of
	 * an account in a record's version to the cent (1.合同签约总额 of an implementation record of another project).
	 */
	public void testContractReportShowsTheSavedTaxRate() throws Exception {
		long stat = Long.parseLong(projectid), component = 4158000 + stat % 1000;
		String other = String.valueOf(stat + 1);
		String cols = "allorhappen,contractid,contractrecordid,contracttype,costcenter,customer2,customer3,customerpm1,customertype1,customertype2,"
				+ "customertype3,departmentid,mainpm,maintainyears,modifydate,modifyperson,othersolutiontype,profit1,profit2,profit3,projectid,"
				+ "selfsolution,servicedept,signup,solutiontype,subpm,taxrate,version";
		try {
			// a status under which admin's role lists the projects, their indicator rows, and admin's access to them
			exec("insert into pj_baseinfo(projectid,projectcode,projectname,sequencekey,type,parentprojectid,projectstatusid,effortmode,delflag,departmentid)"
					+ " values(?,?,?,?,1,0,1,0,0,1)", other, "P" + other, "项目" + other, other);
			exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(1,?,?,0,0)", stat, "合同" + stat);
			exec("insert into org_functioncomponent(componentid,componentname,componenttype,parentcomponentid,delflag) values(?,?,1,0,0)", component, "合同" + stat);
			exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(1,?,2)", component);
			exec("update pj_baseinfo set currentstatus=?, prioritytypeid=1, isopitem=0, completepercent=0 where projectid in (?,?)", stat, projectid, other);
			exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) select projectid,0,0,0,0"
					+ " from pj_baseinfo where projectid in (?,?)", projectid, other);
			for (String p : new String[] { projectid, other })
				post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", p, "typeID", "1", "userstr", "2", "idstr", "1");
			post("/wbs/contractRecord/addContractRecordAction.do", record(projectid, "0", "1", "12345678.91"));
			post("/wbs/contractRecord/addContractRecordAction.do", record(other, "1"));
			// the report reads the contracts' versions (pj_contract_his) and their accounts, as a baseline copies them
			exec("insert into pj_contract_his(contractver,projectver," + cols + ") select 1,1," + cols + " from pj_contract where projectid in (?,?)", projectid, other);
			exec("insert into pj_contractaccount_his(accountid,accountname,rate,feesum,contractid,contractver) select accountid,accountname,rate,feesum,contractid,1"
					+ " from pj_contractaccount where contractid in (select contractid from pj_contract where projectid=?)", projectid);
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/contractRecord/getContractReportAction.do?download=1&all=1").openConnection();
			InputStream in = c.getInputStream();
			Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
			in.close();
			assertEquals("17%", sheet.getCell(13, sheet.findCell("P" + other).getRow()).getContents());
			Cell code = sheet.findCell("P" + projectid);
			assertNotNull(code);
			assertEquals(12345678.91, ((jxl.NumberCell) sheet.getCell(sheet.findCell("1.合同签约总额").getColumn(), code.getRow())).getValue());
		} finally {
			exec("delete from pj_contractaccount_his where contractid in (select contractid from pj_contract where projectid in (?,?))", projectid, other);
			exec("delete from pj_contract_his where projectid in (?,?)", projectid, other);
			exec("delete from pj_indicatorinfo where projectid in (?,?)", projectid, other);
			exec("delete from workprocess_stat where objectid=1 and statid=?", stat);
			exec("delete from org_roleaccess where componentid=?", component);
			exec("delete from org_functioncomponent where componentid=?", component);
		}
	}

	/** The contract that the profit analysis import writes (its key, rates and customer types only) opens on the record page. */
	public void testContractFromProfitImportOpens() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("服务类", 0);
		String[][] cells = { { "利润分析" }, { "项目号", "项目名称", "税率", "14.财务费用" }, { "P" + projectid, "项目" + projectid, "5%", "1200" } };
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < cells[r].length; c++) sheet.addCell(new Label(c, r, cells[r][c]));
		book.write();
		book.close();
		String page = upload("/system/tools/importProfitAnalysisAction.do", "file", "profit.xls", "application/vnd.ms-excel", out.toByteArray());
		assertTrue(page, page.contains("<title>success</title>"));
		page = post("/wbs/contractRecord/getContractRecordAction.do", "projectID", projectid, "budgetType", "3");
		assertTrue(page, page.contains("P" + projectid) && !page.contains("errorMessage"));
	}

	/** Two users may hold the project-manager role, or a 基地子项目经理 role made on the role screen: the record page, also per department, still opens. */
	public void testRecordOpensWithTwoManagers() throws Exception {
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "基地子项目经理", "description", "", "roleTypeID", "4");
		String role = queryOne("select max(roleid) from org_role where rolename='基地子项目经理'");
		try {
			String manager = liveNamesake("合同经理" + projectid, "H" + projectid);
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", "2", "idstr", "1," + manager);
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", role, "idstr", "1," + manager);
			String page = post("/wbs/contractRecord/getContractRecordAction.do", "projectID", projectid, "budgetType", "3");
			assertTrue(page, page.contains("P" + projectid) && !page.contains("errorMessage"));
			page = post("/wbs/contractRecord/getContractRecordAction.do", "projectID", projectid, "budgetType", "3", "byDept", "1");
			assertTrue(page, page.contains("P" + projectid) && !page.contains("errorMessage"));
		} finally {
			exec("delete from pj_projectaccess where roleid=?", role);
			exec("delete from org_roleaccess where roleid=?", role);
			exec("delete from org_role where roleid=?", role);
		}
	}

	/** A category of customer managers named on the dictionary screen is offered on the record page. */
	public void testManagerCategoryComesFromTheDictionaryScreen() throws Exception {
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("人员类别-143;"));
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "143", "paraID", "-1000", "paraName", "驻场团队", "paraValue", "4");
			page = post("/wbs/contractRecord/getContractRecordAction.do", "projectID", projectid, "budgetType", "3");
			assertTrue(page, page.contains("<th>name</th><td>驻场团队</td>"));
		} finally {
			exec("delete from cfg_dictionarypara where paraname='驻场团队'");
			reloadParameters();
		}
	}

	/** A missing income amount is not parsed and nothing is written. */
	public void testIncomeWithoutAmountIsRejected() throws Exception {
		post("/wbs/contractRecord/addContractInterestAction.do", "projectID", projectid, "contractID", projectid,
				"interestID", "0", "planIncomeDate", "2026-12-11", "planIncomeMoney", "", "actualIncomeDate", "", "actualIncomeMoney", "");
		assertEquals(500, status);
		assertEquals(0, count("select count(*) from pj_contractinterest where contractid=?", projectid));
	}

	/** The record form of a project: its contract type, a tax rate of 0.17, and its accounts as id, fee pairs. */
	private static String[] record(String project, String type, String... accounts) {
		java.util.List<String> r = new java.util.ArrayList<String>(java.util.Arrays.asList("projectID", project, "contractID", "0", "contractType", type,
				"costCenter", "CC-01", "customerPM1", "王经理", "customerPM2", "", "customerPM3", "", "customerPMType1", "1",
				"customerPMType2", "1", "customerPMType3", "1", "departmentID", "1", "mainPM", "张三", "maintainYears", "2",
				"modifyDate", "2026-12-14", "otherSolutionType", "", "profit1", "100", "profit2", "0", "profit3", "0",
				"selfSolution", "1", "serviceDept", "1", "signUp", "1", "solutionType", "1", "subPM", "李四", "taxRate", "0.17", "version", "V1"));
		for (int i = 0; i + 1 < accounts.length; i += 2)
			r.addAll(java.util.Arrays.asList("accountID", accounts[i], "fee", accounts[i + 1], "percent", "1"));
		return r.toArray(new String[0]);
	}
}
