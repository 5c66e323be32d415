package com.galnevia.web.action.wbs.earnanalysis;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The earned-value analysis chart (earnAnalysisService "analysis") of a project of type 1, whose
 * tree levels (length(sequencekey)/4-1) come back from MariaDB as "0.0000".
 */
public class EarnAnalysisTest extends ProjectTestCase {

	/**
	 * Workload chart on the current plan (planOption 1): a 32-hour task planned 2026-12-01..04 gives December a PV of 32; an
	 * unplanned task added on a November week's timesheet (timesheetflag 1) adds no month before the plan's.
	 */
	public void testWorkloadChartReadsTheChosenPlan() throws Exception {
		long p = newProject("挣值分析项目");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,planworkload,timesheetflag,delflag)"
				+ " values(?,?,'t1','2026-12-01 08:00:00','2026-12-04 17:00:00',1920,0,0)", newId("taskid"), p);
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-11-02", "endDate", "2026-11-08", "projectID",
				String.valueOf(p), "taskName", "挣值外", "taskID", "", "workItemID", "").trim());
		// 6 approved hours on December 2nd are December's AC
		long ts = newId("timesheetid");
		exec("insert into wk_timesheet(timesheetid,userid,projectid,taskid,timestartdate,delflag) values(?,1,?,0,'2026-11-30',0)", ts, p);
		exec("insert into wk_timesheetdetail(timesheetdetailid,timesheetid,timesheetdate,manhour,manovertime,submitstate,approvalstate,delflag)"
				+ " values(?,?,'2026-12-02',6,0,1,1,0)", ts, ts);
		String page = get("/wbs/earnanalysis/getSecondAnalysisTreeAction.do?projectID=" + p + "&startData=2026-12&planOption=1&costoption=2&eac=1");
		exec("delete from tk_assignment where projectid=?", p);
		exec("delete from wk_timesheetdetail where timesheetid=?", ts);
		exec("delete from wk_timesheet where timesheetid=?", ts);
		assertTrue(page, page.contains("Line Name=\"PV\"&gt;&lt;Series Value=\"32.0\"") && !page.contains("2026-11"));
		assertTrue(page, page.contains("Line Name=\"AC\"&gt;&lt;Series Value=\"6.0\""));
	}

	/** A task taken out of the desktop plan (setTaskInfo) after hours were logged on it (kept with delflag 1) adds no month either. */
	public void testWorkloadChartLeavesOutRemovedTask() throws Exception {
		long p = newProject("挣值移除");
		String a = "/task/vPWBSFuncAction.do?action=setTaskInfo&projectID=" + p, s = "2026-08-24T08:00:00", f = "2026-08-28T17:00:00", l = "<PredecessorLinks/>";
		String head = planHead(f) + planTask(0, "P", s, f, l) + planTask(1, "K", s, f, l), end = "</Tasks><Resources/><Assignments/></Project>";
		post(a, "xml", head + planTask(2, "D", "2026-07-13T08:00:00", "2026-07-14T17:00:00", l) + end);
		String row = p + "_" + queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=2", p) + "_-1";
		post("/mywork/saveTimeSheetAction.do", "startDate", "2026-07-13", "endDate", "2026-07-19", "ptt", row, "rw_wcd_" + row, "20", "rw_gx_" + row + "_0", "4");
		post(a, "xml", head + end);
		assertEquals("1", queryOne("select delflag from tk_baseinfo where projectid=? and mspwbsid=2", p));
		String page = get("/wbs/earnanalysis/getSecondAnalysisTreeAction.do?projectID=" + p + "&startData=2026-08&planOption=1&costoption=2&eac=1");
		assertTrue(page, page.contains("Column Name=\"2026-08\"") && !page.contains("2026-07"));
	}

	/** The element table (getFirstAnalysisTreeAction): the CV% and SV% cells name the columns cvP and svP that the table declares, and each row is named by its project. */
	public void testElementTableFillsPercentColumns() throws Exception {
		long p = newProject("挣值列");
		String page = get("/wbs/earnanalysis/getFirstAnalysisTreeAction.do?projectID=" + p + "&startData=2026-12&planOption=1&costoption=2&eac=1");
		assertTrue(page, page.contains("col id=\"cvP\"") && page.contains("colid=\"cvP\"") && page.contains("colid=\"svP\""));
		assertTrue(page, page.contains("nodeid=\"" + p + "-"));
	}
}
