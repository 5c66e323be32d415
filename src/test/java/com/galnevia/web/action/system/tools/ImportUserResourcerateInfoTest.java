package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.WebTestCase;

/**
 * Data import tools: hourly rates of users over fiscal periods (FYyy-nn) read from an Excel sheet. A row is
 * refused with its reason when a field has the wrong form, the user is unknown or the periods overlap a
 * rate the user already has.
 */
public class ImportUserResourcerateInfoTest extends WebTestCase {

	public void testImportRates() throws Exception {
		login();
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(96821,'rate96821','RT96821','费率导入','rt96821@example.com',0)");
		String page = upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel", sheet(new String[][] {
				{ "费率导入", "RT96821", "FY26-03", "FY26-05", "120.5" },
				{ "无此人", "RT96829", "FY26-03", "", "80" },
				{ "费率导入", "RT96821", "2026-07", "", "80" } }));
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2026,3,2026,5,120.5", queryOne("select concat_ws(',',startyear,startnumber,endyear,endnumber,hourrate) from res_rate where userid=96821"));
		// the refused rows come back in errorList with their cells and the reason
		assertTrue(page, page.contains("<th>员工编号*</th><td>RT96829</td>"));
		assertTrue(page, page.contains("<th>msg</th><td>[用户不存在RT96829]</td>"));
		// with their sheet rows (3 and 4), counting the header row, as the user import numbers its rows
		assertTrue(page, page.contains("<th>row</th><td>3</td>") && page.contains("<th>row</th><td>4</td>"));
		assertTrue(page, page.contains("<th>开始财务周期*</th><td>2026-07</td>"));

		page = upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel",
				sheet(new String[][] { { "费率导入", "RT96821", "FY26-04", "FY26-06", "99" } }));
		assertTrue(page, page.contains("<th>开始财务周期*</th><td>FY26-04</td>"));
		assertEquals("1", queryOne("select count(*) from res_rate where userid=96821"));
	}

	public void testOpenRateStartingInThePeriodAnotherEndsIsRefused() throws Exception {
		login();
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(96822,'rate96822','RT96822','费率相接','rt96822@example.com',0)");
		try {
			upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel",
					sheet(new String[][] { { "费率相接", "RT96822", "FY26-03", "FY26-05", "100" } }));
			// periods count whole: a rate from period 5 on shares period 5 with the one ending there
			String page = upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel",
					sheet(new String[][] { { "费率相接", "RT96822", "FY26-05", "", "110" } }));
			assertTrue(page, page.contains("<th>开始财务周期*</th><td>FY26-05</td>"));
			assertEquals("1", queryOne("select count(*) from res_rate where userid=96822"));
		} finally {
			exec("delete from res_rate where userid=96822");
			exec("delete from org_userinfo where userid=96822");
		}
	}

	public void testClosedRateBesideAnOpenRate() throws Exception {
		login();
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(96823,'rate96823','RT96823','费率开放','rt96823@example.com',0)");
		try {
			upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel",
					sheet(new String[][] { { "费率开放", "RT96823", "FY26-06", "", "100" } }));
			String page = upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel",
					sheet(new String[][] { { "费率开放", "RT96823", "FY26-01", "FY26-02", "90" }, { "费率开放", "RT96823", "FY26-02", "FY26-03", "93" },
							{ "费率开放", "RT96823", "FY26-07", "FY26-08", "95" } }));
			// the one ending before the open rate starts is taken, the one inside it refused, and so is one overlapping a row above it
			// in the same sheet
			assertEquals("2026,1,90;2026,6,100", queryOne("select group_concat(concat_ws(',',startyear,startnumber,hourrate+0) order by startnumber separator ';') from res_rate where userid=96823"));
			assertTrue(page, page.contains("<th>开始财务周期*</th><td>FY26-07</td>"));
		} finally {
			exec("delete from res_rate where userid=96823");
			exec("delete from org_userinfo where userid=96823");
		}
	}

	public void testPeriodTenIsTaken() throws Exception {
		login();
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(96824,'rate96824','RT96824','费率十月','rt96824@example.com',0)");
		try {
			String page = upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel",
					sheet(new String[][] { { "费率十月", "RT96824", "FY26-10", "FY26-11", "77" } }));
			assertFalse(page, page.contains("<th>msg</th>"));
			assertEquals("2026,10,2026,11", queryOne("select concat_ws(',',startyear,startnumber,endyear,endnumber) from res_rate where userid=96824"));
		} finally {
			exec("delete from res_rate where userid=96824");
			exec("delete from org_userinfo where userid=96824");
		}
	}

	/** A sheet whose optional end period is its last column, left off a row: the rate is taken as open. */
	public void testEndPeriodLeftOffTheRowsEnd() throws Exception {
		login();
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(96825,'rate96825','RT96825','费率末列','rt96825@example.com',0)");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			WritableWorkbook book = Workbook.createWorkbook(out);
			WritableSheet sheet = book.createSheet("费率", 0);
			String[] head = { "姓名", "员工编号*", "开始财务周期*", "每小时费率*", "结束财务周期" };
			for (int c = 0; c < head.length; c++) sheet.addCell(new Label(c, 0, head[c]));
			String[] row = { "费率末列", "RT96825", "FY26-04", "88" };
			for (int c = 0; c < row.length; c++) sheet.addCell(new Label(c, 1, row[c]));
			book.write();
			book.close();
			String page = upload("/system/tools/importUserResourcerateInfoAction.do", "file", "rates.xls", "application/vnd.ms-excel", out.toByteArray());
			assertTrue(page, page.contains("<title>success</title>") && !page.contains("<th>msg</th>"));
			assertEquals("2026,4,88", queryOne("select concat_ws(',',startyear,startnumber,hourrate+0) from res_rate where userid=96825"));
		} finally {
			exec("delete from res_rate where userid=96825");
			exec("delete from org_userinfo where userid=96825");
		}
	}

	private static byte[] sheet(String[][] rows) throws Exception {
		return ImportUserInfoTest.sheet("费率", new String[] { "姓名", "员工编号*", "开始财务周期*", "结束财务周期", "每小时费率*" }, rows);
	}
}
