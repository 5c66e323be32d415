/*
 * Reads the running-instance list from wFInterventionAction as JSON text, first its envelope and
 * then its order when the grid asks for an ascending sort by flow name.
 */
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
		// Flows 72801 and 72802 each get info, instance, step, step-user and step-limit rows;
		// "zz72 late" goes in first, so ascending name order is the reverse of insert order.
		for (int i = 1; i <= 2; i++) {
			int f = 72800 + i;
			exec("insert into cfg_wf_info(flowid,flowname,entityid) values (?,?,1)", f, i == 1 ? "zz72 late" : "aa72 early");
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid) values (?,?,?,1,0,1,1,?)", f, f, i == 1 ? "zz72 late" : "aa72 early", f);
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (?,1,?,1,'s',1,1,1,1,'2026-01-01')", f, f);
			exec("insert into cfg_wfs_user(flowid,stepid,initusertype,usermode) values (?,1,1,1)", f);
			exec("insert into cfg_wfs_limit(flowid,stepid,limitflag,limittype,limitnum) values (?,1,1,0,1)", f);
		}
		String r = get("/bpm/monitor/wFInterventionAction.do?method=getWFInterventionListData&start=0&limit=50&sort=flowname&dir=ASC");
		// indexOf above 0 shows that both names are present, and early before late shows the
		// ascending sort was applied.
		assertTrue(r, r.indexOf("aa72 early") > 0 && r.indexOf("aa72 early") < r.indexOf("zz72 late"));
	}
}
