package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.WebTestCase;

/**
 * Data import tools: contracts read from an Excel sheet whose header row names the columns (合同编号, 合同名称,
 * 收/付类型, 类别, 总金额, 币种 from CFG_MONEY_TYPE, 签署日期) through contractBaseInfoService into fin_cbs_baseinfo.
 * Rows are checked first; any row problem (here an unknown contract class) lists the rows back and nothing of the
 * file is imported.
 */
public class ImportContractTest extends WebTestCase {

	public void testImportContracts() throws Exception {
		login();
		String page = upload("/system/tools/importContractAction.do", "file", "contracts.xls", "application/vnd.ms-excel",
				sheet(new String[][] { { "HT872001", "导入合同甲", "收入类", "一般合同", "100,000", "人民币", "2026-05-01" }, { "HT872002", "导入合同乙", "支出类", "一般合同", "2500", "美元", "2026-06-01" } }));
		assertTrue(page, page.contains("<title>success</title>") && !page.contains("errorList"));
		assertEquals("0", queryOne("select contracttypeid from fin_cbs_baseinfo where contractcode='HT872001' and delflag=0"));
		assertEquals("1", queryOne("select contracttypeid from fin_cbs_baseinfo where contractcode='HT872002' and delflag=0"));
		assertEquals("100000", queryOne("select round(origialcapital) from fin_cbs_baseinfo where contractcode='HT872001'"));
		assertEquals("2", queryOne("select totalcurrent from fin_cbs_baseinfo where contractcode='HT872002'"));
		assertEquals("1", queryOne("select count(*) from fin_cbs_baseinfo where contractcode='HT872001' and subscribedate=date'2026-05-01'"));
		// A sheet without the rate and party columns is read as if their cells were empty: rate 1, no party named.
		page = get("/finance/getContractInfoAction.do?flag=x&contractID=" + queryOne("select contractid from fin_cbs_baseinfo where contractcode='HT872001'"));
		assertTrue(page, page.contains("<th>sumFee</th><td>100000.0</td>") && page.contains("<th>partA</th><td></td>"));

		page = upload("/system/tools/importContractAction.do", "file", "contracts.xls", "application/vnd.ms-excel",
				sheet(new String[][] { { "HT872003", "导入合同丙", "收入类", "一般合同", "10", "人民币", "2026-05-01" }, { "HT872004", "导入合同丁", "收入类", "无此类别", "10", "人民币", "2026-05-01" } }));
		assertTrue(page, page.contains("errorList"));
		assertEquals("0", queryOne("select count(*) from fin_cbs_baseinfo where contractcode in ('HT872003','HT872004')"));
	}

	/**
	 * The amount in yuan is the original amount times the sheet's settlement rate, as exact as the amount typed on the contract form;
	 * a date characteristic of contracts (saved on the characteristics screen) keeps its date.
	 */
	public void testAmountAtARateKeepsItsDigits() throws Exception {
		login();
		post("/system/characAction.do", "charaID", "0", "name", "交付日", "dataType", "D", "characGroupID", "1", "modulenName", "CONTRACT");
		String page = upload("/system/tools/importContractAction.do", "file", "contracts.xls", "application/vnd.ms-excel",
				sheet(new String[] { "合同编号", "合同名称", "收/付类型", "类别", "总金额", "币种", "签署日期", "结算汇率", "交付日(特性)" },
						new String[][] { { "HT872005", "导入美元合同", "收入类", "一般合同", "1,000,000", "美元", "2026-05-01", "6.83", "2026-12-15" } }));
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("1", queryOne("select count(*) from fin_cbs_baseinfo where contractcode='HT872005' and sumfee=6830000"));
		assertEquals("1", queryOne("select count(*) from fin_contractcharac c join fin_cbs_baseinfo b on b.contractid=c.contractid"
				+ " where b.contractcode='HT872005' and c.datetimevalue=date'2026-12-15'"));
	}

	/** A role column (名称(角色)) names its contract role as written: beside a role aud<n>, AUD<n> is the user's own role. */
	public void testRoleColumnTakesTheRoleAsWritten() throws Exception {
		login();
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,delflag) values(96851,'aud96851',7,0,0),(96852,'AUD96851',7,0,0)");
		exec("insert into org_userinfo(userid,loginname,employeecode,username,delflag) values(96853,'ct96853','C96853','合同角色',0)");
		exec("insert into org_userroleinfo(userid,roleid,departmentid) values(96853,96852,1)");
		try {
			String page = upload("/system/tools/importContractAction.do", "file", "contracts.xls", "application/vnd.ms-excel",
					sheet(new String[] { "合同编号", "合同名称", "收/付类型", "类别", "总金额", "币种", "签署日期", "AUD96851(角色)" },
							new String[][] { { "HT872006", "导入角色合同", "收入类", "一般合同", "10", "人民币", "2026-05-01", "C96853" } }));
			assertTrue(page, page.contains("<title>success</title>") && !page.contains("errorList"));
			assertEquals("96852", queryOne("select group_concat(a.roleid) from fin_contractaccess a join fin_cbs_baseinfo b on b.contractid=a.contractid"
					+ " where b.contractcode='HT872006' and a.userid=96853"));
		} finally {
			exec("delete from fin_contractaccess where userid=96853");
			exec("delete from fin_cbs_baseinfo where contractcode='HT872006'");
			exec("delete from org_userroleinfo where userid=96853");
			exec("delete from org_userinfo where userid=96853");
			exec("delete from org_role where roleid in (96851,96852)");
		}
	}

	/** A department column (隶属部门) names its department by code as written: beside a department dc<n>, DC<n> is another one. */
	public void testDepartmentColumnTakesTheCodeAsWritten() throws Exception {
		login();
		exec("insert into dpt_department(departmentid,departmentname,departmentcode,sequencekey,superiordepartmentid,delflag)"
				+ " values(96861,'小写部门','dc96861','10096861',1,0),(96862,'大写部门','DC96861','10096862',1,0)");
		try {
			String page = upload("/system/tools/importContractAction.do", "file", "contracts.xls", "application/vnd.ms-excel",
					sheet(new String[] { "合同编号", "合同名称", "收/付类型", "类别", "总金额", "币种", "签署日期", "隶属部门" },
							new String[][] { { "HT872007", "导入部门合同", "收入类", "一般合同", "10", "人民币", "2026-05-01", "DC96861" } }));
			assertTrue(page, page.contains("<title>success</title>") && !page.contains("errorList"));
			assertEquals("96862", queryOne("select departmentid from fin_cbs_baseinfo where contractcode='HT872007'"));
		} finally {
			exec("delete from fin_cbs_baseinfo where contractcode='HT872007'");
			exec("delete from dpt_department where departmentid in (96861,96862)");
		}
	}

	/** The rows leave the last column (备注) empty. */
	private static byte[] sheet(String[][] rows) throws Exception {
		return sheet(new String[] { "合同编号", "合同名称", "收/付类型", "类别", "总金额", "币种", "签署日期", "备注" }, rows);
	}

	/**
	 * Text cells, but a date as Excel keeps a typed 2026-05-01: a date cell in its short date format. A row shorter than the
	 * header has no cells at its end, as Excel keeps cells left empty.
	 */
	private static byte[] sheet(String[] head, String[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet s = book.createSheet("合同", 0);
		for (int c = 0; c < head.length; c++) s.addCell(new Label(c, 0, head[c]));
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				s.addCell(rows[r][c].matches("\\d{4}-\\d\\d-\\d\\d") ? new DateTime(c, r + 1, new SimpleDateFormat("yyyy-MM-dd").parse(rows[r][c]),
						new WritableCellFormat(DateFormats.FORMAT1)) : new Label(c, r + 1, rows[r][c]));
		book.write();
		book.close();
		return out.toByteArray();
	}
}
