package com.galnevia.web.action.bpm.monitor;

import com.galnevia.WebTestCase;

/**
 * Job "administrator intervention": the list of running instances as JSON.
 */
public class WFInterventionActionTest extends WebTestCase {

	public void testInstanceList() throws Exception {
		login();
		String r = get("/bpm/monitor/wFInterventionAction.do?method=getWFInterventionListData&start=0&limit=10").trim();
		assertTrue(r, r.startsWith("{totalProperty:") && r.contains(",successProperty:true,root:["));
	}
}
