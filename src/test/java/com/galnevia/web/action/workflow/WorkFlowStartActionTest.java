package com.galnevia.web.action.workflow;

import java.io.File;

/**
 * Job "enable or disable a flow": enabling writes the OSWorkflow descriptor under mspLocalFile and lists it in
 * workflows.xml; names and codes of flows and steps are checked for uniqueness.
 */
public class WorkFlowStartActionTest extends OldFlowTestCase {

	public void testEnableWritesTheDescriptorAndDisable() throws Exception {
		login();
		int flowid = enabledFlow()[0];
		File xml = new File("target/msp/1_T" + flowid + ".xml");
		assertTrue(xml.getAbsolutePath(), xml.exists());
		String descriptor = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "GB2312");
		assertTrue(descriptor, descriptor.contains("OSWorkflow 2.8"));
		assertTrue(descriptor, descriptor.contains("<step id=\"2\" name=\"A1\">"));
		assertTrue(descriptor, descriptor.contains("<step id=\"3\" name=\"A2\">"));
		String list = new String(java.nio.file.Files.readAllBytes(new File("target/msp/workflows.xml").toPath()), "GB2312");
		assertTrue(list, list.contains("location=\"1_T" + flowid + ".xml\""));

		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "1", "flowid", "" + flowid).trim());
		assertEquals("0", queryOne("select status from cfg_workflow where flowid=?", flowid));
	}

	/** A join step (type 10) after two side-by-side steps: enabling writes its join, waiting for both to be finished. */
	public void testJoinStepWaitsForItsPredecessors() throws Exception {
		login();
		int[] f = joinFlow("汇合");
		int flowid = f[0], p1 = f[1], p2 = f[2], join = f[3];
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		String descriptor = new String(java.nio.file.Files.readAllBytes(new File("target/msp/1_T" + flowid + ".xml").toPath()), "GB2312");
		int at = descriptor.indexOf("<join id=\"" + join + "\">");
		assertTrue(descriptor, at > 0);
		String j = descriptor.substring(at, descriptor.indexOf("</join>", at));
		assertTrue(j, j.contains("<arg name=\"stepId\">" + p1 + "</arg>") && j.contains("<arg name=\"stepId\">" + p2 + "</arg>"));
	}

	public void testNamesAndCodesMustBeUnique() throws Exception {
		login();
		int flowid = newFlow("Unique");
		String name = queryOne("select flowname from cfg_workflow where flowid=?", flowid);
		String r = post(W + "/workFlowStartAction.do", "check", "2", "type", "1", "flowname", name, "flowcode", "T" + flowid);
		assertTrue(r, r.contains("流程名称已经存在") && r.contains("流程ID已经存在"));
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "2", "type", "2", "flowname", name).trim());
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "2", "flowid", "" + flowid, "type", "1", "flowname", name, "flowcode", "T" + flowid).trim());
		// names and codes are compared as written: differing only in letter case they are free
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "2", "type", "1", "flowname", name.toUpperCase(), "flowcode", "t" + flowid).trim());

		addStep(flowid, "Audit", "A1");
		r = post(W + "/workFlowStartAction.do", "check", "3", "flowid", "" + flowid, "stepname", "Audit", "stepcode", "A9");
		assertTrue(r, r.contains("步骤名称已经存在") && !r.contains("步骤ID已经存在"));
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "3", "flowid", "" + flowid, "stepid", "2", "stepname", "Audit", "stepcode", "A1").trim());
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "3", "flowid", "" + flowid, "stepname", "AUDIT", "stepcode", "a1").trim());
	}

	public void testARunningFlowCannotBeEnabledAgain() throws Exception {
		login();
		int flowid = enabledFlow()[0];
		start(flowid, newProject("运行中"));
		String r = post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid);
		assertTrue(r, r.contains("该流程正在执行中"));
	}

	/** A flow coded in Chinese is listed in workflows.xml (declared gb2312, written in the platform's charset) under its code and starts. */
	public void testAFlowCodedInChineseStarts() throws Exception {
		login();
		int flowid = newFlow("中文编码");
		exec("update cfg_workflow set flowcode=? where flowid=?", "审批" + flowid, flowid);
		int step = addStep(flowid, "审核", "审核");
		route(flowid, 1, 1, step);
		route(flowid, step, 4, 10001);
		handler(flowid, step, 1);
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int project = newProject("中文流程");
		int wfid = start(flowid, project);
		for (String table : new String[] { "obj_wfstep_exp", "obj_wfstep", "obj_workflow" })
			exec("delete from " + table + " where wfid=?", wfid);
		for (String table : new String[] { "cfg_wfstep_next", "cfg_wfstep_access", "cfg_wfstep_user", "cfg_wfstep", "cfg_workflow" })
			exec("delete from " + table + " where flowid=?", flowid);
		exec("delete from pj_baseinfo where projectid=?", project);
	}
}
