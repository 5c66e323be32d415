package com.galnevia.web.action.workflow;

/**
 * Job "configure steps": steps, their handlers and their routing, as the step screens save them.
 */
public class FlowStepInfoActionTest extends OldFlowTestCase {

	public void testStepsHandlersAndRoutes() throws Exception {
		login();
		int flowid = newFlow("步骤配置");
		int s1 = addStep(flowid, "审核", "A1");
		int s2 = addStep(flowid, "批准", "A2");
		assertEquals(2, s1);
		assertEquals(3, s2);
		assertEquals("审核", queryOne("select stepname from cfg_wfstep where flowid=? and stepid=?", flowid, s1));
		// an approval step gets its handler row and a read/write access row at once
		assertEquals("0", queryOne("select initusertype from cfg_wfstep_user where flowid=? and stepid=?", flowid, s2));
		assertEquals("10107", queryOne("select domainid from cfg_wfstep_access where flowid=? and stepid=?", flowid, s1));

		route(flowid, 1, 1, s1);
		route(flowid, s1, 4, s2);
		assertEquals("" + s2, queryOne("select nextstep from cfg_wfstep_next where flowid=? and stepid=?", flowid, s1));
		assertEquals("SYS_NULL", queryOne("select condcode from cfg_wfstep_next where flowid=? and stepid=1", flowid));

		String page = post(W + "/flowStepClAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s1, "steptype", "4",
				"firperson", "1", "productpm", "1", "properson", "0", "lastperson", "0", "startwfperson", "0");
		assertTrue(page, page.contains("系统管理员"));
		assertEquals("1", queryOne("select inituserid from cfg_wfstep_user where flowid=? and stepid=? and initusertype=1", flowid, s1));

		page = get(W + "/flowStepListAction.do?objecttype=1&flowid=" + flowid);
		assertTrue(page, page.contains("审核") && page.contains("批准") && page.contains("Finish"));
	}
}
