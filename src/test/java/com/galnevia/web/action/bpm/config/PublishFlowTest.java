package com.galnevia.web.action.bpm.config;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "publish a flow": the catalogue deploys the flow's model to Activiti, which parses it into a process
 * definition and caches the model for it; one batch then gives the flow its version, copies it into a new
 * draft and creates its data table wf&lt;flowid&gt;. In that batch the copy of cfg_wf_cond names the column
 * repeat unquoted and MariaDB refuses it (the rest of the batch is kept: the driver goes on after a failed
 * statement and CREATE TABLE commits), so the publish answers with the error and never maps the flow to its
 * process definition (FlowMap.addPubFlow, after the batch). The flow stays mapped to its model, and a start
 * on it reaches the engine with the model id and is refused; no instance is written.
 */
public class PublishFlowTest extends BpmFlowTestCase {

	public void testPublishDeploysTheModelAndStopsAtTheCopy() throws Exception {
		drawnFlow("PB" + System.currentTimeMillis());
		String r = get("/bpm/config/flowTreeAction.do?method=publishFlowInfo&parentid=1&id=" + flowid).trim();
		assertTrue(r, r.startsWith("{success:false,errorMsg:'发布失败") && r.contains("repeat,testflag"));

		String pid = queryOne("select id_ from act_re_procdef where key_=?", "bpm" + flowid);
		assertNotNull(pid);
		assertEquals(modelId, queryOne("select d.category_ from act_re_deployment d, act_re_procdef p where d.id_=p.deployment_id_ and p.id_=?", pid));
		assertEquals("1", queryOne("select count(*) from processdefinition_cache where pid=?", pid));
		assertEquals("1.0", queryOne("select flowver from cfg_wf_info where flowid=?", flowid));
		String draft = queryOne("select flowid from cfg_wf_info where flowcode=(select flowcode from cfg_wf_info where flowid=?) and status=2", flowid);
		assertEquals("3", queryOne("select count(*) from map_flowstep where flowid=?", draft));
		assertEquals("0", queryOne("select count(*) from cfg_wf_cond where flowid=?", draft));
		assertEquals("1", queryOne("select count(*) from information_schema.tables where table_schema=database() and table_name=?", "wf" + flowid));
		assertEquals("0", queryOne("select maptype from map_flow where flowid=?", flowid));

		int pj = newProject("发布");
		r = get("/bpm/process/uTFProcessAction.do?method=startFlow&objecttype=1&objectid=" + pj + "&flowid=" + flowid);
		assertTrue(r, r.startsWith("{\"successProperty\":false,") && r.contains("id '" + modelId + "'"));
		assertEquals("0", queryOne("select count(*) from obj_wf_info where flowid=?", flowid));
	}
}
