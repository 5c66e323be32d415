package com.galnevia.web.action.wbs.matrix;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The time phases of a project's scope and completion matrices: new phases, renaming, and the
 * phases carried into both matrices (XML), and a phase left out of the list dropped ("delete pj_timephase
 * where ..." without FROM, which the translator completes). A saved scope matrix (XML, as the matrix page
 * posts it) writes the project's scope tasks, and both matrices show them again.
 */
public class MatrixActionTest extends RecordTestSupport {

	public void testTimePhasesAndMatrices() throws Exception {
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "一阶段", "completePercent", "50",
				"phaseid", "-1", "phaseName", "二阶段", "completePercent", "100");
		assertEquals(2, count("select count(*) from pj_timephase where projectid=? and delflag=0", projectid));
		String first = queryOne("select phaseid from pj_timephase where projectid=? and phasename='一阶段'", projectid);
		String second = queryOne("select phaseid from pj_timephase where projectid=? and phasename='二阶段'", projectid);

		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", first, "phaseName", "需求阶段", "completePercent", "40",
				"phaseid", second, "phaseName", "二阶段", "completePercent", "100");
		assertEquals("需求阶段", queryOne("select phasename from pj_timephase where phaseid=?", first));
		assertEquals("40", queryOne("select completepercent from pj_timephase where phaseid=?", first));

		String page = post("/wbs/matrix/gettimeListAction.do", "projectID", projectid);
		assertTrue(page, page.contains("需求阶段") && page.contains("二阶段"));
		page = post("/wbs/matrix/scopeMatrixList.do", "projectID", projectid, "type", "0");
		assertTrue(page, page.contains("BoundMatrix") && page.contains("PhaseName=\"" + first + "|" + second + ",需求阶段|二阶段,40|100\""));
		page = post("/wbs/matrix/completeMatrixList.do", "projectID", projectid, "type", "0");
		assertTrue(page, page.contains("CompleteMatrix") && page.contains("需求阶段|二阶段"));

		// a phase left out of the list (and holding no workload) is dropped
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", first, "phaseName", "需求阶段", "completePercent", "100");
		assertEquals(first, queryOne("select group_concat(phaseid) from pj_timephase where projectid=?", projectid));
	}

	public void testScopeMatrixSavedAndShown() throws Exception {
		String[] phases = twoPhases();
		String first = phases[0], second = phases[1];
		String task = " subsystemid1=\"0\" subsystemid2=\"0\" unitnumber=\"0\" assessver=\"0\" PhaseSum=\"0\">";
		String xml = "<BoundMatrix Param=\"" + projectid + ",null,null\"><Function/><Business/><Insert>"
				+ "<Task WBS=\"1.1\" WBS2=\"1.1\" Name=\"登录\" Description=\"登录功能\" State=\"1\" Sort=\"2\" PRI=\"3\" Complex=\"4\"" + task
				+ "<Phase ID=\"" + first + "\" Value=\"10\" tmp=\"\"/><Phase ID=\"" + second + "\" Value=\"20\" tmp=\"\"/></Task>"
				+ "<Task WBS=\"1.2\" WBS2=\"1.2\" Name=\"报表\" Description=\"报表功能\" State=\"5\" Sort=\"6\" PRI=\"7\" Complex=\"8\"" + task
				+ "<Phase ID=\"" + first + "\" Value=\"30\" tmp=\"\"/><Phase ID=\"" + second + "\" Value=\"40\" tmp=\"\"/></Task>"
				+ "</Insert><Update/><Delete/></BoundMatrix>";
		postScope(xml);

		String page = post("/wbs/matrix/scopeMatrixList.do", "projectID", projectid, "type", "3");
		assertTrue(page, page.contains("Name=\"登录\"") && page.contains("Complex=\"8\" PRI=\"7\" State=\"5\" Sort=\"6\"")
				&& page.contains("&lt;Phase ID=\"" + second + "\" Value=\"40.0\""));
		page = post("/wbs/matrix/completeMatrixList.do", "projectID", projectid, "type", "3");
		assertTrue(page, page.contains("Name=\"报表\"") && page.contains("Value=\"30.0\" Actual=\"0.0\""));
		// a time phase holding workload is not removed
		page = post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", first, "phaseName", "一期", "completePercent", "50");
		assertTrue(page, page.contains("不能删除此时间段"));
	}

	/** The previous version of the scope matrix (type 1) is the baseline before the project's latest: 10, not the latest 20. */
	public void testScopeMatrixOfThePreviousBaseline() throws Exception {
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "一期", "completePercent", "100");
		String phase = queryOne("select phaseid from pj_timephase where projectid=?", projectid);
		String attrs = " WBS=\"1.1\" WBS2=\"1.1\" Name=\"登录\" Description=\"d\" State=\"1\" Sort=\"2\" PRI=\"3\" Complex=\"4\""
				+ " subsystemid1=\"0\" subsystemid2=\"0\" unitnumber=\"0\" assessver=\"0\" PhaseSum=\"0\">";
		saveScope("<Insert><Task" + attrs + "<Phase ID=\"" + phase + "\" Value=\"10\" tmp=\"\"/></Task></Insert><Update/>");
		String item = queryOne("select tempconvertid from cfg_procconverttemp where relatedobject='1' and typename='0' and objtablename='tk_baseinfo_scope'");
		post("/system/flow/insertFlowTypeAction.do", "name", "范围基准", "description", "d", "relatedobject", "1", "executeNumber", "0",
				"key", "0001", "typeNameID", "0", "typeValue", item + ";");
		String type = queryOne("select max(type) from cfg_processtype where name='范围基准'");
		post("/system/flow/addAction.do", "processname", "范围基准", "description", "d", "type", type, "departementid", "1", "fixworkflow", "1", "approvaltype", "0");
		String template = queryOne("select max(processtemplateid) from cfg_process where processname='范围基准'");
		try {
			post("/wbs/execProcessAction.do", "projectID", projectid, "phaseID", "0", "processID", template, "procType", type);
			String task = queryOne("select taskid from tk_taskscopeinfo where projectid=? and taskname='登录'", projectid);
			Thread.sleep(5);
			saveScope("<Insert/><Update><Task ID=\"" + task + "\"" + attrs + "<Phase ID=\"" + phase + "\" Value=\"20\" tmp=\"" + task + "\"/></Task></Update>");
			post("/wbs/execProcessAction.do", "projectID", projectid, "phaseID", "0", "processID", template, "procType", type);
			assertEquals("2", queryOne("select count(distinct taskver) from tk_taskscopeinfo_his where projectid=?", projectid));
			String page = post("/wbs/matrix/scopeMatrixList.do", "projectID", projectid, "type", "1");
			assertTrue(page, page.contains("&lt;Phase ID=\"" + phase + "\" Value=\"10.0\""));
		} finally {
			exec("delete from cfg_process where processtemplateid=?", template);
			exec("delete from cfg_procconvert where type=?", type);
			exec("delete from cfg_processtype where type=?", type);
		}
	}

	/** A row deleted from the completion matrix goes by the task id that its tmp ("id-fraction", as the matrix lists it) names. */
	public void testCompleteMatrixDeletesTheRowItLists() throws Exception {
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "一期", "completePercent", "100");
		String phase = queryOne("select phaseid from pj_timephase where projectid=?", projectid);
		String attrs = " Description=\"d\" State=\"1\" Sort=\"2\" PRI=\"3\" Complex=\"4\" subsystemid1=\"0\" subsystemid2=\"0\" unitnumber=\"0\" assessver=\"0\">";
		saveScope("<Insert><Task WBS=\"1.1\" WBS2=\"1.1\" Name=\"登录\"" + attrs + "<Phase ID=\"" + phase + "\" Value=\"10\" tmp=\"\"/></Task>"
				+ "<Task WBS=\"1.2\" WBS2=\"1.2\" Name=\"报表\"" + attrs + "<Phase ID=\"" + phase + "\" Value=\"20\" tmp=\"\"/></Task></Insert><Update/>");
		String task = queryOne("select taskid from tk_taskscopeinfo where projectid=? and taskname='报表'", projectid);
		String row = "<Task WBS=\"1.2\" WBS2=\"1.2\" Name=\"报表\"" + attrs + "<Phase ID=\"" + phase + "\" Value=\"20\" Actual=\"20\" Persent=\"100\" tmp=\"";
		postMatrix("saveCompleteMatrixAction", "<CompleteMatrix Param=\"" + projectid + ",1\"><Insert/><Update>" + row + task + "-0.0\"/></Task></Update><Delete/></CompleteMatrix>");
		Matcher m = Pattern.compile("Name=\"报表\".*?tmp=\"([^\"]+)\"").matcher(post("/wbs/matrix/completeMatrixList.do", "projectID", projectid, "type", "3"));
		assertTrue(m.find());
		postMatrix("saveCompleteMatrixAction", "<CompleteMatrix Param=\"" + projectid + ",1\"><Insert/><Update/><Delete>" + row + m.group(1) + "\"/></Task></Delete></CompleteMatrix>");
		assertEquals(1, count("select count(*) from tk_taskscopeinfo where projectid=? and taskname='登录'", projectid));
		assertEquals(0, count("select count(*) from tk_taskscopeinfo where projectid=? and taskname='报表'", projectid));
	}

	/** A quote in a task's name is saved as typed: on the new row, on its edit in the scope matrix and in the completion matrix. */
	public void testQuoteInTaskName() throws Exception {
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "一期", "completePercent", "100");
		String phase = queryOne("select phaseid from pj_timephase where projectid=?", projectid);
		String attrs = " WBS=\"1.1\" WBS2=\"1.1\" Description=\"Bob's\" State=\"1\" Sort=\"2\" PRI=\"3\" Complex=\"4\" subsystemid1=\"0\" subsystemid2=\"0\" unitnumber=\"0\" assessver=\"0\">";
		saveScope("<Insert><Task Name=\"O'Brien\"" + attrs + "<Phase ID=\"" + phase + "\" Value=\"10\" tmp=\"\"/></Task></Insert><Update/>");
		String task = queryOne("select taskid from tk_taskscopeinfo where projectid=? and taskname=?", projectid, "O'Brien");
		assertNotNull(task);
		saveScope("<Insert/><Update><Task ID=\"" + task + "\" Name=\"O'Brien 2\"" + attrs + "<Phase ID=\"" + phase + "\" Value=\"20\" tmp=\"" + task + "\"/></Task></Update>");
		assertEquals("O'Brien 2", queryOne("select taskname from tk_taskscopeinfo where taskid=?", task));
		postMatrix("saveCompleteMatrixAction", "<CompleteMatrix Param=\"" + projectid + ",1\"><Insert/><Update><Task Name=\"O'Brien 3\"" + attrs
				+ "<Phase ID=\"" + phase + "\" Value=\"20\" Actual=\"5\" Persent=\"50\" tmp=\"" + task + "-0.0\"/></Task></Update><Delete/></CompleteMatrix>");
		assertEquals("O'Brien 3", queryOne("select taskname from tk_taskscopeinfo where taskid=?", task));
	}

	/**
	 * A row deleted in the save that first meets a new phase stays deleted: the new phase takes copies of the tasks of
	 * the first phase, and the deleted row's tasks (its tmp ids) are left out, in both matrices.
	 */
	public void testRowDeletedAsANewPhaseIsFilledStaysDeleted() throws Exception {
		String[] made = twoPhases();
		String p1 = made[0], p2 = made[1];
		String attrs = " Description=\"d\" State=\"1\" Sort=\"2\" PRI=\"3\" Complex=\"4\" subsystemid1=\"0\" subsystemid2=\"0\" unitnumber=\"0\" assessver=\"0\">";
		String rows = "";
		for (int i = 1; i <= 3; i++)
			rows += "<Task WBS=\"1." + i + "\" WBS2=\"1." + i + "\" Name=\"任务" + i + "\"" + attrs + "<Phase ID=\"" + p1 + "\" Value=\"10\" tmp=\"\"/><Phase ID=\""
					+ p2 + "\" Value=\"20\" tmp=\"\"/></Task>";
		saveScope("<Insert>" + rows + "</Insert><Update/>");
		String phases = "select group_concat(concat('<Phase ID=\"',phaseid,'\" Value=\"0\" Actual=\"0\" Persent=\"0\" tmp=\"',taskid,?,'\"/>') separator '')"
				+ " from tk_taskscopeinfo where projectid=? and taskname=?";
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", p1, "phaseName", "一期", "completePercent", "50",
				"phaseid", p2, "phaseName", "二期", "completePercent", "100", "phaseid", "-1", "phaseName", "三期", "completePercent", "100");
		postScope("<BoundMatrix Param=\"" + projectid + ",0,0\"><Function/><Business/><Insert/><Update/><Delete><Task ID=\"0\" WBS=\"1.2\" Name=\"任务2\">"
				+ queryOne(phases, "", projectid, "任务2") + "</Task></Delete></BoundMatrix>");
		assertEquals(0, count("select count(*) from tk_taskscopeinfo where projectid=? and taskname='任务2'", projectid));
		String p3 = queryOne("select phaseid from pj_timephase where projectid=? and phasename='三期'", projectid);
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", p1, "phaseName", "一期", "completePercent", "50", "phaseid", p2,
				"phaseName", "二期", "completePercent", "100", "phaseid", p3, "phaseName", "三期", "completePercent", "100", "phaseid", "-1", "phaseName", "四期", "completePercent", "100");
		postMatrix("saveCompleteMatrixAction", "<CompleteMatrix Param=\"" + projectid + ",0\"><Insert/><Update/><Delete><Task ID=\"0\" WBS=\"1.3\" Name=\"任务3\">"
				+ queryOne(phases, "-0.0", projectid, "任务3") + "</Task></Delete></CompleteMatrix>");
		String page = post("/wbs/matrix/scopeMatrixList.do", "projectID", projectid, "type", "3");
		assertTrue(page, page.contains("Name=\"任务1\"") && !page.contains("任务2") && !page.contains("任务3"));
	}

	/** A phase added after the first save gets its own phase row, named as written: ALPHA beside Alpha. */
	public void testNewPhaseNamedLikeAnotherInOtherCaseGetsItsRow() throws Exception {
		try {
			post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "Alpha", "completePercent", "50");
			String p1 = queryOne("select phaseid from pj_timephase where projectid=?", projectid);
			saveScope("<Insert><Task WBS=\"1.1\" WBS2=\"1.1\" Name=\"T1\" Description=\"d\" State=\"1\" Sort=\"2\" PRI=\"3\" Complex=\"4\" subsystemid1=\"0\""
					+ " subsystemid2=\"0\" unitnumber=\"0\" assessver=\"0\"><Phase ID=\"" + p1 + "\" Value=\"10\" tmp=\"\"/></Task></Insert><Update/>");
			post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", p1, "phaseName", "Alpha", "completePercent", "50",
					"phaseid", "-1", "phaseName", "ALPHA", "completePercent", "100");
			String p2 = queryOne("select max(phaseid) from pj_timephase where projectid=?", projectid);
			String key = "select taskid from tk_taskscopeinfo where projectid=? and sequencekey=?";
			postScope("<BoundMatrix Param=\"" + projectid + "," + queryOne(key, projectid, "10010001") + "," + queryOne(key, projectid, "10010002")
					+ "\"><Function/><Business/><Insert/><Update/><Delete/></BoundMatrix>");
			String phaseRow = "select %s from tk_taskscopeinfo where projectid=? and phaseid=? and length(sequencekey)=12";
			assertEquals("ALPHA", queryOne(String.format(phaseRow, "taskname"), projectid, p2));
			assertEquals(queryOne(String.format(phaseRow, "taskid"), projectid, p2),
					queryOne("select parenttaskid from tk_taskscopeinfo where projectid=? and phaseid=? and taskname='T1'", projectid, p2));
		} finally {
			exec("delete from tk_taskscopeinfo where projectid=?", projectid);
			exec("delete from pj_timephase where projectid=?", projectid);
		}
	}

	private void saveScope(String body) throws Exception {
		postScope("<BoundMatrix Param=\"" + projectid + ",null,null\"><Function/><Business/>" + body + "<Delete/></BoundMatrix>");
	}

	private void postScope(String xml) throws Exception {
		postMatrix("saveScopeMatrixAction", xml);
	}

	private void postMatrix(String action, String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/matrix/" + action + ".do?projectID=" + projectid).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		OutputStream out = c.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
	}

	/** The project's phases 一期 (50%) and 二期 (100%), made on the phase list: their ids. */
	private String[] twoPhases() throws Exception {
		post("/wbs/matrix/edittimeListAction.do", "projectID", projectid, "phaseid", "-1", "phaseName", "一期", "completePercent", "50",
				"phaseid", "-1", "phaseName", "二期", "completePercent", "100");
		String q = "select phaseid from pj_timephase where projectid=? and phasename=?";
		return new String[] { queryOne(q, projectid, "一期"), queryOne(q, projectid, "二期") };
	}
}
