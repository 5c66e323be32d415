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
}
