package com.galnevia.web.action.bpm.process;

import com.galnevia.WebTestCase;

/**
 * Job "work lists": my turn, started by me and processed, each with its search settings and page.
 */
public class ProcessActionTest extends WebTestCase {

	public void testMyWorkLists() throws Exception {
		login();
		for (String m : new String[] { "wfMyTurnSteps", "wfStartedByMe", "wfProcessed" }) {
			String page = get("/bpm/process/processAction.do?method=" + m);
			assertTrue(m + page, page.contains("id=\"searchVo\""));
			assertTrue(m + page, page.contains("pageNum"));
		}
	}
}
