package com.galnevia.web.action.bpm.form;

import com.galnevia.WebTestCase;

/**
 * Job "a flow's history: a step's information": a finished step of a running flow names the user who handled it,
 * not all those it was offered to.
 */
public class HistoryFormActionTest extends WebTestCase {

	public void testFinishedStepNamesItsHandler() throws Exception {
		login();
		try {
			exec("insert into org_userinfo(userid,loginname,employeecode,username,delflag) values(96803,'u96803','U96803','候选审核人',0)");
			exec("insert into cfg_wf_info(flowid,flowname,entityid,flowcode,flowver,status,delflag) values (96801,'历史流程',1,'LS96801','1',1,0)");
			exec("insert into obj_wf_info(wfid,flowid,flowname,status,delflag,initperson,entityid,itemid,startdate) values (96800,96801,'历史流程',1,0,1,1,5,sysdate)");
			exec("insert into obj_wfs_info(wfid,wfstepid,flowid,stepid,stepname,steptype,status,userid,realuserid,startdate,finishdate) values (96800,96802,96801,5,'历史审核',3,2,'1,96803',1,sysdate,sysdate)");
			String page = get("/bpm/form/historyFormAction.do?method=getStepInfo&flowid=96801&stepid=5&flowInsId=96800&stepInsId=96802&objectid=5&objecttype=1");
			assertTrue(page, page.contains("<th>principal</th><td>系统管理员</td>") && page.contains("<th>stepInsId</th><td id=\"stepInsId\">96802</td>"));
		} finally {
			exec("delete from obj_wfs_info where wfid=96800");
			exec("delete from obj_wf_info where wfid=96800");
			exec("delete from cfg_wf_info where flowid=96801");
			exec("delete from org_userinfo where userid=96803");
		}
	}
}
