package com.galnevia.web.action;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * Project search criteria: RightAction keeps the characteristic conditions in the session for the
 * project search; a characteristic id that is not a number is refused.
 */
public class RightActionTest extends OrgTestCase {

	public void testCriteriaAreKept() throws Exception {
		login();
		String page = post("/rightAction.do", "charac_S_12", "甲", "charac_I_13", "5", "charac_L_14", "3", "charac_L_14", "4", "other", "x");
		assertTrue(page, page.contains("<title>success</title>"));

		page = post("/rightAction.do", "charac_S_x", "甲");
		assertTrue(page, page.contains("未知的错误信息!"));
	}
}
