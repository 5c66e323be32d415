package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.WebTestCase;

/**
 * Data import tools: the testers' and the developers' defect counts read from an Excel sheet (from the fourth row,
 * second column on) through tdInfoService. A developer row of an unknown project is skipped.
 */
public class ImportDefectOrderTest extends WebTestCase {

	public void testTesterOrdersImported() throws Exception {
		login();
		String n = "测" + System.currentTimeMillis() % 100000;
		try {
			String page = upload("/system/tools/importTesterOrderAction.do", "file", "tester.xls", "application/vnd.ms-excel",
					sheet(new Object[][] { { n, 3.0, 2.0, 1.5, 1.0, 7.0, "2026-11", "r" } }));
			assertTrue(page, page.contains("<title>success</title>"));
			assertEquals("3 2 1.5 1 7 2026-11", queryOne("select concat_ws(' ',`key`,severity,average,feeblish,sums,yearmonth)"
					+ " from pj_testerbugorder_inspur where testername=?", n));
		} finally {
			exec("delete from pj_testerbugorder_inspur where testername=?", n);
		}
	}

	public void testDeveloperOrdersImported() throws Exception {
		login();
		String n = "开" + System.currentTimeMillis() % 100000;
		exec("insert into pj_baseinfo (projectid,projectname,projectcode,type,delflag) values (870011,?,'DEV870011',1,0)", n);
		try {
			String page = upload("/system/tools/importDeveloperOrderAction.do", "file", "developer.xls", "application/vnd.ms-excel",
					sheet(new Object[][] { { "DEV870011", n, 4.0, 2.0, 1.0, 1.0, 8.0, "2026-11", "r" },
							{ "NO_SUCH", n + "乙", 1.0, 1.0, 1.0, 1.0, 1.0, "2026-11", "r" } }));
			assertTrue(page, page.contains("<title>success</title>"));
			assertEquals("870011 4 8", queryOne("select concat_ws(' ',projectid,`key`,sums) from pj_developerbugorder_inspur where developername=?", n));
			assertEquals("0", queryOne("select count(*) from pj_developerbugorder_inspur where developername=?", n + "乙"));
		} finally {
			exec("delete from pj_developerbugorder_inspur where developername like ?", n + "%");
			exec("delete from pj_baseinfo where projectid=870011");
		}
	}

	/** A sheet whose records start in the fourth row and second column. */
	private static byte[] sheet(Object[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("缺陷", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				sheet.addCell(rows[r][c] instanceof Double ? new Number(c + 1, r + 3, (Double) rows[r][c]) : new Label(c + 1, r + 3, rows[r][c].toString()));
		book.write();
		book.close();
		return out.toByteArray();
	}
}
