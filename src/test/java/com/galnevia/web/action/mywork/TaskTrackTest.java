package com.galnevia.web.action.mywork;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Task tracking: the summary of a task (status flags, planned hours) and its progress page.
 */
public class TaskTrackTest extends RecordTestSupport {

	public void testSummaryAndProgress() throws Exception {
		// the next id of the code's own task ids (some tests leave tasks with ids beyond an int)
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,planstartdate,planenddate,"
				+ "planworkload,forecastworkload,taskstatus,workstat,completepercent,creator,createdate,delflag) "
				+ "values(?,?,0,1,'1','0001','编写需求',0,0,'2026-12-01','2026-12-05',960,480,1,0,0.4,1,sysdate,0)", task, projectid);

		String page = post("/mywork/taskTrackAction.do", "themethod", "getTaskSummaryInfo", "workItemID", task, "objectID", "31");
		assertTrue(page, page.contains("编写需求") && page.contains("title=\"进行中\"") && page.contains("<th>planworkload</th><td>16</td>"));
		page = post("/mywork/taskTrackAction.do", "themethod", "getTaskTrackInfo", "workItemID", task, "objectID", "31");
		assertTrue(page, page.contains("id=\"taskWorkStat\"") && page.contains("<th>completepercent</th><td>0.4</td>"));
	}

	public void testDeletedTask() throws Exception {
		// a task deleted after timesheet entries keeps its row with delflag=1
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,creator,createdate,delflag) "
				+ "values(?,?,0,1,'1','0001','已删任务',0,0,1,sysdate,1)", task, projectid);
		String page = post("/mywork/taskTrackAction.do", "themethod", "getTaskTrackInfo", "workItemID", task, "objectID", "31");
		assertTrue(page, page.contains("没有此任务或任务已被删除") && !page.contains("已删任务"));
	}

	public void testUnknownTask() throws Exception {
		String page = post("/mywork/taskTrackAction.do", "themethod", "getTaskTrackInfo", "workItemID", "0", "objectID", "31");
		assertTrue(page, page.contains("没有此任务或任务已被删除"));
	}
}
