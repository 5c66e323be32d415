package com.galnevia.web.action.bpm.process;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "start a flow on an entity": the start goes to the Activiti engine, which refuses a flow that was never
 * published (deployed), and no instance is written. Publishing needs the model drawn and saved through the
 * Activiti Modeler's REST service, which this program does not hold.
 */
public class UTFProcessActionTest extends BpmTestCase {

	public void testAnUnpublishedFlowDoesNotStart() throws Exception {
		login();
		int flowid = newFlow("U" + System.currentTimeMillis(), null, -1);
		String r = get("/bpm/process/uTFProcessAction.do?method=startFlow&objecttype=1&objectid=5&flowid=" + flowid);
		assertTrue(r, r.startsWith("{\"successProperty\":false,\"data\":null,"));
		assertTrue(r, r.contains("processDefinitionKey and processDefinitionId are null"));
		assertEquals("0", queryOne("select count(*) from obj_wf_info where flowid=?", flowid));
	}
}
