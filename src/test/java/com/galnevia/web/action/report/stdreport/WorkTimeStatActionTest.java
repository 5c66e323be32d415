package com.galnevia.web.action.report.stdreport;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.WebTestCase;

/**
 * Timesheet statistics (workTimeStatService): hours per project and user from wk_timesheet and its
 * details, within the dates asked for.
 */
public class WorkTimeStatActionTest extends WebTestCase {

	private static final String Q = "&dumpExcel=0&projectname=&projectcode=WT1&departmentid=&containsub=&timesheetexamine=";

	public void testProjectHours() throws Exception {
		addProject(9831, "工时项目", "WT1");
		exec("insert into wk_timesheet(timesheetid, userid, projectid, taskid, submitstate, approvalstate, delflag) values (9831, 1, 9831, 0, 1, 1, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, timesheetdate, manhour, manovertime, submitstate, approvalstate, delflag) values "
				+ "(9831, 9831, date'2026-03-02', 4, 1, 1, 1, 0), (9832, 9831, date'2026-03-03', 3, 0, 1, 1, 0), (9833, 9831, date'2026-05-04', 8, 0, 1, 1, 0)");
		login();
		String r = get("/report/stdreport/workTimeStatAction.do?method=project&starttime=2026-03-01&endtime=2026-03-31" + Q);
		assertTrue(r, r.startsWith("{'successProperty':true,"));
		assertTrue(r, r.contains("{pjname:'工时项目',pjcode:'WT1',pjdept:'总部',resname:'',rescode:'',deptname:'',stat:'小计',valwork:'7',overwork:'1',totalwork:'8'},"
				+ "{pjname:'',pjcode:'',pjdept:'',resname:'系统管理员',rescode:'admin',deptname:'总部',stat:'已审批',valwork:'7',overwork:'1',totalwork:'8'}"));

		// without a method the statistics end at the error page
		r = get("/report/stdreport/workTimeStatAction.do?starttime=2026-03-01&endtime=2026-03-31" + Q);
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}

	/** A public activity's hours: the total column holds normal plus overtime hours (it held the normal hours);
	 *  the export shows the activity's name as the grid does, '<&>' and not the grid's entities. */
	public void testCommonActivityTotal() throws Exception {
		login();
		exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname = 'projectid'");
		String pj = queryOne("select uidvalue from uidgenerator where uidname = 'projectid'");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,2)", pj, "公共" + pj);
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-11-02", "endDate", "2026-11-08",
				"projectID", pj, "taskName", "值班" + pj + "<&>", "taskID", "", "workItemID", "").trim());
		String task = queryOne("select taskid from tk_baseinfo where projectid=?", pj);
		assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2026-11-02", "endDate", "2026-11-08",
				"type", "1", "para", "0{split}0,0{split}0,0{split}0,5{split}2,0{split}0,0{split}0,0{split}0," + pj + ",," + task).trim());
		String r = post("/report/stdreport/workTimeStatAction.do", "method", "common", "starttime", "2026-11-01", "endtime", "2026-11-30",
				"dumpExcel", "0", "commonname", "值班" + pj, "timesheetexamine", "");
		assertTrue(r, r.contains("{pjname:'值班" + pj + "&lt;&amp;&gt;',resname:'',rescode:'',deptname:'',stat:'小计',totalwork:'7'}"));
		r = post("/report/stdreport/workTimeStatAction.do", "method", "common", "starttime", "2026-11-01", "endtime", "2026-11-30",
				"dumpExcel", "1", "commonname", "值班" + pj, "timesheetexamine", "");
		File xls = new File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
		Sheet s = Workbook.getWorkbook(xls).getSheet(0);
		xls.delete();
		assertEquals("值班" + pj + "<&>", s.getCell(0, 1).getContents());
	}

	/** Hours not submitted and hours approved, asked for together: submitted hours awaiting approval stay out. */
	public void testNotSubmittedAndApprovedTogether() throws Exception {
		weekRows(9834, "状态项目", "WT2S", null, "2027-05-10", "2027-05-16", "存;;;交;;;批");
		for (int i = 0; i < 3; i++) {
			String task = queryOne("select taskid from tk_baseinfo where projectid=9834 and taskname=?", "存交批".substring(i, i + 1));
			post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-05-10", "endDate", "2027-05-16", "type", i == 0 ? "0" : "1",
					"para", (1 << i) + "{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,9834,," + task);
		}
		post("/timesheet/approveTimeSheetAction.do", "startDate", "2027-05-10", "endDate", "2027-05-16", "role", "1", "type", "0",
				"para", queryOne("select max(timesheetid) from wk_timesheet where projectid=9834"));
		String r = get("/report/stdreport/workTimeStatAction.do?method=project&starttime=2027-05-01&endtime=2027-05-31"
				+ "&dumpExcel=0&projectname=&projectcode=WT2S&departmentid=&containsub=&timesheetexamine=1,6");
		assertTrue(r, r.contains("stat:'小计',valwork:'5'") && r.contains("已保存") && !r.contains("已提交"));
	}

	/** A row of 7.7 + 0.2 hours and 0.3 overtime totals 8.2, as its subtotal does (it read 8.200000000000001): by project, by user and for one project's users. */
	public void testRowTotalToTheTenth() throws Exception {
		weekRows(9835, "合计项目", "WT3T", 1, "2027-06-07", "2027-06-13", "合计");
		post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-06-07", "endDate", "2027-06-13", "type", "1", "para",
				"7.7{split}0.3,0.2{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,9835,," + queryOne("select taskid from tk_baseinfo where projectid=9835"));
		String q = "/report/stdreport/workTimeStatAction.do?starttime=2027-06-01&endtime=2027-06-30&dumpExcel=0&departmentid=&containsub=&timesheetexamine=&resourcename=&resourcecode=&";
		for (String m : new String[] {"method=project&projectname=&projectcode=WT3T", "method=resource", "method=projectWorkTimeStatResource&projectid=9835"}) {
			String r = get(q + m);
			assertTrue(r, r.contains("stat:'已提交',valwork:'7.9',overwork:'0.3',totalwork:'8.2'}"));
		}
	}

	/** Project pj with the administrator assigned (approval status as given), logged in, and the week's rows of the tasks named (;;; between them). */
	private void weekRows(int pj, String name, String code, Integer approval, String start, String end, String tasks) throws Exception {
		addProject(pj, name, code);
		exec("insert into pj_assignment(projectid, userid, approvalstatus) values (?, 1, ?)", pj, approval);
		login();
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", start, "endDate", end,
				"projectID", String.valueOf(pj), "taskName", tasks, "taskID", "", "workItemID", "").trim());
	}
}
