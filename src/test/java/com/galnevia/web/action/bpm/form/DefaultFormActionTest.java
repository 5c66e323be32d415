package com.galnevia.web.action.bpm.form;

import com.galnevia.WebTestCase;

/**
 * Job "names on a printed review form": the entity type, the item, the flow and the step of a running work-item flow.
 * The item's own name is read from its table as the work-item configuration (loaded at start) names it: here a
 * phase work item (151, table phaseworkitem_151).
 */
public class DefaultFormActionTest extends WebTestCase {

	public void testReviewFormNamesItsFlowAndStep() throws Exception {
		login();
		try {
			exec("insert into phaseworkitem_151(id,entityid,name,delflag) values (96825,151,'登录评审',0)");
			exec("insert into cfg_wf_info(flowid,flowname,entityid,flowcode,flowver,status,delflag) values (96821,'评审流程',151,'PS96821','1',1,0)");
			exec("insert into cfg_wfs_info(flowid,stepid,stepcode,stepname,steptype,description,delflag) values (96821,96822,'rv','需求评审',8,'',0)");
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96820,96821,'评审流程',1,0,1,151,96825,sysdate)");
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate) values (96820,96823,96821,96822,'需求评审',8,1,'1',1,sysdate)");
			String r = get("/bpm/form/defaultFormAction.do?method=getNames&formtype=8&flowid=96821&stepid=96822&flowexpid=96820&stepexpid=96823&objectid=96825&objecttype=151");
			assertTrue(r, r.startsWith("{'success':true,") && r.contains("\"getPrintNames\":\"" + queryOne("select displayname from entity_info where entityid=151") + ":登录评审,评审流程,需求评审\""));
		} finally {
			exec("delete from obj_wfs_info where wfid=96820");
			exec("delete from obj_wf_info where wfid=96820");
			exec("delete from cfg_wfs_info where flowid=96821");
			exec("delete from cfg_wf_info where flowid=96821");
			exec("delete from phaseworkitem_151 where id=96825");
		}
	}
}
