package com.galnevia.web.action.bpm.engine;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "deploy a model and run it in the engine": a model saved through the model screen and drawn (the
 * Modeler's part, see BpmFlowTestCase) is deployed, listed with its process, started, and its instance shows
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
}
