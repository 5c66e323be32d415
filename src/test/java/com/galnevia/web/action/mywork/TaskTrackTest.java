package com.galnevia.web.action.mywork;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Task tracking: the summary of a task (status flags, planned hours) and its progress page.
 */
public class TaskTrackTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	public void testSummaryAndProgress() throws Exception {
		String task = String.valueOf(next("tk_baseinfo", "taskid"));
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,planstartdate,planenddate,"
				+ "planworkload,forecastworkload,taskstatus,workstat,completepercent,creator,createdate,delflag) "
				+ "values(?,?,0,1,'1','0001','编写需求',0,0,'2026-12-01','2026-12-05',960,480,1,0,40,1,sysdate,0)", task, projectid);

		String page = post("/mywork/taskTrackAction.do", "themethod", "getTaskSummaryInfo", "workItemID", task, "objectID", "31");
		assertTrue(page, page.contains("编写需求") && page.contains("title=\"进行中\"") && page.contains("<th>planworkload</th><td>16</td>"));
		page = post("/mywork/taskTrackAction.do", "themethod", "getTaskTrackInfo", "workItemID", task, "objectID", "31");
		assertTrue(page, page.contains("id=\"taskWorkStat\"") && page.contains("<th>completepercent</th><td>40</td>"));
	}

	public void testUnknownTask() throws Exception {
		String page = post("/mywork/taskTrackAction.do", "themethod", "getTaskTrackInfo", "workItemID", "0", "objectID", "31");
		assertTrue(page, page.contains("没有此任务或任务已被删除"));
	}
}
