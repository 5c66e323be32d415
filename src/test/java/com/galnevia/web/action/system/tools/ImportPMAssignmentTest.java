package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.WebTestCase;

/**
 * Data import tools: project manager terms read from the second sheet of an Excel file (headers in row 0 at
 * fixed columns: 项目号, 项目名称, 姓名, then the term's start and end dates in columns 5 and 6; data from row 2).
 * Each term is written to pj_pmassignment and spread over fiscal quarters in pj_pmassignmenttemp; the same term
 * a second time is refused.
 */
public class ImportPMAssignmentTest extends WebTestCase {

	public void testImportPMAssignments() throws Exception {
		login();
		addProject(871001, "任期导入甲", "PMA871001");
		addProject(871002, "任期导入乙", "PMA871002");
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(97101,'pma97101','PMA97101','任期经理甲','pma97101@example.com',0)");
		byte[] xls = sheet(new Object[][] { { "PMA871001", "任期导入甲", "任期经理甲", day(2026, 4, 1), day(2026, 9, 30) },
				{ "PMA871002", "任期导入乙", "任期经理甲", day(2027, 1, 1), day(2027, 3, 31) } });
		String page = upload("/system/tools/importPMAssignmentAction.do", "file", "pm.xls", "application/vnd.ms-excel", xls);
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2", queryOne("select count(*) from pj_pmassignment where pmname='97101'"));
		assertEquals("2026-09-30", queryOne("select to_char(enddate,'yyyy-mm-dd') from pj_pmassignment where projectid=871001"));
		// April to September: quarters 1 and 2 of fiscal year 2026; January to March 2027: quarter 4 of 2026
		assertEquals("2026-1,2026-2", queryOne("select group_concat(year||'-'||quarter order by quarter) from pj_pmassignmenttemp where projectid=871001"));
		assertEquals("2026-4", queryOne("select year||'-'||quarter from pj_pmassignmenttemp where projectid=871002 and pmemail='pma97101@example.com'"));

		page = upload("/system/tools/importPMAssignmentAction.do", "file", "pm.xls", "application/vnd.ms-excel", xls);
		assertTrue(page, page.contains("不能重复"));
		assertEquals("2", queryOne("select count(*) from pj_pmassignment where pmname='97101'"));
		// two overlapping terms of one project in one sheet: refused as the second one imported alone is
		page = upload("/system/tools/importPMAssignmentAction.do", "file", "pm.xls", "application/vnd.ms-excel",
				sheet(new Object[][] { { "PMA871002", "任期导入乙", "任期经理甲", day(2027, 4, 1), day(2027, 6, 30) },
						{ "PMA871002", "任期导入乙", "任期经理甲", day(2027, 6, 1), day(2027, 9, 30) } }));
		assertTrue(page, page.contains("不能重复"));
		assertEquals("2", queryOne("select count(*) from pj_pmassignment where pmname='97101'"));
	}

	/** A term imported with a manager's name goes to the live user of that name, not to a deleted user who had it. */
	public void testImportTakesTheLiveUserOfTheName() throws Exception {
		login();
		addProject(871003, "任期导入丙", "PMA871003");
		String live = liveNamesake("重名经理", "DUPPM");
		upload("/system/tools/importPMAssignmentAction.do", "file", "pm.xls", "application/vnd.ms-excel",
				sheet(new Object[][] { { "PMA871003", "任期导入丙", "重名经理", day(2026, 4, 1), day(2026, 9, 30) } }));
		assertEquals(live, queryOne("select pmname from pj_pmassignment where projectid=871003"));
	}

	private static java.util.Date day(int y, int m, int d) {
		return new GregorianCalendar(y, m - 1, d, 12, 0).getTime();
	}

	private static byte[] sheet(Object[][] rows) throws Exception {
		String[] head = { "项目号", "项目名称", "姓名", "", "", "项目经理任命起始日期", "项目经理任命终止日期" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		book.createSheet("说明", 0);
		WritableSheet sheet = book.createSheet("任期", 1);
		for (int c = 0; c < head.length; c++)
			sheet.addCell(new Label(c, 0, head[c]));
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < 3; c++)
				sheet.addCell(new Label(c, r + 2, rows[r][c].toString()));
			sheet.addCell(new DateTime(5, r + 2, (java.util.Date) rows[r][3]));
			sheet.addCell(new DateTime(6, r + 2, (java.util.Date) rows[r][4]));
		}
		book.write();
		book.close();
		return out.toByteArray();
	}
}
