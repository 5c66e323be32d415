package com.galnevia.web.action.bpm.process;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "start a flow on an entity": the start goes to the Activiti engine, which refuses a flow that was never
 * published (deployed), and no instance is written (a published flow starts: PublishFlowTest). A flow
 * instance's operation log lists its entries, filtered by operation type. An object's finished flows come a
 * page at a time; a page past the end shows the first page. A stopped flow's stop is in its operation log; its finished notice follows the flow's
 * finished-notice setting, and its handler's to-do goes with the stopped step.
 */
public class UTFProcessActionTest extends BpmTestCase {

	public void testAnUnpublishedFlowDoesNotStart() throws Exception {
		login();
		int flowid = newFlow("U" + System.currentTimeMillis(), null, -1);
		String r = get("/bpm/process/uTFProcessAction.do?method=startFlow&objecttype=1&objectid=5&flowid=" + flowid);
		assertTrue(r, r.startsWith("{\"successProperty\":false,\"data\":null,"));
		assertTrue(r, r.contains("processDefinitionKey and processDefinitionId are null"));
		assertEquals("0", queryOne("select count(*) from obj_wf_info where flowid=?", flowid));
	}

	public void testFlowLogListsItsOperationsByType() throws Exception {
		login();
		int flowid = newFlow("L" + System.currentTimeMillis(), null, -1);
		String log = "insert into obj_wf_log (id,entityid,itemid,wfid,wfstepid,flowid,stepid,opertype,operuser,opertime,delflag,opiniton,note)"
				+ " values (?,1,5,96300,?,?,-1,?,'1',sysdate,0,?,?)";
		try {
			exec(log, 96301, 1, flowid, "WFS_SUBMIT", "PASS", "agreed");
			exec(log, 96302, 2, flowid, "WFS_PRINT", "", "printed");
			String r = get("/bpm/process/uTFProcessAction.do?method=getWFLogs&flowInsId=96300&opertype=WFS_PRINT");
			assertTrue(r, r.startsWith("{\"successProperty\":true,\"totalProperty\":1,\"root\":[{\"id\":96302,"));
			assertTrue(r, r.contains("\"wfstepid\":2,") && r.contains("\"note\":\"printed\""));
		} finally {
			exec("delete from obj_wf_log where wfid=96300");
		}
	}

	public void testEntityHistoryPagePastTheEndShowsTheFirstPage() throws Exception {
		login();
		try {
			for (int i = 1; i <= 3; i++) {
				exec("insert into cfg_wf_info(flowid,flowname,entityid,flowver) values (?,?,1,'1')", 96310 + i, "his" + i);
				exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate,finishdate)"
						+ " values (?,?,?,2,0,1,1,96310,'2026-01-01 10:00:00',?)", 96310 + i, 96310 + i, "his" + i, "2026-01-0" + (i + 1) + " 10:00:00");
			}
			String r = get("/bpm/process/uTFProcessAction.do?method=entityHisWF&objecttype=1&objectid=96310&start=6&limit=2");
			assertTrue(r, r.startsWith("{\"successProperty\":true,\"totalProperty\":3,"));
			assertEquals(r, 2, r.split("\"flowInsID\"").length - 1);
			r = get("/bpm/process/uTFProcessAction.do?method=entityHisWF&objecttype=1&objectid=96310");
			assertEquals(r, 3, r.split("\"flowInsID\"").length - 1);
		} finally {
			exec("delete from obj_wf_info where itemid=96310");
			exec("delete from cfg_wf_info where flowid between 96311 and 96313");
		}
	}

	/** With to-do messages off and the finished notice on, stopping a flow tells its initiator. */
	public void testStoppedFlowSendsItsFinishedNotice() throws Exception {
		login();
		try {
			runningFlow(96610, "中止流程");
			exec("insert into cfg_wf_mes(delflag,flowcode,mescontent,mestype,sendtype,type) values (0,'ZZ96611','请处理{{流程}}',1,0,1),(0,'ZZ96611','{{流程}}已结束',2,1,1)");
			String r = stopWithoutEngineInstance("96610");
			assertTrue(r, r.contains("\"successProperty\":true"));
			assertEquals("1", queryOne("select u.subscribeid from wf_msg m, wf_msg_user u where m.msgid=u.msgid and m.objflowid=96610 and m.mestype=2"));
		} finally {
			dropFlow(96610);
		}
	}

	/** With to-do messages on and no finished notice, stopping a flow takes its stopped step's to-do from the handler's list. */
	public void testStoppedFlowLeavesNoToDo() throws Exception {
		login();
		try {
			runningFlow(96620, "中止待办流程");
			exec("insert into cfg_wf_mes(delflag,flowcode,mescontent,mestype,sendtype,type) values (0,'ZZ96621','请处理{{流程}}',1,1,1)");
			exec("insert into wf_msg(msgid,title,mestype,content,publishdate,objflowid,objstepid,dealperson,flowid,stepid) values (96629,'中止待办流程待处理通知',1,'请处理',sysdate,96620,96622,'1',96621,5)");
			exec("insert into wf_msg_user(msgid,subscribeid,readflag) values (96629,1,0)");
			String r = stopWithoutEngineInstance("96620");
			assertTrue(r, r.contains("\"successProperty\":true"));
			String mine = get("/bpm/config/getflowMessageListAction.do?start=0&limit=50&scope=0&fromType=1");
			assertTrue(mine, mine.startsWith("{") && !mine.contains("msgid:'96629'"));
		} finally {
			exec("delete from wf_msg_user where msgid=96629");
			dropFlow(96620);
		}
	}

	/** A stopped flow keeps the record of its stop (obj_wf_log, written on the flow events of entity 5002): its log lists the stop by the administrator. */
	public void testStoppedFlowIsInItsOperationLog() throws Exception {
		login();
		try {
			runningFlow(96680, "记录终止");
			stopWithoutEngineInstance("96680");
			String r = get("/bpm/process/uTFProcessAction.do?method=getWFLogs&flowInsId=96680");
			assertTrue(r, r.contains("\"totalProperty\":1,") && r.contains("\"opertype\":\"WF_STOP\"") && r.contains("\"operusername\":\"系统管理员\""));
			// a stop carries no note: it shows empty
			assertTrue(r, r.contains("\"note\":\"\""));
			assertEquals("3", queryOne("select status from obj_wf_info where wfid=96680"));
		} finally {
			dropFlow(96680);
		}
	}

	/** A running flow wfid (its flow wfid+1 coded ZZ<wfid+1>, its open step wfid+2 held by the administrator) on project wfid+3. */
	private static void runningFlow(int wfid, String name) throws Exception {
		addProject(wfid + 3, name, "ZZ" + (wfid + 3));
		exec("insert into cfg_wf_info(flowid,flowname,entityid,flowcode,flowver,status,delflag) values (?,?,1,?,'1',1,0)", wfid + 1, name, "ZZ" + (wfid + 1));
		exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (?,?,?,1,0,1,1,?,sysdate)", wfid, wfid + 1, name, wfid + 3);
		exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (?,?,?,5,'审核',1,1,'1',1,sysdate)", wfid, wfid + 2, wfid + 1);
	}

	private static void dropFlow(int wfid) throws Exception {
		exec("delete from wf_msg_user where msgid in (select msgid from wf_msg where objflowid=?)", wfid);
		exec("delete from wf_msg where objflowid=?", wfid);
		exec("delete from obj_wf_log where wfid=?", wfid);
		exec("delete from obj_wfs_info where wfid=?", wfid);
		exec("delete from obj_wf_info where wfid=?", wfid);
		exec("delete from cfg_wf_mes where flowcode=?", "ZZ" + (wfid + 1));
		exec("delete from cfg_wf_info where flowid=?", wfid + 1);
		exec("delete from pj_baseinfo where projectid=?", wfid + 3);
	}
	/**
	 * Stops a flow written straight into the tables: it has no engine instance (no flow can be published here), so the engine is asked about no id, and that question answers the one historic instance there is.
	 * A finished one is put there for the stop, so the unknown instance is skipped whatever instances earlier tests left.
	 */
	private String stopWithoutEngineInstance(String flowInsId) throws Exception {
		exec("insert into act_hi_procinst(id_,proc_inst_id_,proc_def_id_,start_time_,end_time_) values ('ended96600','ended96600','none',sysdate,sysdate)");
		try {
			return post("/bpm/process/uTFProcessAction.do", "method", "stopFlowIns", "flowInsId", flowInsId, "remark", "停");
		} finally {
			exec("delete from act_hi_procinst where id_='ended96600'");
		}
	}

	/** Printing a flow's step is written to the flow's operation log. */
	public void testPrintIsLogged() throws Exception {
		login();
		try {
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96731,96730,'打印流程',1,0,1,1,96733,sysdate)");
			String r = get("/bpm/process/uTFProcessAction.do?method=fireEvent&flowInsId=96731&stepInsId=96732&eventType=WFS_PRINT");
			assertEquals("{\"successProperty\":true,\"data\":null,\"message\":\"\"}", r.trim());
			assertEquals("96732 1", queryOne("select concat(concat(wfstepid,' '),operuser) from obj_wf_log where wfid=96731 and opertype='WFS_PRINT'"));
		} finally {
			exec("delete from obj_wf_log where wfid=96731");
			exec("delete from obj_wf_info where wfid=96731");
		}
	}
}
