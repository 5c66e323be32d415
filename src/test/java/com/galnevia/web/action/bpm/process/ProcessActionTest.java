package com.galnevia.web.action.bpm.process;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "work lists": my turn, started by me and processed, each with its search settings and page; a published
 * flow started on a project is on my turn and started by me, and its step page offers its form's buttons.
 */
public class ProcessActionTest extends BpmFlowTestCase {

	public void testMyWorkLists() throws Exception {
		login();
		for (String m : new String[] { "wfMyTurnSteps", "wfStartedByMe", "wfProcessed" }) {
			String page = get("/bpm/process/processAction.do?method=" + m);
			assertTrue(m + page, page.contains("id=\"searchVo\""));
			assertTrue(m + page, page.contains("pageNum"));
		}
		// a running flow whose open step I hold is on my turn
		addProject(96453, "待办项目", "DB96453");
		try {
			exec("insert into cfg_wf_info(flowid,flowname,entityid,flowcode,flowver,status,delflag) values (96451,'我的待办流程',1,'DB96451','1',1,0)");
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96450,96451,'我的待办流程',1,0,1,1,96453,sysdate)");
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (96450,96452,96451,5,'待办审核',1,1,'1',0,sysdate)");
			// a step offered to 1 and 5 that 5 has taken is not mine
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (96450,96455,96451,6,'他人已取',1,1,'1,5',5,sysdate)");
			String page = get("/bpm/process/processAction.do?method=wfMyTurnSteps");
			assertTrue(page, page.contains("<th>stepNames</th><td>待办审核</td>") && !page.contains("他人已取"));
		} finally {
			exec("delete from obj_wfs_info where wfid=96450");
			exec("delete from obj_wf_info where wfid=96450");
			exec("delete from cfg_wf_info where flowid=96451");
			exec("delete from pj_baseinfo where projectid=96453");
		}
	}

	private int count(String list) throws Exception {
		String page = get("/bpm/process/processAction.do?method=" + list);
		int i = page.indexOf("<th>count</th><td>") + 18;
		return Integer.parseInt(page.substring(i, page.indexOf('<', i)));
	}

	public void testAStartedFlowIsOnMyListsWithItsStepPage() throws Exception {
		drawnFlow("WL" + System.currentTimeMillis() % 100000);
		publish();
		int turn = count("wfMyTurnSteps"), mine = count("wfStartedByMe");
		int wfid = start();
		assertEquals(turn + 1, count("wfMyTurnSteps"));
		assertEquals(mine + 1, count("wfStartedByMe"));
		String page = get("/bpm/process/processAction.do?method=processStepPage&objecttype=1&objectid=" + project + "&flowid=" + flowid + "&flowInsId=" + wfid);
		assertTrue(page, page.contains("<th>configdisname</th><td>提交</td>") && page.contains("<th>flowid</th><td>" + flowid + "</td>"));
	}

	/** The step page of my running step carries the form's buttons. */
	public void testStepPageListsTheFormButtons() throws Exception {
		login();
		try {
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96400,96401,'b',1,0,1,1500,5,sysdate)");
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (96400,96402,96401,5,'s',1,1,'1','0',sysdate)");
			exec("insert into cfg_wfs_formTool(toolid,flowid,formid,configdisname,configicon,sequencekey,systype,savetag) values (96403,-1,-1,'提交','s.gif',1,1,1)");
			String page = get("/bpm/process/processAction.do?method=processStepPage&objecttype=1500&objectid=5&flowid=96401&flowInsId=96400");
			assertTrue(page, page.contains("<th>toolid</th><td>96403</td>"));
			exec("update obj_wfs_info set status=2 where wfid=96400");
			page = get("/bpm/process/processAction.do?method=processStepPage&objecttype=1500&objectid=5&flowid=96401&flowInsId=96400");
			assertTrue(page, page.contains("没有需要处理的步骤"));
		} finally {
			exec("delete from obj_wfs_info where wfid=96400");
			exec("delete from obj_wf_info where wfid=96400");
			exec("delete from cfg_wfs_formTool where toolid=96403");
		}
	}

	/** A finished flow instance's status page shows its start and finish. */
	public void testFinishedFlowInstanceInfo() throws Exception {
		login();
		try {
			exec("insert into cfg_wf_info(flowid,flowname,entityid,flowver) values (96711,'状态流程',1,'1')");
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate,finishdate)"
					+ " values (96712,96711,'状态流程',2,0,1,1,96710,'2026-01-01 10:00:00','2026-01-02 11:00:00')");
			String page = get("/bpm/process/processAction.do?method=wfInsInfo&flowid=96711&flowInsId=96712&objecttype=1&objectid=96710");
			assertTrue(page, page.contains("2026-01-01 10:00:00") && page.contains("2026-01-02 11:00:00"));
		} finally {
			exec("delete from obj_wf_info where wfid=96712");
			exec("delete from cfg_wf_info where flowid=96711");
		}
	}

	/** The flows a task can start: a published flow of tasks is offered; once a flow runs on the task, none is. */
	public void testFlowsOfferedToAnObject() throws Exception {
		login();
		addProject(96461, "可用流程项目", "KY96461");
		try {
			exec("insert into tk_baseinfo(taskid,projectid,taskname) values (96462,96461,'可用流程任务')");
			exec("insert into cfg_wf_info(entityid,flowid,flowcode,flowname,flowver,description,status,delflag,modifydate,modifyperson) values (31,96463,'KY96463','任务可用流程','1.0','',1,0,sysdate,1)");
			exec("insert into cfg_wf_cond(flowid,\"repeat\",testflag,departmentid,objtype,objstat,modifydate,modifyperson) values (96463,1,0,0,'','',sysdate,1)");
			String page = get("/bpm/process/processAction.do?method=entityUseableFWList&objecttype=31&objectid=96462");
			assertTrue(page, page.contains("<tr><th>flowid</th><td>96463</td></tr><tr><th>flowname</th><td>任务可用流程</td>"));
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96464,96463,'任务可用流程',1,0,1,31,96462,sysdate)");
			page = get("/bpm/process/processAction.do?method=entityUseableFWList&objecttype=31&objectid=96462");
			assertTrue(page, page.contains("本对象无可用流程") && !page.contains("96463"));
		} finally {
			exec("delete from obj_wf_info where wfid=96464");
			exec("delete from cfg_wf_cond where flowid=96463");
			exec("delete from cfg_wf_info where flowid=96463");
			exec("delete from tk_baseinfo where taskid=96462");
			exec("delete from pj_baseinfo where projectid=96461");
		}
	}
}
