package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.WebTestCase;

/**
 * Opening a standard report by its name: the ids of the user's projects, departments and contracts and
 * the size of his monitoring scope are gathered, and the named report page is forwarded
 * to.
 */
public class GetReportByNameActionTest extends WebTestCase {

	public void testReportPageIsForwardedTo() throws Exception {
		login();
		String r = get("/cmmi/stdReport/getReportByNameAction.do?rpname=/std/pjBaseinfoList.raq&pagename=pjBaseinfoList.jsp&objtype=1");
		// the report engine's pages are not part of this program: the forward ends at the missing page
		assertEquals(r, 404, status);
		assertTrue(r, r.contains("pjBaseinfoList.jsp") && !r.contains("errorMessage"));
	}
}
