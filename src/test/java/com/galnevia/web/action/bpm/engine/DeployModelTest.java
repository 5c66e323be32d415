package com.galnevia.web.action.bpm.engine;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "deploy a model and run it in the engine": a model saved through the model screen and drawn (the
 * Modeler's part, see BpmFlowTestCase) is deployed, listed with its process and its shapes, started, and its instance shows
 * the start event done and the first user task open. A model still holding the empty canvas is not deployed.
 */
public class DeployModelTest extends BpmFlowTestCase {

	private static final String E = "/bpm/engine/modelOperAction.do";

	private String newModel(String name) throws Exception {
		String r = post(E, "themethod", "saveModelBaseInfo", "modelName", name, "modelDesc", "d").trim();
		assertTrue(r, r.startsWith("{\"successful\":\"true\",\"modelId\":\""));
		return r.substring(r.lastIndexOf(':') + 2, r.length() - 2);
	}

	public void testDeployListStartAndFollow() throws Exception {
		login();
		String key = "dm" + System.currentTimeMillis();
		String model = newModel(key);
		draw(model, key);
		assertEquals("{\"successful\":\"true\"}", get(E + "?themethod=deployModel&modelId=" + model).trim());

		String deps = get(E + "?themethod=loadDeployments&modelId=" + model);
		assertTrue(deps, deps.contains("\"name\":\"" + key + "\"") && deps.contains("\"modelId\":\"" + model + "\""));
		String pid = queryOne("select id_ from act_re_procdef where key_=?", key);
		String shapes = get(E + "?themethod=getProcessShapes&processId=" + pid);
		assertTrue(shapes, shapes.contains("\"" + TASK2 + "\":{\"shapeType\":\"\",\"stencilId\":\"UserTask\"}")
				&& shapes.contains("\"" + END + "\":{\"shapeType\":\"\",\"stencilId\":\"EndNoneEvent\"}"));
		assertEquals("1", queryOne("select count(*) from processdefinition_cache where pid=?", pid));
		String procs = get(E + "?themethod=loadProcesses&modelId=" + model);
		assertTrue(procs, procs.contains("\"id\":\"" + pid + "\"") && procs.contains("\"key\":\"" + key + "\""));

		assertEquals("{\"successful\":\"true\"}", get(E + "?themethod=startProcess&processId=" + pid).trim());
		String iid = queryOne("select proc_inst_id_ from act_ru_execution where proc_def_id_=? and parent_id_ is null", pid);
		String ins = get(E + "?themethod=loadProcessInstances&processId=" + pid);
		assertTrue(ins, ins.contains("\"instanceId\":\"" + iid + "\""));
		assertEquals(TASK1, queryOne("select task_def_key_ from act_ru_task where proc_inst_id_=?", iid));
		String steps = get(E + "?themethod=getProcessInstanceSteps&iid=" + iid);
		assertTrue(steps, steps.contains("\"actId\":\"" + START + "\"") && steps.contains("\"actId\":\"" + TASK1 + "\",\"taskId\""));
	}

	public void testAnEmptyCanvasIsNotDeployed() throws Exception {
		login();
		String model = newModel("empty" + System.currentTimeMillis());
		get(E + "?themethod=deployModel&modelId=" + model);
		assertEquals("0", queryOne("select count(*) from act_re_deployment where category_=?", model));
	}

	/** Saving a flow's model marks the flow unpublished and drops the steps that the drawing no longer holds. */
	public void testSavedModelResyncsTheFlowsSteps() throws Exception {
		drawnFlow("ASV" + System.currentTimeMillis() % 100000);
		exec("update cfg_wf_info set flowver='1.0',status=1 where flowid=?", flowid);
		exec("insert into cfg_wfs_info (flowid,stepid,stepcode,stepname,steptype,description,delflag) values (?,?,'gone','已删步骤',3,'',0)", flowid, step2 + 1000);
		String r = post(E, "themethod", "afterSaveModel", "modelId", modelId);
		assertEquals("{\"successful\":\"true\",\"modelId\":\"" + modelId + "\"}", r.trim());
		assertEquals("0|", queryOne("select concat(status,'|',flowver) from cfg_wf_info where flowid=?", flowid));
		assertEquals("0", queryOne("select count(*) from cfg_wfs_info where flowid=? and stepcode='gone'", flowid));
		assertEquals(step1 + "," + step2, queryOne("select group_concat(stepid order by stepid) from cfg_wfs_info where flowid=? and steptype=3", flowid));
	}
}
