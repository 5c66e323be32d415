package com.galnevia.web.action.mywork;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Task tracking: the task's page (track data, resources, predecessors) and a progress report left on
 * it, kept as a message of the task; a report on a task that is gone is refused.
 */
public class TaskProgressMessageTest extends RecordTestSupport {

	public void testTaskInfoAndProgressReport() throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,planstartdate,planenddate,"
				+ "planworkload,forecastworkload,taskstatus,workstat,completepercent,creator,createdate,delflag,option2) "
				+ "values(?,?,0,1,'1','0001','联调接口',0,0,'2026-12-01','2026-12-05',960,480,1,0,0.4,1,sysdate,0,0)", task, projectid);
		String a = "/mywork/taskTrackAction.do";

		String page = post(a, "themethod", "getTaskInfo", "workItemID", task, "objectID", "31", "projectID", projectid);
		assertTrue(page, page.contains("<th>taskname</th><td>联调接口</td>") && page.contains("<td id=\"pretaskname\">"));

		page = post(a, "themethod", "addprogressmsg", "workItemID", task, "objectID", "31", "projectID", projectid,
				"msgcontent", "接口已通", "fileListLen", "0");
		assertTrue(page, page.startsWith("{'success':true,'msgid':'") && !page.contains("'msgid':'0'"));
		String msg = page.substring(page.lastIndexOf(":'") + 2, page.lastIndexOf("'}"));
		assertEquals("1|：接口已通。|1", queryOne("select msgtype || '|' || msgcontent || '|' || sender from msg_interact where msgid=?", msg));
		assertEquals("1", queryOne("select count(*) from msg_relateobj where msgid=?", msg));
		// a report of 29% done says 29% (0.29 * 100 is 28.999999999999996 in double)
		page = post(a, "themethod", "addprogressmsg", "workItemID", task, "objectID", "31", "projectID", projectid, "completepercent", "0.29", "fileListLen", "0");
		assertEquals("7|29%。", queryOne("select msgtype || '|' || msgcontent from msg_interact where msgid=?", page.substring(page.lastIndexOf(":'") + 2, page.lastIndexOf("'}"))));
		// a report that the task is complete stores status 2 and the actual finish (message templates 3 and 6)
		page = post(a, "themethod", "addprogressmsg", "workItemID", task, "objectID", "31", "projectID", projectid,
				"taskstatus", "2", "completepercent", "100", "actualenddate", "2026-12-04", "fileListLen", "0");
		String done = queryOne("select msgcontent from msg_interact where msgid=?", page.substring(page.lastIndexOf(":'") + 2, page.lastIndexOf("'}")));
		assertTrue(done, done.contains("已完成"));
		assertEquals("2|2026-12-04", queryOne("select taskstatus || '|' || to_char(actualenddate,'yyyy-MM-dd') from tk_baseinfo where taskid=?", task));

		page = post(a, "themethod", "addprogressmsg", "workItemID", "0", "objectID", "31", "projectID", projectid, "msgcontent", "x", "fileListLen", "0");
		assertTrue(page, page.contains("没有此任务或任务已被删除"));
	}

	/**
	 * A report that moves the planned finish reschedules the task; a task as the code's inserts write it (no option2)
	 * made the reschedule stop on the empty option2, so the report answered with the error page.
	 */
	public void testReportedFinishReschedulesTask() throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,metatype,planstartdate,planenddate,delflag,timesheetflag) "
				+ "values(?,?,0,1,'1','0001','联调接口',0,'2026-12-01','2026-12-04',0,0)", task, projectid);
		String page = post("/mywork/taskTrackAction.do", "themethod", "addprogressmsg", "workItemID", task, "objectID", "31", "projectID", projectid,
				"planenddate", "2026-12-08", "fileListLen", "0");
		assertTrue(page, page.startsWith("{'success':true"));
		assertEquals("2026-12-08", queryOne("select to_char(planenddate,'yyyy-MM-dd') from tk_baseinfo where taskid=?", task));
	}

	/** The task's work states (工作状态) are filled on the dictionary screen: tracking offers them, a report of one is kept and the flags name it; a report failed on the unnamed state. */
	public void testWorkStateComesFromTheDictionaryScreen() throws Exception {
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("工作状态-120;"));
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,metatype,planstartdate,planenddate,delflag,timesheetflag,workstat,option2) "
				+ "values(?,?,0,1,'1','0001','联调接口',0,'2026-12-01','2026-12-04',0,0,0,0)", task, projectid);
		String a = "/mywork/taskTrackAction.do";
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "120", "paraID", "-1000", "paraName", "状态甲", "paraValue", "1");
			page = post(a, "themethod", "getTaskTrackInfo", "workItemID", task, "objectID", "31");
			assertTrue(page, page.contains("<td>状态甲</td>"));
			page = post(a, "themethod", "addprogressmsg", "workItemID", task, "objectID", "31", "projectID", projectid, "workstat", "1", "fileListLen", "0");
			assertTrue(page, page.startsWith("{'success':true"));
			assertEquals("1", queryOne("select workstat from tk_baseinfo where taskid=?", task));
			page = post(a, "themethod", "getTaskSummaryInfo", "workItemID", task, "objectID", "31");
			assertTrue(page, page.contains("icon_trouble.gif\" title=\"状态甲\""));
		} finally {
			exec("delete from cfg_dictionarypara where paraname='状态甲'");
			reloadParameters();
		}
	}

	/** The task's page names its predecessors (tk_taskrelation by WBS id); it named the task itself. */
	public void testTaskInfoNamesThePredecessors() throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+2 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,metatype,planstartdate,planenddate,delflag,timesheetflag) "
				+ "values(?-1,?,0,1,'1','0001','设计评审',0,'2026-12-07','2026-12-11',0,0),(?,?,0,2,'2','0002','编码实现',0,'2026-12-14','2026-12-18',0,0)", task, projectid, task, projectid);
		exec("insert into tk_taskrelation(projectid,preprojectid,pretaskid,postprojectid,posttaskid,taskrelation,bufferdays,relatetype) values(?,?,1,?,2,'FS',0,0)", projectid, projectid, projectid);
		String page = post("/mywork/taskTrackAction.do", "themethod", "getTaskInfo", "workItemID", task, "objectID", "31", "projectID", projectid);
		assertTrue(page, page.contains("<td id=\"pretaskname\"><table border=\"1\"><tr><td>设计评审</td></tr></table></td>"));
	}
}
