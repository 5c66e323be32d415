package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Data import tools: a project's finance budget read from an Excel sheet (from the third row: project code,
 * finance code, fiscal year, fiscal number, budget) through tdInfoService.
 */
public class ImportFinanceTest extends ProjectTestCase {

	/** The rows of one project take one block of budget ids, one id each. */
	public void testRowsOfAProjectTakeOneIdBlock() throws Exception {
		login();
		String code = "FIN" + System.currentTimeMillis() % 100000;
		exec("insert into pj_baseinfo (projectid,projectname,projectcode,type,delflag) values (870101,?,?,1,0)", "经费导入" + code, code);
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,delflag,labor) values('0',870101,0,'大额费用','8701',0,0)");
		exec("insert into pj_financerefence(financerefid,projectid,financetypeid,paraid) values(870101,870101,870101,'0')");
		long before = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname='benefitid'"));
		String page = upload("/system/tools/importFinanceAction.do", "file", "fin.xls", "application/vnd.ms-excel",
				sheet(code, "ABCD0000900001", new double[][] { { 1, 100 }, { 2, 200 }, { 3, 300 } }));
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals((before + 1) + "," + (before + 2) + "," + (before + 3),
				queryOne("select group_concat(benefitid order by fiscalnumber) from pj_financebudget where projectid=870101"));
		assertEquals(String.valueOf(before + 3), queryOne("select uidvalue from uidgenerator where uidname='benefitid'"));
	}

	/** A row of finance code ...0000200005 is booked on the project's account 加班餐费(财务导入), as the cost table shows. */
	public void testOvertimeMealRowIsBookedOnItsAccount() throws Exception {
		long p = newProject("餐费导入");
		projectAccount(p, "加班餐费(财务导入)", "660299");
		upload("/system/tools/importFinanceAction.do", "file", "fin.xls", "application/vnd.ms-excel", sheet("T" + p, "ABCD0000200005", new double[][] { { 3, 250 } }));
		String page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("shiji\"&gt;250.0"));
	}

	/** Two rows of one account and month add up on one budget row, imported twice. */
	public void testRowsOfOneAccountAndMonthAddUp() throws Exception {
		long p = newProject("差旅导入");
		projectAccount(p, "差旅(财务导入)", "660201");
		for (int i = 0; i < 2; i++)
			upload("/system/tools/importFinanceAction.do", "file", "fin.xls", "application/vnd.ms-excel", sheet("T" + p, "ABCD0000100002", new double[][] { { 3, 100 }, { 3, 50 } }));
		assertEquals("1", queryOne("select count(*) from pj_financebudget where projectid=?", p));
		String page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("shiji\"&gt;150.0"));
	}

	/** A row without a finance code amid a project's rows leaves the rows above it as imported. */
	public void testRowWithoutFinanceCodeKeepsTheRowsAboveIt() throws Exception {
		long p = newProject("缺码导入");
		projectAccount(p, "市内交通费(财务导入)", "660203");
		String page = upload("/system/tools/importFinanceAction.do", "file", "fin.xls", "application/vnd.ms-excel",
				sheet("T" + p, "ABCD0000100005", new double[][] { { 1, 100 }, { 2, 200 }, { 4, 400, 0 }, { 3, 300 } }));
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("100,200,300", queryOne("select group_concat(actualbudget order by fiscalnumber) from pj_financebudget where projectid=?", p));
	}

	/** A row of three figures is written without its finance code. */
	private static byte[] sheet(String code, String finance, double[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("经费", 0);
		for (int r = 0; r < rows.length; r++) {
			sheet.addCell(new Label(0, r + 2, code));
			sheet.addCell(new Label(1, r + 2, rows[r].length > 2 ? "" : finance));
			sheet.addCell(new Number(2, r + 2, 2026));
			sheet.addCell(new Number(3, r + 2, rows[r][0]));
			sheet.addCell(new Number(4, r + 2, rows[r][1]));
		}
		book.write();
		book.close();
		return out.toByteArray();
	}

	/** A cost subject made on the subject screen and taken into the project's accounts. */
	private void projectAccount(long p, String name, String code) throws Exception {
		post("/system/costsubject/addAction.do", "financeTypeId", "undefined", "name", name, "accountCode", code, "radiobutton", "0");
		String t = queryOne("select max(financetypeid) from cfg_financeaccountpara where name=?", name);
		postBody("/wbs/updateFinanceAccountAction.do?projectID=" + p + "&typeID=0&wbsType=true", "text/xml", "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData><RowData><NodeData nodeid=\""
				+ t + "\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData></TableData></TreeTable>");
	}
}
