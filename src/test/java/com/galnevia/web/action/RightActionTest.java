package com.galnevia.web.action;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * Project search criteria: RightAction keeps the characteristic conditions in the session for the
 * project search, which saves them in its filter; a characteristic id that is not a number is refused.
 */
public class RightActionTest extends OrgTestCase {

	public void testCriteriaAreKept() throws Exception {
		login();
		String page = post("/rightAction.do", "charac_S_12", "甲", "charac_I_13", "5", "charac_L_14", "3", "charac_L_14", "4", "other", "x");
		assertTrue(page, page.contains("<title>success</title>"));
		String tag = "特性查" + System.nanoTime() % 100000;
		try {
			post("/wbs/projectTreeAction.do", "viewType", "searchproject", "isFilter", "1", "filterid", "0", "filtername", tag, "filterdescription", "",
					"projectName", tag, "projectCode", "", "departmentid", "", "parentProjectCode", "", "parentProjectName", "", "description", "",
					"projectStatus", "", "projectType", "", "startYear", "", "type", "");
			String cond = queryOne("select filtercond1 from userfilter where filtername=?", tag);
			assertTrue(cond, cond != null && cond.contains("cID=\"12\" cv=\"甲\"") && cond.contains("cID=\"13\" cv=\"5\"") && cond.contains("cv=\"3_4\""));
		} finally {
			exec("delete from userfilter where filtername=?", tag);
		}

		page = post("/rightAction.do", "charac_S_x", "甲");
		assertTrue(page, page.contains("未知的错误信息!"));
	}
}
