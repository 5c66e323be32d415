package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.WebTestCase;

/**
 * Data import tools: defect averages per project read from an Excel sheet (from the third row: project code,
 * principal, average, severity, sum, month) through tdInfoService. A row of an unknown project is skipped; a
 * text where a number belongs refuses the file.
 */
public class ImportAverageOrderTest extends WebTestCase {

	public void testImportAverages() throws Exception {
		login();
		String code = "AVG" + System.currentTimeMillis() % 100000;
		exec("insert into pj_baseinfo (projectid,projectname,projectcode,type,delflag) values (?,?,?,1,0)", 870001, "缺陷统计" + code, code);
		// a project code of digits, typed in Excel as a number
		exec("insert into pj_baseinfo (projectid,projectname,projectcode,type,delflag) values (?,?,?,1,0)", 870002, "数字编号" + code, "870002");
		String page = upload("/system/tools/importAverageOrderAction.do", "file", "avg.xls", "application/vnd.ms-excel",
				sheet(new Object[][] { { code, "张三", 2.5, 3.0, 12.0, "2026-11" }, { code, "李四", 1.5, 2.0, 6.0, "2026-11" }, { "NO_SUCH", "王五", 1.0, 1.0, 1.0, "2026-11" },
						{ 870002.0, "钱七", 1.0, 1.0, 2.0, "2026-11" } }));
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2", queryOne("select count(*) from pj_averageorder_inspur where projectid=870001"));
		assertEquals("12", queryOne("select sums from pj_averageorder_inspur where principalname='张三' and projectid=870001"));
		assertEquals("0", queryOne("select count(*) from pj_averageorder_inspur where principalname='王五'"));
		assertEquals("钱七", queryOne("select principalname from pj_averageorder_inspur where projectid=870002"));

		// a principal's name with an apostrophe is stored as typed
		page = upload("/system/tools/importAverageOrderAction.do", "file", "avg.xls", "application/vnd.ms-excel",
				sheet(new Object[][] { { code, "O'Brien", 1.0, 1.0, 3.0, "2026-11" } }));
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("3", queryOne("select sums from pj_averageorder_inspur where principalname=? and projectid=870001", "O'Brien"));

		page = upload("/system/tools/importAverageOrderAction.do", "file", "avg.xls", "application/vnd.ms-excel",
				sheet(new Object[][] { { code, "赵六", "很多", 1.0, 1.0, "2026-12" } }));
		assertTrue(page, page.contains("无效的数字类型"));
		assertEquals("0", queryOne("select count(*) from pj_averageorder_inspur where principalname='赵六'"));
	}

	private static byte[] sheet(Object[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("缺陷", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				sheet.addCell(rows[r][c] instanceof Double ? new Number(c + 2, r + 2, (Double) rows[r][c]) : new Label(c + 2, r + 2, rows[r][c].toString()));
		book.write();
		book.close();
		return out.toByteArray();
	}
}
