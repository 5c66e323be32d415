package com.galnevia.web.action.wbs.contractRecord;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The contract record of a project with its fee accounts, the planned and actual income
 * (interest) and the contract analysis report as an Excel download.
 */
public class ContractRecordActionTest extends RecordTestSupport {

	public void testRecordContractIncomeAndReport() throws Exception {
		post("/wbs/contractRecord/addContractRecordAction.do", "projectID", projectid, "contractID", "0", "contractType", "1",
				"costCenter", "CC-01", "customerPM1", "王经理", "customerPM2", "", "customerPM3", "", "customerPMType1", "1",
				"customerPMType2", "1", "customerPMType3", "1", "departmentID", "1", "mainPM", "张三", "maintainYears", "2",
				"modifyDate", "2026-12-14", "otherSolutionType", "", "profit1", "100", "profit2", "0", "profit3", "0",
				"selfSolution", "1", "serviceDept", "1", "signUp", "1", "solutionType", "1", "subPM", "李四", "taxRate", "0.17",
				"version", "V1", "accountID", "1", "fee", "1000", "percent", "0.5", "accountID", "2", "fee", "2500", "percent", "0.5");
		String contract = queryOne("select contractid from pj_contract where projectid=?", projectid);
		assertNotNull(contract);
		assertEquals("1", queryOne("select taxrate from pj_contract where contractid=?", contract));
		assertEquals(3500.0, Double.parseDouble(queryOne("select sum(feesum) from pj_contractaccount where contractid=?", contract)));
		String page = post("/wbs/contractRecord/getContractRecordAction.do", "projectID", projectid, "budgetType", "3");
		assertTrue(page, page.contains("CC-01") && page.contains("王经理") && page.contains("P" + projectid));

		for (int n = 1; n <= 2; n++)
			post("/wbs/contractRecord/addContractInterestAction.do", "projectID", projectid, "contractID", contract,
					"interestID", "0", "planIncomeDate", "2026-12-1" + n, "planIncomeMoney", n + "000",
					"actualIncomeDate", "2026-12-2" + n, "actualIncomeMoney", "0");
		assertEquals(2, count("select count(*) from pj_contractinterest where contractid=?", contract));
		page = post("/wbs/contractRecord/getContractInterestListAction.do", "projectID", projectid, "contractID", contract, "feeStartDate", "");
		assertTrue(page, page.contains("2026-12-11") && page.contains("2000.0"));
		String interest = queryOne("select min(interestid) from pj_contractinterest where contractid=?", contract);
		post("/wbs/contractRecord/deleteContractInterestAction.do", "interestID", interest);
		assertEquals(1, count("select count(*) from pj_contractinterest where contractid=?", contract));

		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/contractRecord/getContractReportAction.do?download=1&all=1").openConnection();
		assertTrue(c.getHeaderField("Content-Disposition"), c.getHeaderField("Content-Disposition").endsWith(".xls"));
		InputStream in = c.getInputStream();
		Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
		in.close();
		assertEquals("项目编号", sheet.getCell(2, 1).getContents());
	}

	/** A missing income amount is not parsed and nothing is written. */
	public void testIncomeWithoutAmountIsRejected() throws Exception {
		post("/wbs/contractRecord/addContractInterestAction.do", "projectID", projectid, "contractID", projectid,
				"interestID", "0", "planIncomeDate", "2026-12-11", "planIncomeMoney", "", "actualIncomeDate", "", "actualIncomeMoney", "");
		assertEquals(500, status);
		assertEquals(0, count("select count(*) from pj_contractinterest where contractid=?", projectid));
	}
}
