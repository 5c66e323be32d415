package com.galnevia.web.action.system.plan;

import com.galnevia.WebTestCase;

/**
 * Methodology templates: a group, a template in it (a repeated name is refused) and the template tree's data,
 * two stages, their order changed, a stage's workflow lock edited, the phase tree, a stage deleted, and the group that cannot be deleted while
 * it holds a template.
 * These screens post UTF-8, so the names are plain.
 */
public class MethodTemplateTest extends WebTestCase {

	public void testGroupTemplateAndStages() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addGroupAction.do", "paraname", "group" + s, "description", "d");
		String group = queryOne("select paraid from cfg_dictionarypara where paratypename='CMN_WORKFLOW_TYPE' and paraname=?", "group" + s);
		assertTrue(post("/system/plan/addPhaseAction.do", "templatename", "waterfall" + s, "description", "d", "groupid", group)
				.contains("\"successProperty\":true"));
		String page = post("/system/plan/addPhaseAction.do", "templatename", "waterfall" + s, "description", "d", "groupid", group);
		assertTrue(page, page.contains("模板名称重复"));
		// a name differing only in letter case is another template
		page = post("/system/plan/addPhaseAction.do", "templatename", "Waterfall" + s, "description", "d", "groupid", group);
		assertTrue(page, page.contains("\"successProperty\":true"));
		String other = queryOne("select methodtemplateid from cfg_method where templatename=?", "Waterfall" + s);
		exec("delete from pj_phase where methodtemplateid=?", other);
		exec("delete from cfg_method where methodtemplateid=?", other);
		String method = queryOne("select methodtemplateid from cfg_method where templatename=?", "waterfall" + s);
		assertFalse("0".equals(method));
		page = post("/system/plan/firstTreeAction.do", "sdo", "pjTreeData");
		assertTrue(page, page.contains("\"name\":\"waterfall" + s + "\""));

		String[] stage = { "methodtemplateID", method, "phaseID", "0", "parentPhaseID", "0", "phaseOrStep", "0", "description", "d",
				"remark", "r", "delFlag", "0", "workflowFlag", "0", "initFlag", "0", "planWorkload", "10", "percent", "50", "phasetype", "21" };
		post("/system/plan/addStageAction.do", with(stage, "phaseName", "design"));
		post("/system/plan/addStageAction.do", with(stage, "phaseName", "build"));
		String design = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='design'", method);
		String build = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='build'", method);
		assertTrue(queryOne("select sequencekey from pj_phase where phaseid=?", design).compareTo(queryOne("select sequencekey from pj_phase where phaseid=?", build)) < 0);
		post("/system/plan/stageDownAction.do", "phaseid", design, "methodtemplateid", method);
		assertTrue(queryOne("select sequencekey from pj_phase where phaseid=?", design).compareTo(queryOne("select sequencekey from pj_phase where phaseid=?", build)) > 0);
		page = post("/system/plan/getPhaseTreeDataAction.do", "methodtemplateid", method);
		assertTrue(page, page.contains("'phaseName':'build'") && page.contains("'phaseName':'waterfall" + s + "'"));

		post("/system/plan/updateStageAction.do", "methodtemplateid", method, "phaseid", design, "phasename", "design", "description", "d",
				"remark", "r", "ismantor", "0", "parentphaseid", "top", "phaseOrStep", "0", "fixworkflow", "1", "workload", "10", "percent", "50");
		assertEquals("1", queryOne("select fixworkflow from pj_phase where phaseid=?", design));

		post("/system/plan/delPhaseAction.do", "phaseid", build, "methodtemplateid", method);
		assertNull(queryOne("select phaseid from pj_phase where phaseid=?", build));
		page = post("/system/plan/delStageAction.do", "methodtemplateid", method);
		assertTrue(page, page.contains("模板下还有阶段数据，不能删除"));
		page = post("/system/plan/delGroupAction.do", "paraid", group);
		assertTrue(page, page.contains("分组下还有模板，不能删除"));
	}

	/** A stage holding a step is not deleted, and the system log does not record it as deleted. */
	public void testStageWithStepIsKeptAndNotLoggedAsDeleted() throws Exception {
		login();
		String t = "keep" + Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addPhaseAction.do", "templatename", t, "description", "d", "groupid", "0");
		String method = queryOne("select methodtemplateid from cfg_method where templatename=?", t);
		String[] stage = { "methodtemplateID", method, "phaseID", "0", "description", "d", "remark", "r", "delFlag", "0", "workflowFlag", "0",
				"initFlag", "0", "planWorkload", "10", "percent", "50", "phasetype", "21" };
		post("/system/plan/addStageAction.do", with(stage, "parentPhaseID", "0", "phaseOrStep", "0", "phaseName", "plan"));
		String plan = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='plan'", method);
		post("/system/plan/addStageAction.do", with(stage, "parentPhaseID", plan, "phaseOrStep", "1", "phaseName", "draft"));

		String page = post("/system/plan/delPhaseAction.do", "phaseid", plan, "methodtemplateid", method);
		assertTrue(page, page.contains("本条记录无法删除"));
		assertNotNull(queryOne("select phaseid from pj_phase where phaseid=?", plan));
		assertEquals("0", queryOne("select count(*) from sys_log_temp where content=?", "删除阶段：" + t + "  plan"));
	}

	/** Moving a stage down and up again moves only its own template's steps, not those of another template's stage with the same key. */
	public void testStageMoveLeavesOtherTemplatesSteps() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addPhaseAction.do", "templatename", "mva" + s, "description", "d", "groupid", "0");
		post("/system/plan/addPhaseAction.do", "templatename", "mvb" + s, "description", "d", "groupid", "0");
		String a = queryOne("select methodtemplateid from cfg_method where templatename=?", "mva" + s);
		String b = queryOne("select methodtemplateid from cfg_method where templatename=?", "mvb" + s);
		String[] stage = { "phaseID", "0", "description", "d", "remark", "r", "delFlag", "0", "workflowFlag", "0", "initFlag", "0",
				"planWorkload", "10", "percent", "50", "phasetype", "21" };
		post("/system/plan/addStageAction.do", with(stage, "methodtemplateID", a, "parentPhaseID", "0", "phaseOrStep", "0", "phaseName", "a1"));
		post("/system/plan/addStageAction.do", with(stage, "methodtemplateID", a, "parentPhaseID", "0", "phaseOrStep", "0", "phaseName", "a2"));
		post("/system/plan/addStageAction.do", with(stage, "methodtemplateID", b, "parentPhaseID", "0", "phaseOrStep", "0", "phaseName", "b1"));
		String a1 = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='a1'", a);
		String b1 = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='b1'", b);
		post("/system/plan/addStageAction.do", with(stage, "methodtemplateID", b, "parentPhaseID", b1, "phaseOrStep", "1", "phaseName", "b1step"));
		String step = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='b1step'", b);
		String key = queryOne("select sequencekey from pj_phase where phaseid=?", step);
		assertEquals(queryOne("select sequencekey from pj_phase where phaseid=?", a1), queryOne("select sequencekey from pj_phase where phaseid=?", b1));

		post("/system/plan/stageDownAction.do", "phaseid", a1, "methodtemplateid", a);
		assertEquals(key + "/0", queryOne("select sequencekey||'/'||delflag from pj_phase where phaseid=?", step));
		post("/system/plan/stageUpAction.do", "phaseid", a1, "methodtemplateid", a);
		assertEquals(key + "/0", queryOne("select sequencekey||'/'||delflag from pj_phase where phaseid=?", step));
	}

	/** Opening a template's stage tree puts a step whose key strayed from its stage's back under the stage's key. */
	public void testStageTreeMendsAStrayStepKey() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addPhaseAction.do", "templatename", "seq" + s, "description", "d", "groupid", "0");
		String t = queryOne("select methodtemplateid from cfg_method where templatename=?", "seq" + s);
		String[] stage = { "phaseID", "0", "description", "d", "remark", "r", "delFlag", "0", "workflowFlag", "0", "initFlag", "0",
				"planWorkload", "10", "percent", "50", "phasetype", "21", "methodtemplateID", t };
		post("/system/plan/addStageAction.do", with(stage, "parentPhaseID", "0", "phaseOrStep", "0", "phaseName", "s1"));
		String s1 = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='s1'", t);
		post("/system/plan/addStageAction.do", with(stage, "parentPhaseID", s1, "phaseOrStep", "1", "phaseName", "s1step"));
		String step = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='s1step'", t);
		String key = queryOne("select sequencekey from pj_phase where phaseid=?", step);
		String parent = queryOne("select sequencekey from pj_phase where phaseid=?", s1);
		assertTrue(key, key.startsWith(parent) && key.length() > parent.length());
		exec("update pj_phase set sequencekey=? where phaseid=?", parent.replaceAll(".", "9") + key.substring(parent.length()), step);
		post("/system/plan/secondTreeAction.do", "methodtemplateid", t);
		assertEquals(key, queryOne("select sequencekey from pj_phase where phaseid=?", step));
	}

	/** A stage's edit page shows the percent the stage was saved with. */
	public void testStageEditPageShowsItsPercent() throws Exception {
		login();
		String t = "pct" + Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addPhaseAction.do", "templatename", t, "description", "d", "groupid", "0");
		String method = queryOne("select methodtemplateid from cfg_method where templatename=?", t);
		post("/system/plan/addStageAction.do", "methodtemplateID", method, "phaseID", "0", "parentPhaseID", "0", "phaseOrStep", "0",
				"phaseName", "test", "description", "d", "remark", "r", "delFlag", "0", "workflowFlag", "0", "initFlag", "0",
				"planWorkload", "10", "percent", "30", "phasetype", "21");
		String stage = queryOne("select phaseid from pj_phase where methodtemplateid=? and phasename='test'", method);
		String page = get("/system/plan/phaseInfoAction.do?phaseOrStep=0&methodtemplateID=" + method + "&phaseID=" + stage);
		assertTrue(page, page.contains("<th>percent</th><td>30.0</td>"));
	}

	/** The template's detail page shows the template. */
	public void testTemplateDetailPage() throws Exception {
		login();
		String t = "det" + Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addPhaseAction.do", "templatename", t, "description", "d", "groupid", "0");
		String page = get("/system/plan/viewPhaseDetailAction.do?methodtemplateid="
				+ queryOne("select methodtemplateid from cfg_method where templatename=?", t));
		assertTrue(page, page.contains("<th>phaseName</th><td>" + t + "</td>"));
	}

	/** A stage's detail page shows the stage. */
	public void testStageDetailPage() throws Exception {
		String method = templateWithStage("sd", "review");
		String page = get("/system/plan/viewStageAction.do?methodtemplateid=" + method + "&phaseid="
				+ queryOne("select phaseid from pj_phase where methodtemplateid=?", method));
		assertTrue(page, page.contains("<th>phaseName</th><td>review</td>") && page.contains("<th>workload</th><td>10.0</td>"));
	}

	/** Editing a template's description leaves its stages' planned workload as entered. */
	public void testTemplateEditKeepsStageWorkload() throws Exception {
		String method = templateWithStage("wl", "build");
		post("/system/plan/phaseUpdateAction.do", "methodtemplateID", method, "phaseName",
				queryOne("select templatename from cfg_method where methodtemplateid=?", method), "description", "d2", "remark", "r");
		String page = post("/system/plan/getPhaseTreeDataAction.do", "methodtemplateid", method);
		assertTrue(page, page.contains("'phaseName':'build','phaseorstep':'0','workload':'10.0'"));
	}

	/** A stage edited on its edit page keeps its type and its mark as the initial stage, which that page does not send. */
	public void testStageEditKeepsTypeAndInitialMark() throws Exception {
		String method = templateWithStage("ty", "plan");
		String stage = queryOne("select phaseid from pj_phase where methodtemplateid=?", method);
		post("/system/plan/updateStageAction.do", "methodtemplateid", method, "phaseid", stage, "phasename", "plan2", "description", "d",
				"remark", "r", "ismantor", "0", "parentphaseid", "top", "phaseOrStep", "0", "workload", "10", "percent", "50");
		assertEquals("plan2/21/1", queryOne("select phasename||'/'||phasetype||'/'||initphase from pj_phase where phaseid=?", stage));
	}

	/** A template whose stage is named with a quote is applied to a project, which gets the stage at the workload times the factor. */
	public void testTemplateWithQuoteAppliesToAProject() throws Exception {
		String method = templateWithStage("qt", "Bob's build");
		addProject(914001, "qt" + method, "QT914001");
		post("/phase/updatePhaseAction.do", "projectID", "914001", "type", "0", "method", method, "percent", "2");
		assertEquals("Bob's build/20", queryOne("select phasename||'/'||planworkload from pj_phase where projectid=914001"));
	}

	/** Logs in and adds a template (its id returned) with one initial stage of type 21 and workload 10. */
	private String templateWithStage(String prefix, String stage) throws Exception {
		login();
		String t = prefix + Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/system/plan/addPhaseAction.do", "templatename", t, "description", "d", "groupid", "0");
		String method = queryOne("select methodtemplateid from cfg_method where templatename=?", t);
		post("/system/plan/addStageAction.do", "methodtemplateID", method, "phaseID", "0", "parentPhaseID", "0", "phaseOrStep", "0",
				"phaseName", stage, "description", "d", "remark", "r", "delFlag", "0", "workflowFlag", "0", "initFlag", "1",
				"planWorkload", "10", "percent", "50", "phasetype", "21");
		return method;
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}
