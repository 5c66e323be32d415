package com.galnevia.web.action.report.stdreport;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.WebTestCase;

/**
 * Portfolio statistics (genReportService): projects per status as grid JSON, and the same data exported
 * to Excel under download/excelTemp.
 */
public class GenReportActionTest extends WebTestCase {

	private static final String Q = "&departmentid=&projectstatus=&projecttype=&stime=&etime=";

	public void testProjectStateReport() throws Exception {
		exec("insert into workprocess_stat(objectid, statid, statname, flag, delflag) values (1, 9901, '统计在建', 1, 0), (1, 9902, '统计完成', 1, 0)");
		addProject(9901, "统计一", "ST1");
		addProject(9902, "统计二", "ST2");
		addProject(9903, "统计三", "ST3");
		addProject(9904, "统计删", "ST4");
		exec("update pj_baseinfo set currentstatus = 9902, delflag = 1 where projectid = 9904"); // not counted
		exec("update pj_baseinfo set currentstatus = 9901 where projectid in (9901, 9902)");
		exec("update pj_baseinfo set currentstatus = 9902 where projectid = 9903");
		login();
		String r = get("/report/stdreport/genReportAction.do?themethod=defaultProjectStateReport&dumpExcel=0" + Q);
		assertTrue(r, r.startsWith("{'successProperty':true,'totalProperty':'2',root:["));
		assertTrue(r, r.contains("{stat:'统计在建',num:'2',") && r.contains("{stat:'统计完成',num:'1',"));

		r = get("/report/stdreport/genReportAction.do?themethod=defaultProjectStateReport&dumpExcel=1" + Q);
		assertTrue(r, r.matches("\\{'success':true,'fileName':'项目分布状态 \\d+\\.xls'\\}"));
		File xls = new File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		Sheet s = Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		assertEquals("2", s.getCell(1, s.findCell("统计在建").getRow()).getContents());

		// without a method the report writes nothing and says so
		r = get("/report/stdreport/genReportAction.do?dumpExcel=0" + Q);
		assertTrue(r, r.contains("<div id=\"errorMessage\">未知的错误信息!"));
	}

	/** Milestone deviation export: a band's remark reads as on the screen, '<' and not the grid's '&lt;'. */
	public void testMilestoneExportText() throws Exception {
		login();
		String r = get("/report/stdreport/milestoneDevAction.do?themethod=meilstoneDevReport&mstype=&dumpExcel=1" + Q);
		assertTrue(r, r.matches("\\{'success':true,'fileName':'里程碑进度偏差 \\d+\\.xls'\\}"));
		File xls = new File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		Sheet s = Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		assertEquals("备注", s.getCell(2, 0).getContents());
		assertEquals("里程碑偏差天数<-4*7天", s.getCell(2, 1).getContents());
	}
}
