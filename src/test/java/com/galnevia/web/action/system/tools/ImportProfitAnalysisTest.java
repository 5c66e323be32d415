package com.galnevia.web.action.system.tools;

import com.galnevia.WebTestCase;

/**
 * Data import tools: profit analyses read from the sheet 服务类 (a title row, the headers in row 1: 项目号, 税率 and
 * the cost columns such as 14.财务费用; data from row 2) through profitAnalysisService into pj_contract and
 * pj_contractaccount. A sheet of another name is a wrong template: the row-error list comes back, nothing is written.
 */
public class ImportProfitAnalysisTest extends WebTestCase {

	public void testImportProfitAnalysis() throws Exception {
		login();
		addProject(874001, "利润导入甲", "LR874001");
		addProject(874002, "利润导入乙", "LR874002");
		addProject(874003, "利润导入丙", "LR874003");
		exec("update pj_baseinfo set projectstatusid=1 where projectid in (874001,874002,874003)");
		// the sheet ends in a blank row (empty cells), which is passed over like a row without a project number
		String page = upload("/system/tools/importProfitAnalysisAction.do", "file", "profit.xls", "application/vnd.ms-excel",
				sheet("服务类", new String[][] { { "LR874001", "利润导入甲", "5%", "1200" }, { "LR874002", "利润导入乙", "17%", "300" }, { "", "", "", "" } }));
		assertTrue(page, page.contains("<title>success</title>") && !page.contains("errorList"));
		assertEquals("2", queryOne("select count(distinct projectid) from pj_contract where projectid in (874001,874002)"));
		assertEquals("1", queryOne("select taxrate from pj_contract where projectid=874002 and allorhappen=0"));
		assertEquals("1200", queryOne("select max(round(a.feesum)) from pj_contractaccount a, pj_contract c where a.contractid=c.contractid and c.projectid=874001 and a.accountid=40"));

		page = upload("/system/tools/importProfitAnalysisAction.do", "file", "profit.xls", "application/vnd.ms-excel",
				sheet("其他", new String[][] { { "LR874003", "利润导入丙", "5%", "99" } }));
		assertTrue(page, page.contains("errorList"));
		assertEquals("0", queryOne("select count(*) from pj_contract where projectid=874003"));
	}

	/** A text in a purchase column of the sheet 集成类 is reported under that column's own name; nothing is written. */
	public void testPurchaseColumnNamedInItsMessage() throws Exception {
		login();
		addProject(874004, "利润导入丁", "LR874004");
		String page = upload("/system/tools/importProfitAnalysisAction.do", "file", "profit.xls", "application/vnd.ms-excel",
				ImportUserInfoTest.sheet("集成类", new String[] { "利润分析", "", "", "" }, new String[][] {
						{ "项目号", "项目名称", "税率", "9.国内采购金额－a、hp" }, { "LR874004", "利润导入丁", "5%", "很多" } }));
		assertTrue(page, page.contains("<th>info</th><td>9.国内采购金额－a、hp必须为数字</td>"));
		assertEquals("0", queryOne("select count(*) from pj_contract where projectid=874004"));
	}

	/** A fee written with a thousands separator is a row error under its column's name; nothing is written. */
	public void testThousandsSeparatedFeeIsARowError() throws Exception {
		login();
		addProject(874005, "利润导入戊", "LR874005");
		String page = upload("/system/tools/importProfitAnalysisAction.do", "file", "profit.xls", "application/vnd.ms-excel",
				sheet("服务类", new String[][] { { "LR874005", "利润导入戊", "5%", "1,200" } }));
		assertTrue(page, page.contains("<th>info</th><td>14.财务费用必须为数字</td>"));
		assertEquals("0", queryOne("select count(*) from pj_contract where projectid=874005"));
	}

	private static byte[] sheet(String name, String[][] rows) throws Exception {
		String[][] all = new String[rows.length + 1][];
		all[0] = new String[] { "项目号", "项目名称", "税率", "14.财务费用" };
		System.arraycopy(rows, 0, all, 1, rows.length);
		return ImportUserInfoTest.sheet(name, new String[] { "利润分析", "", "", "" }, all);
	}
}
