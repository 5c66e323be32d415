package com.galnevia.web.action.bpm.process;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "start a flow on an entity": the start goes to the Activiti engine, which refuses a flow that was never
 * published (deployed), and no instance is written. Publishing needs the model drawn and saved through the
 * Activiti Modeler's REST service, which this program does not hold. A flow instance's operation log lists its
 * entries, filtered by operation type.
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

	public void testFlowLogListsItsOperationsByType() throws Exception {
		login();
		int flowid = newFlow("L" + System.currentTimeMillis(), null, -1);
		String log = "insert into obj_wf_log (id,entityid,itemid,wfid,wfstepid,flowid,stepid,opertype,operuser,opertime,delflag,opiniton,note)"
				+ " values (?,1,5,96300,?,?,-1,?,'1',sysdate,0,?,?)";
		try {
			exec(log, 96301, 1, flowid, "WFS_SUBMIT", "PASS", "agreed");
			exec(log, 96302, 2, flowid, "WFS_PRINT", "", "printed");
			String r = get("/bpm/process/uTFProcessAction.do?method=getWFLogs&flowInsId=96300&opertype=WFS_PRINT");
			assertTrue(r, r.startsWith("{\"successProperty\":true,\"totalProperty\":1,\"root\":[{\"id\":96302,"));
			assertTrue(r, r.contains("\"wfstepid\":2,") && r.contains("\"note\":\"printed\""));
		} finally {
			exec("delete from obj_wf_log where wfid=96300");
		}
	}
}
