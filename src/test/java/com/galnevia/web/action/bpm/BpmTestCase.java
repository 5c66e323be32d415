package com.galnevia.web.action.bpm;

import com.galnevia.WebTestCase;

/**
 * BPM flows for the tests: a flow version of a chosen version and status is written as the new-flow screen's
 * WorkflowInfo.toInsSQL writes it (cfg_wf_info and cfg_wf_cond), without its model.
 */
public abstract class BpmTestCase extends WebTestCase {

	/** A flow version on projects (entity 1); flowver null for a draft. */
	protected static int newFlow(String code, String flowver, int status) throws Exception {
		int flowid = Math.max(70000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from cfg_wf_info"))) + 1;
		exec("insert into cfg_wf_info (entityid,flowid,flowcode,flowname,flowver,description,status,delflag,modifydate,modifyperson) values (1,?,?,?,?,'',?,0,sysdate,1)",
				flowid, code, "报销" + code, flowver, status);
		exec("insert into cfg_wf_cond (flowid,\"repeat\",testflag,departmentid,objtype,objstat,modifydate,modifyperson) values (?,1,0,0,'','',sysdate,1)", flowid);
		return flowid;
	}
}
