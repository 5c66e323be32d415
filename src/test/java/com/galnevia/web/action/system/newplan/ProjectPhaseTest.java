package com.galnevia.web.action.system.newplan;

import com.galnevia.WebTestCase;

/**
 * A project's phase tree in the new plan: opening it is refused while the project's status grants no
 * access to the plan, allowed once it does; the current phase is moved; the project's phases are deleted.
 */
public class ProjectPhaseTest extends WebTestCase {

	public void testOpenChangeCurrentAndDelete() throws Exception {
		login();
		long p = 700000 + System.currentTimeMillis() % 100000;
		long status = p;
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,currentstatus) values(?,'计划项目',0,1,?)", p, status);
		exec("insert into pj_phase(phaseid,parentphaseid,phasename,projectid,sequencekey,delflag,phaseorstep,currentphase) values"
				+ "(?,0,'设计',?,'1',0,0,1),(?,0,'实现',?,'2',0,0,0)", p, p, p + 1, p);
		String page = post("/system/newplan/initPhaseTreeAction.do", "projectID", "" + p, "projectName", "计划项目", "rk", "1");
		assertTrue(page, page.contains("该状态不允许访问"));
		exec("insert into workprocess_access(objectid,accesstype,accessid,domainid,flag) values(1,1,?,40202,2)", status);
		page = post("/system/newplan/initPhaseTreeAction.do", "projectID", "" + p, "projectName", "计划项目", "rk", "1");
		assertTrue(page, page.contains("id=\"rk\">1<"));

		page = post("/system/newplan/changeCurrentphaseAction.do", "phaseid", "" + (p + 1), "projectID", "" + p, "flag", "1");
		assertTrue(page, page.contains("'success':true"));
		assertEquals("1", queryOne("select currentphase from pj_phase where phaseid=?", p + 1));
		assertEquals("0", queryOne("select currentphase from pj_phase where phaseid=?", p));

		post("/system/newplan/deletePhaseAction.do", "projectID", "" + p);
		assertEquals("0", queryOne("select count(*) from pj_phase where projectid=?", p));
	}

	/** Deleting the phases also ends the running steps of their workflows. */
	public void testDeleteEndsThePhaseWorkflowSteps() throws Exception {
		login();
		long p = 800000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_phase(phaseid,parentphaseid,phasename,projectid,sequencekey,delflag,phaseorstep) values(?,0,'设计',?,'1',0,0)", p, p);
		exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values(?,?,'b',1,0,1,21,?,sysdate)", p, p, p);
		exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values(?,?,?,5,'s',1,1,'1','0',sysdate)", p, p, p);
		post("/system/newplan/deletePhaseAction.do", "projectID", "" + p);
		assertEquals("3", queryOne("select status from obj_wfs_info where wfid=?", p));
	}

	/** Dragging a phase above another (getPhaseAction drayTree) renumbers both, and a sub-phase follows its parent. */
	public void testDragPhaseAboveAnother() throws Exception {
		login();
		long p = 900000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_phase(phaseid,parentphaseid,phasename,projectid,sequencekey,delflag,phaseorstep) values"
				+ "(?,0,'设计',?,'0001',0,0),(?,?,'概要',?,'00010001',0,0),(?,0,'实现',?,'0002',0,0)", p, p, p + 1, p, p, p + 2, p);
		String page = post("/system/newplan/getPhaseAction.do", "method", "drayTree", "npId", "root", "id", "" + (p + 2),
				"orderString", (p + 2) + ":0," + p + ":1", "phaseorsteps", "0,0", "newParententityid", "0", "projectID", "" + p);
		assertEquals("{success:true}", page.trim());
		assertEquals("0002,00020001,0001", queryOne("select group_concat(sequencekey order by phaseid) from pj_phase where projectid=?", p));
	}

	/** A phase work item's parent is looked up across the phase work-item tables (getPhaseAction getWorkitemInfo). */
	public void testWorkItemParentInfo() throws Exception {
		login();
		long p = 600000 + System.currentTimeMillis() % 100000;
		exec("insert into phaseworkitem_151(id,entityid,name,delflag,projectid,phaseid,parentworkitemid) values(?,151,'需求',0,?,?,0)", p, p, p + 7);
		exec("insert into phaseworkitem_153(id,entityid,name,delflag,projectid,phaseid,parentworkitemid) values(?,153,'评审',0,?,?,?)", p + 1, p, p + 7, p);
		String page = post("/system/newplan/getPhaseAction.do", "method", "getWorkitemInfo", "id", "" + (p + 1));
		assertEquals("{'success':'true','wid':'" + p + "','phaseworkitemid':'0','wkentityid':'151','name':'需求','phaseID':'" + (p + 7) + "'}", page.trim());
	}
}
