package com.galnevia.web.action.mywork.userpanel;

import com.galnevia.WebTestCase;

/**
 * The user's panel of a work list (userpanelService): its stored filter and the labels of its controls.
 */
public class GetUserpanelActionTest extends WebTestCase {

	public void testPanelOfTheWorkList() throws Exception {
		login();
		String page = get("/mywork/userpanel/getUserpanelAction.do");
		assertTrue(page, page.contains("id=\"userpanel\"") && page.contains("id=\"ctls\""));
	}

	/** The stored panel comes back with the object type it was saved under. */
	public void testStoredPanelKeepsItsObjectType() throws Exception {
		login();
		get("/mywork/userpanel/getOprsAction.do?objtype=101&filter=91&ff1=5&ff2=9");
		String page = get("/mywork/userpanel/getUserpanelAction.do?objtype=101");
		assertTrue(page, page.contains("<th>objtype</th><td>101</td>"));
	}
}
