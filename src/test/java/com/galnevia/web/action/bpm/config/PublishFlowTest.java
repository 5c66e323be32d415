package com.galnevia.web.action.bpm.config;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "publish a flow": the catalogue deploys the flow's model to Activiti, which parses it into a process
 * definition and caches the model and its picture for it; one batch then gives the flow its version, copies it (its trigger
 * condition, steps and step map) into a new draft and creates its data table wf&lt;flowid&gt;, and the flow is
 * mapped to its process definition (FlowMap.addPubFlow). A start on an entity then runs the published flow:
 * the start step is done and the first user task is open, held by its handler.
 */
public class PublishFlowTest extends BpmFlowTestCase {

	public void testPublishMapsTheFlowToItsDefinitionAndTheFlowStarts() throws Exception {
		drawnFlow("PB" + System.currentTimeMillis());
		String r = get("/bpm/config/flowTreeAction.do?method=publishFlowInfo&parentid=1&id=" + flowid).trim();
		assertEquals("{success:true}", r);

		String pid = queryOne("select id_ from act_re_procdef where key_=?", "bpm" + flowid);
		assertEquals(modelId, queryOne("select d.category_ from act_re_deployment d, act_re_procdef p where d.id_=p.deployment_id_ and p.id_=?", pid));
		String img = queryOne("select img from processdefinition_cache where pid=?", pid);
		assertEquals(SVG_WIDTH, png(img).getWidth());
		assertEquals("1|1.0", queryOne("select concat(status,'|',flowver) from cfg_wf_info where flowid=?", flowid));
		String draft = queryOne("select flowid from cfg_wf_info where flowcode=(select flowcode from cfg_wf_info where flowid=?) and status=2", flowid);
		assertEquals("3", queryOne("select count(*) from map_flowstep where flowid=?", draft));
		assertEquals("1", queryOne("select \"repeat\" from cfg_wf_cond where flowid=?", draft));
		assertEquals("1", queryOne("select count(*) from information_schema.tables where table_schema=database() and table_name=?", "wf" + flowid));
		assertEquals(pid, queryOne("select flowcode from map_flow where flowid=? and maptype=1", flowid));
		assertEquals("0", queryOne("select count(*) from map_flow where flowid=? and maptype=0", flowid));

		int pj = newProject("发布");
		r = get("/bpm/process/uTFProcessAction.do?method=startFlow&objecttype=1&objectid=" + pj + "&flowid=" + flowid);
		String wfid = queryOne("select wfid from obj_wf_info where flowid=? and itemid=? and status=1", flowid, pj);
		String open = queryOne("select wfstepid from obj_wfs_info where wfid=? and stepid=? and status=1 and userid='1'", wfid, step1);
		assertTrue(r, r.startsWith("{\"successProperty\":true,") && r.contains("\"flowInsId\":" + wfid + ",\"followStepInsId\":" + open + "}"));
		assertEquals(TASK1, queryOne("select task_def_key_ from act_ru_task where proc_def_id_=?", pid));
	}
}
