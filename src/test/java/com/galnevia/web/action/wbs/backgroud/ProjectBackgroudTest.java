package com.galnevia.web.action.wbs.backgroud;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The background of a project: written once, then changed.
 */
public class ProjectBackgroudTest extends ProjectTestCase {

	public void testSaveAndChangeTheBackground() throws Exception {
		String p = String.valueOf(newProject("背景项目"));
		post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p, "status", "1", "backgroudId", "0", "customerInfo", "省电力公司",
				"keyRequire", "按期上线", "projectTarget", "统一平台", "projectScope", "三个子系统", "acceptCriteria", "验收测试通过");
		String id = queryOne("select backgroudid from pj_backgroud where projectid=?", p);
		assertEquals("统一平台", queryOne("select projecttarget from pj_backgroud where backgroudid=?", id));
		baseline(p, "pj_backgroud");

		post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p, "status", "1", "backgroudId", id, "customerInfo", "省电力公司",
				"keyRequire", "按期上线", "projectTarget", "统一平台二期", "projectScope", "三个子系统", "acceptCriteria", "验收测试通过");
		assertEquals("1", queryOne("select count(*) from pj_backgroud where projectid=?", p));
		String page = post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p);
		assertTrue(page, page.contains("统一平台二期"));
		// the first baseline (type 0) keeps the first target, the latest (type 2) the changed one
		baseline(p, "pj_backgroud");
		for (String t : new String[] { "0", "2" }) {
			page = post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p, "type", t);
			assertTrue(page, page.contains("统一平台") && page.contains("统一平台二期") == t.equals("2"));
		}
		// a type outside 0-3 cannot be read and is reported, not shown as an empty background
		assertTrue(post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p, "type", "4").contains("errorMessage\">"));
	}

	/** The practice policy is saved with the other fields; it was not read, so the text "null" was stored over it. */
	public void testSavesThePracticePolicy() throws Exception {
		String p = String.valueOf(newProject("背景规范项目"));
		post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p, "status", "1", "backgroudId", "0", "customerInfo", "市水务局",
				"keyRequire", "汛期前上线", "projectTarget", "调度平台", "projectScope", "两个子系统", "acceptCriteria", "联调通过",
				"practicePolicy", "按季度评审");
		assertEquals("按季度评审", queryOne("select practicepolicy from pj_backgroud where projectid=?", p));
	}

	/** A background text longer than 200 characters is kept whole and shown; the save was refused as too long. */
	public void testKeepsALongProjectScope() throws Exception {
		String p = String.valueOf(newProject("背景长文项目"));
		StringBuilder scope = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			scope.append("一期建设覆盖调度、计量、营销三个子系统及其接口第").append(i).append("段。");
		}
		post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p, "status", "1", "backgroudId", "0", "customerInfo", "市水务局",
				"keyRequire", "汛期前上线", "projectTarget", "调度平台", "projectScope", scope.toString(), "acceptCriteria", "联调通过");
		String page = post("/wbs/backgroud/projectBackgroudAction.do", "projectID", p);
		assertTrue(page, page.contains(scope.toString()));
	}
}
