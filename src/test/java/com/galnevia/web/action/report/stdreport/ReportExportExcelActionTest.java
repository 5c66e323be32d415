package com.galnevia.web.action.report.stdreport;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.WebTestCase;

/**
 * Excel export of self-defined reports (reportExportExcelAction): a table report (type 0), pie
 * (10) and column (11) data copied into the templates under report/dashboard/template/ and written
 * to download/selfDifineReport. Data keys are upper-cased by the export, so the report's fields
 * are named in upper case.
 */
public class ReportExportExcelActionTest extends WebTestCase {

	private static final String A = "/report/stdreport/reportExportExcelAction.do";

	public void testTableExport() throws Exception {
		exec("insert into rpt_reginfo(rptid, id, name, description, typeid, statusid, isgroup, groupid, iscustomrpt, datatypeid, styletypeid, dataobject) "
				+ "values (9881, 9881, '流程导出', '按流程', 1, 1, 0, 0, 1, 1, 1, '16')");
		exec("insert into rpt_output(rptid, type, contents) values (9881, 0, '{count:20}')");
		exec("insert into report_entity_field(entityid, fldname, fldtype, displayname, valsql, rptid) values (16, 'FLOWNAME', 1, '流程名称', 'flowname', 9881), "
				+ "(16, 'STARTDATE', 8, '开始日期', 'startdate', 9881), (16, 'ENTITYID', 2, '实体', 'entityid', 9881), (16, 'OBJECTID', 2, '对象', 'objectid', 9881), "
				+ "(16, 'FLOWID', 2, '流程', 'flowid', 9881), (16, 'WFID', 2, '实例', 'wfid', 9881)");
		exec("insert into rpt_usefield(rptid, entityid, fldname, displayname, type, sequence, width, sort) values (9881, 16, 'FLOWNAME', '名称', 0, 1, 120, 0), "
				+ "(9881, 16, 'STARTDATE', '日期', 0, 2, 80, 0), (9881, 16, 'ENTITYID', '实体', 0, 3, 0, 0), (9881, 16, 'OBJECTID', '对象', 0, 4, 0, 0), "
				+ "(9881, 16, 'FLOWID', '流程', 0, 5, 0, 0), (9881, 16, 'WFID', '实例', 0, 6, 0, 0)");
		exec("insert into cfg_wf_info(entityid, flowid, flowcode, flowname, delflag) values (9881, 9881, 'X1', '导出流程', 0)");
		exec("insert into obj_wf_info(wfid, entityid, flowid, itemid, initperson, startdate, status, delflag) values (9881, 9881, 9881, 7, 1, date'2026-04-01', 1, 0)");
		try {
			login();
			String r = post(A, "type", "0", "reportId", "9881", "projectId", "0", "templateName", "table");
			Sheet s = open(r, "流程导出").getSheet(0);
			assertEquals("流程导出", s.getName());
			assertEquals("名称", s.getCell(0, 0).getContents());
			assertEquals("日期", s.getCell(1, 0).getContents());
			int row = 1;
			while (row < s.getRows() && !s.getCell(0, row).getContents().trim().equals("导出流程")) row++;
			assertTrue("no exported row", row < s.getRows());
			assertEquals("2026-04-01 00:00:00", s.getCell(1, row).getContents());
			assertEquals("9,881.00", s.getCell(2, row).getContents());
		} finally {
			// the fields of entity 16 are shared by every report on it
			exec("delete from report_entity_field where rptid = 9881");
		}
	}

	public void testPieAndColumnExport() throws Exception {
		exec("insert into rpt_reginfo(rptid, id, name, description, typeid, statusid, isgroup, groupid, iscustomrpt, datatypeid, styletypeid, dataobject) "
				+ "values (9882, 9882, '图表导出', '', 1, 1, 0, 0, 1, 1, 1, '16')");
		login();
		String r = post(A, "type", "10", "reportId", "9882", "templateName", "pie", "group", "NAME", "value", "NUM",
				"dataStr", "[{\"name\":\"open\",\"num\":\"3\"},{\"name\":\"closed\",\"num\":\"5\"}]");
		Workbook w = open(r, "图表导出");
		assertEquals("图表导出", w.getSheet(0).getName());
		Sheet s = w.getSheet(1);
		assertEquals("分组", s.getCell(0, 0).getContents());
		assertEquals("切片大小", s.getCell(1, 0).getContents());
		assertEquals("open", s.getCell(0, 1).getContents());
		assertEquals("3", s.getCell(1, 1).getContents());
		assertEquals("closed", s.getCell(0, 2).getContents());
		assertEquals("5", s.getCell(1, 2).getContents());

		r = post(A, "type", "11", "reportId", "9882", "templateName", "column", "group", "MONTH",
				"titleStr", "{\"legends\":[\"plan\",\"actual\"],\"series\":[\"PLAN\",\"ACT\"]}",
				"dataStr", "[{\"month\":\"2026-01\",\"plan\":\"5\",\"act\":\"4\"}]");
		s = open(r, "图表导出").getSheet(1);
		assertEquals("plan", s.getCell(1, 0).getContents());
		assertEquals("actual", s.getCell(2, 0).getContents());
		assertEquals("2026-01", s.getCell(0, 1).getContents());
		assertEquals("5", s.getCell(1, 1).getContents());
		assertEquals("4", s.getCell(2, 1).getContents());

		// a column chart with no data yet still gives its header row
		r = post(A, "type", "11", "reportId", "9882", "templateName", "column", "group", "MONTH",
				"titleStr", "{\"legends\":[\"plan\"],\"series\":[\"PLAN\"]}", "dataStr", "[]");
		assertEquals("plan", open(r, "图表导出").getSheet(1).getCell(1, 0).getContents());

		// a template outside the template folder is refused, and no file is named
		File outside = new File("src/main/webapp/download/outside9882.xls");
		java.nio.file.Files.copy(new File("src/main/webapp/report/dashboard/template/pie.xls").toPath(), outside.toPath());
		try {
			r = post(A, "type", "10", "reportId", "9882", "templateName", "../../../download/outside9882", "group", "NAME", "value", "NUM",
					"dataStr", "[{\"name\":\"open\",\"num\":\"3\"}]");
			assertEquals("{success:true,fileName:''}", r);
		} finally {
			outside.delete();
		}
	}

	/** Checks the answered file name, reads the written file and deletes it. */
	private static Workbook open(String r, String name) throws Exception {
		assertTrue(r, r.matches("\\{success:true,fileName:'" + name + " \\d+\\.xls'\\}"));
		File xls = new File("src/main/webapp/download/selfDifineReport/" + r.substring(r.indexOf("fileName:'") + 10, r.length() - 2));
		Workbook w = Workbook.getWorkbook(xls);
		xls.delete();
		return w;
	}
}
