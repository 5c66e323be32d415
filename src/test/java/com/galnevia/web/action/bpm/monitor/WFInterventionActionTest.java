package com.galnevia.web.action.bpm.monitor;

import com.galnevia.WebTestCase;

/**
 * Job "administrator intervention": the list of running instances as JSON.
 */
public class WFInterventionActionTest extends WebTestCase {

	public void testInstanceList() throws Exception {
		login();
		String r = get("/bpm/monitor/wFInterventionAction.do?method=getWFInterventionListData&start=0&limit=10").trim();
		assertTrue(r, r.startsWith("{totalProperty:") && r.contains(",successProperty:true,root:["));
	}

	public void testInstanceListSortsAscendingAsTheGridAsks() throws Exception {
		login();
		for (int i = 1; i <= 2; i++) {
			int f = 72800 + i;
			exec("insert into cfg_wf_info(flowid,flowname,entityid) values (?,?,1)", f, i == 1 ? "zz72 late" : "aa72 early");
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid) values (?,?,?,1,0,1,1,?)", f, f, i == 1 ? "zz72 late" : "aa72 early", f);
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (?,1,?,1,'s',1,1,1,1,'2026-01-01')", f, f);
			exec("insert into cfg_wfs_user(flowid,stepid,initusertype,usermode) values (?,1,1,1)", f);
			exec("insert into cfg_wfs_limit(flowid,stepid,limitflag,limittype,limitnum) values (?,1,1,0,1)", f);
		}
		String r = get("/bpm/monitor/wFInterventionAction.do?method=getWFInterventionListData&start=0&limit=50&sort=flowname&dir=ASC");
		assertTrue(r, r.indexOf("aa72 early") > 0 && r.indexOf("aa72 early") < r.indexOf("zz72 late"));
	}

	/** A step that no one has taken yet (real user 0) names the user it is assigned to; the flow's name, apostrophe and all, is escaped in the list. */
	public void testUntakenStepNamesItsAssignedUser() throws Exception {
		login();
		int f = 72811;
		exec("insert into cfg_wf_info(flowid,flowname,entityid) values (?,'pick72''s flow',1)", f);
		exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid) values (?,?,'pick72''s flow',1,0,1,1,?)", f, f, f);
		exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (?,1,?,1,'s',1,1,'1',0,'2026-01-01')", f, f);
		exec("insert into cfg_wfs_user(flowid,stepid,initusertype,usermode) values (?,1,1,1)", f);
		exec("insert into cfg_wfs_limit(flowid,stepid,limitflag,limittype,limitnum) values (?,1,1,0,1)", f);
		String r = get("/bpm/monitor/wFInterventionAction.do?method=getWFInterventionListData&start=0&limit=10&flowName=pick72");
		assertTrue(r, r.contains("'flowname':'pick72\\'s flow'") && r.contains("'principal':'" + queryOne("select username from org_userinfo where userid=1") + "'"));
	}

	/** A step handed to another user leaves him a to-do of the new step he holds, not of the step closed by the hand-over, and takes the former handler's to-do away; urging the to-do reminds the new handler, and the reminder names him as the step's handler. */
	public void testChangedHandlerIsToldOfHisNewStep() throws Exception {
		login();
		String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "接手人", "userFrom", "1", "offlineusr", "1", "loginName", "jsr96500",
				"password", "p", "employeeCode", "", "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		String user = page.replaceAll("(?s).*<td id=\"userID\">(\\d+);message=add</td>.*", "$1");
		addProject(96503, "转交项目", "ZJ96503");
		exec("insert into cfg_wf_info(flowid,flowname,entityid,flowcode,flowver,status,delflag) values (96501,'转交流程',1,'ZJ96501','1',1,0)");
		exec("insert into cfg_wf_mes(delflag,flowcode,mescontent,mestype,sendtype,type) values (0,'ZJ96501','请处理{{流程}}',1,1,1),(0,'ZJ96501','催办{{流程}}',4,1,1)");
		exec("insert into cfg_wfs_user(flowid,stepid,initusertype,usermode) values (96501,5,1,0)");
		exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96500,96501,'转交流程',1,0,1,1,96503,sysdate)");
		exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (96500,96502,96501,5,'审核',1,1,'1',1,sysdate)");
		exec("insert into wf_msg(msgid,title,mestype,content,publishdate,objflowid,objstepid,dealperson,flowid,stepid) values (96509,'转交流程待处理通知',1,'请处理',sysdate,96500,96502,'1',96501,5)");
		exec("insert into wf_msg_user(msgid,subscribeid,readflag) values (96509,1,0)");
		String r = post("/bpm/monitor/wFInterventionAction.do", "method", "changeUser", "flowid", "96501", "flowInsID", "96500", "stepid", "5", "stepInsID", "96502", "users", user);
		assertTrue(r, r.contains("\"successProperty\":true"));
		String mine = get("/bpm/config/getflowMessageListAction.do?start=0&limit=50&scope=0&fromType=1");
		exec("delete from wf_msg_user where msgid=96509");
		assertFalse(mine, mine.contains("msgid:'96509'"));
		String held = queryOne("select wfstepid from obj_wfs_info where wfid=96500 and status=1 and userid=?", user);
		assertEquals(held, queryOne("select m.objstepid from wf_msg m, wf_msg_user u where m.msgid=u.msgid and m.objflowid=96500 and u.subscribeid=?", user));
		post("/bpm/config/messageinformAction.do", "flowInsId", "96500", "objstepid", held, "type", "1",
				"msgid", queryOne("select msgid from wf_msg where objflowid=96500 and mestype=1"));
		assertEquals(user, queryOne("select u.subscribeid from wf_msg m, wf_msg_user u where m.msgid=u.msgid and m.objflowid=96500 and m.mestype=4"));
		String urge = get("/bpm/config/getMessageinfoAction.do?type=4&objflowid=96500&objstepid=" + held + "&msgid="
				+ queryOne("select msgid from wf_msg where objflowid=96500 and mestype=4"));
		assertTrue(urge, urge.contains("<th>dealperson</th><td>" + user + "</td>"));
		// the handed-over step is closed
		assertEquals("2", queryOne("select status from obj_wfs_info where wfstepid=96502"));
	}
}
