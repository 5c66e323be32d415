package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "countersign": a running step asks users for their annotation, and bug notes are kept on the annotation;
 * the annotator answers, and a bug note is deleted.
 */
public class SendAnnotateOverActionTest extends OldFlowTestCase {

	public void testAskForAnnotationAndNoteBugs() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("会签");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);

		String page = post(WS + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "owner", "1,5", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		assertTrue(page, page.contains("/project/system/flow/annotateNextStepAction.do?objecttype=1&objectID=" + projectid));
		assertEquals("技术会签", queryOne("select annotatename from obj_wfstep_annotateinfo where wfid=? and wfstepid=?", wfid, step));
		String annotateid = queryOne("select annotateid from obj_annotateinfo where wfid=? and wfstepid=? and userid=1 and status=0", wfid, step);
		assertNotNull(annotateid);

		page = post(WS + "/updateAnnotateBugAction.do", "annotateid", annotateid, "bugid", "0", "bugtype", "1", "severity", "2", "remark", "缺少预算", "locationpath", "3.1", "linkfile", "");
		assertTrue(page, page.contains("id=\"annotateid\">" + annotateid + "<"));
		post(WS + "/updateAnnotateBugAction.do", "annotateid", annotateid, "bugid", "0", "bugtype", "2", "severity", "1", "remark", "进度不清", "locationpath", "4", "linkfile", "");
		assertEquals("2", queryOne("select count(*) from obj_buginfo where annotateid=?", annotateid));
		String bugid = queryOne("select bugid from obj_buginfo where annotateid=? and remark='缺少预算'", annotateid);
		post(WS + "/updateAnnotateBugAction.do", "annotateid", annotateid, "bugid", bugid, "bugtype", "1", "severity", "3", "remark", "缺少预算明细", "locationpath", "3.1", "linkfile", "");
		assertEquals("3", queryOne("select severity from obj_buginfo where bugid=?", bugid));

		page = post(WS + "/getAnnotateBugInfoAction.do", "annotateid", annotateid, "bugid", bugid);
		assertTrue(page, page.contains("id=\"bugid\">" + bugid + "<"));
		// the annotation's page shows its name and its bug notes
		page = get(WS + "/getAnnotateInfoAction.do?status=1&annotateid=" + annotateid);
		assertTrue(page, page.contains("<th>annotateName</th><td>技术会签</td>") && page.contains("<th>remark</th><td>缺少预算明细</td>")
				&& page.contains("<th>remark</th><td>进度不清</td>"));
		// the second user asked is asked too
		assertEquals("1", queryOne("select count(*) from obj_annotateinfo where wfid=? and wfstepid=? and userid=5", wfid, step));
	}

	/** The annotator deletes one of his bug notes and submits his answer, which closes his annotation. */
	public void testAnnotatorAnswers() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("会签答复");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		String annotateid = queryOne("select annotateid from obj_annotateinfo where wfid=? and wfstepid=? and userid=1", wfid, step);
		post(WS + "/updateAnnotateBugAction.do", "annotateid", annotateid, "bugid", "0", "bugtype", "1", "severity", "2", "remark", "缺少预算", "locationpath", "3.1", "linkfile", "");
		assertEquals("success", post(WS + "/deleteAnnotateBugAction.do", "bugids", queryOne("select bugid from obj_buginfo where annotateid=?", annotateid)).trim());
		assertEquals("0", queryOne("select count(*) from obj_buginfo where annotateid=?", annotateid));

		String page = post(WS + "/saveAnnotateInfoAction.do", "annotateid", annotateid, "annotfalg", "1", "annotateresult", "同意", "savetype", "2",
				"flowid", "" + wfid, "stepid", step);
		assertTrue(page, page.contains("id=\"annotateid\">" + annotateid + "<"));
		assertEquals("1|1|同意", queryOne("select concat(status,'|',result,'|',remark) from obj_annotateinfo where annotateid=?", annotateid));
	}

	/** An answer sent without a save type is submitted: the annotation closes and the submitted view follows. */
	public void testAnswerWithoutSaveTypeIsSubmitted() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("会签无类型");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		String annotateid = queryOne("select annotateid from obj_annotateinfo where wfid=? and wfstepid=? and userid=1", wfid, step);

		String page = post(WS + "/saveAnnotateInfoAction.do", "annotateid", annotateid, "annotfalg", "1", "annotateresult", "同意",
				"flowid", "" + wfid, "stepid", step);
		assertTrue(page, page.contains("id=\"annotateid\">" + annotateid + "<"));
		assertEquals("1|1|同意", queryOne("select concat(status,'|',result,'|',remark) from obj_annotateinfo where annotateid=?", annotateid));
	}

	/** The annotation's name, remark and conclusion are kept whole, apostrophes and a conclusion past 512 characters included. */
	public void testAnnotationTextsAreKept() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("会签结论");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "owner", "1", "annotname", "用户's 会签", "remark", "It's fine?", "dotype", "3");
		assertEquals("It's fine?", queryOne("select remark from obj_wfstep_annotateinfo where wfid=? and wfstepid=? and annotatename='用户''s 会签'", wfid, step));
		String text = "It's fine，用户's 结论" + new String(new char[600]).replace('\0', '审');
		assertEquals("success", post(WS + "/updateAnnotateAction.do", "flowid", "" + wfid, "objecttype", "1", "objectID", "" + projectid,
				"stepid", step, "annotfalg", "2", "annotateresult", text).trim());
		assertEquals(text, queryOne("select annotateresult from obj_wfstep_annotateinfo where wfid=? and wfstepid=?", wfid, step));
	}

	/** More users added to a countersign are asked once each; one already asked is not asked again. */
	public void testAddAnnotators() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("加签");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		String page = post(WS + "/addAnnotateAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "newowner", "1,5,6", "dotype", "3");
		assertTrue(page, page.contains("/project/system/flow/annotateNextStepAction.do?objecttype=1&objectID=" + projectid));
		assertEquals("1,5,6", queryOne("select group_concat(userid order by userid) from obj_annotateinfo where wfid=? and wfstepid=? and status=0", wfid, step));
	}
}
