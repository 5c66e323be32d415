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

	/**
	 * A department's projects by type, by schedule light (indicator1) and by work light (indicator5), each with its
	 * share; deleted projects are not counted. A project's weekly log lists each member's remark of each week.
	 */
	public void testDepartmentDistributionsAndProjectWorklog() throws Exception {
		exec("insert into dpt_department(departmentid, departmentname, sequencekey, superiordepartmentid, delflag) values (959311, '分布部', '10009593', 1, 0)");
		for (int id = 959311; id <= 959313; id++) {
			addProject(id, "分布" + id, "FB" + id);
			exec("update pj_baseinfo set departmentid = 959311, projectstatusid = 1, delflag = ? where projectid = ?", id == 959313 ? 1 : 0, id);
		}
		exec("insert into indicator_rpt(objecttype, objectid, indicator1, indicator5) values (1, 959311, 2, 0), (1, 959312, 2, 1), (1, 959313, 0, 1)");
		login();
		String d = "&dumpExcel=0&departmentid=959311&containsub=0&projectstatus=&projecttype=&stime=&etime=";
		String r = get("/report/stdreport/pJDistributionAction.do?themethod=depPjTypeDistributionReport" + d);
		assertTrue(r, r.contains("{type:'一般项目',num:'2',scale:'100%'}"));
		r = get("/report/stdreport/pjSchdAction.do?themethod=depPjSchdReport" + d);
		assertTrue(r, r.contains("[{schd:'红灯',num:'2',scale:'100%'},{schd:'黄灯',num:'0',scale:'0%'},{schd:'绿灯',num:'0',scale:'0%'}]"));
		r = get("/report/stdreport/deptProjWorkReportAction.do?themethod=deptProjWorkReport" + d);
		assertTrue(r, r.contains("[{work:'红灯',num:'0',scale:'0%'},{work:'黄灯',num:'1',scale:'50%'},{work:'绿灯',num:'1',scale:'50%'}]"));

		exec("insert into pj_assignment(assignmentid, projectid, userid, approvalstatus) values (959311, 959311, 1, 1)");
		exec("insert into comm_notebook(userid, projectid, startdate, enddate, remark) values (1, 959311, '2016-03-07', '2016-03-13', '第一周日志'), "
				+ "(1, 959311, '2016-03-14', '2016-03-20', '第二周日志')");
		try {
			r = get("/report/stdreport/pjWorklogAction.do?themethod=pjWorklogReport&dumpExcel=0&projectId=959311&resName=&sdate=2016-03-07&edate=2016-03-20&sweek=1&eweek=2");
			assertTrue(r, r.contains("{\"resname\":\"系统管理员\",\"rescode\":\"admin\",\"TIMESHEET0\":\"第一周日志\",\"TIMESHEET1\":\"第二周日志\""));
		} finally {
			exec("delete from pj_assignment where assignmentid = 959311");
			exec("delete from comm_notebook where projectid = 959311");
			exec("delete from pj_baseinfo where projectid in (959311, 959312, 959313)");
		}
	}
}
