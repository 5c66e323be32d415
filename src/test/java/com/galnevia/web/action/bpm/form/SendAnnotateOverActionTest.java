package com.galnevia.web.action.bpm.form;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "countersign" (BPM): a step asks users for their review, and bug notes are kept on a review; the running
 * step of a started flow asks for a review and the reviewer answers it.
 */
public class SendAnnotateOverActionTest extends BpmFlowTestCase {

	private static final String F = "/bpm/form";

	public void testAskForReviewAndNoteBugs() throws Exception {
		login();
		String flowIns = "" + (Math.max(80000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from def_wfstep_review"))) + 1);
		String r = post(F + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "5", "flowid", flowIns, "stepid", "41", "fstepid", "41",
				"owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		assertTrue(r, r.contains("/project/bpm/form/reviewStepAction.do?objecttype=1&objectid=5&stepid=41"));
		assertEquals("技术会签", queryOne("select reviewname from def_wfstep_review where flowid=? and stepid=41", flowIns));
		String reviewPerid = queryOne("select reviewperid from def_reviewper where flowid=? and stepid=41 and userid=1 and status=0", flowIns);
		assertNotNull(reviewPerid);

		r = post(F + "/updateAnnotateBugAction.do", "reviewPerid", reviewPerid, "bugid", "0", "bugtype", "1", "severity", "2", "remark", "缺少预算", "locationpath", "3.1", "linkfile", "");
		// the saved note leads back to its review
		assertTrue(r, r.contains("<td id=\"reviewPerid\">" + reviewPerid + "</td>"));
		post(F + "/updateAnnotateBugAction.do", "reviewPerid", reviewPerid, "bugid", "0", "bugtype", "2", "severity", "1", "remark", "进度不清", "locationpath", "4", "linkfile", "");
		assertEquals("2", queryOne("select count(*) from def_buginfo where reviewperid=?", reviewPerid));
		post(F + "/updateAnnotateBugAction.do", "reviewPerid", reviewPerid, "bugid", queryOne("select bugid from def_buginfo where reviewperid=? and bugtype=1", reviewPerid),
				"bugtype", "1", "severity", "2", "remark", "预算已补", "locationpath", "3.1", "linkfile", "");
		assertEquals("进度不清", queryOne("select remark from def_buginfo where reviewperid=? and bugtype=2", reviewPerid));
		String note = get(F + "/getAnnotateBugInfoAction.do?reviewPerid=" + reviewPerid + "&bugid="
				+ queryOne("select bugid from def_buginfo where reviewperid=? and bugtype=2", reviewPerid));
		assertTrue(note, note.contains("<th>remark</th><td>进度不清</td>") && !note.contains("预算已补"));
		String page = get(F + "/getAnnotateInfoAction.do?status=1&reviewPerid=" + reviewPerid);
		assertTrue(page, page.contains("id=\"vo\">com.galnevia.bpm.form.vo.DefReviewPerVO"));
		assertTrue(page, page.contains("com.galnevia.bpm.form.vo.BugInfo"));
	}

	public void testLongReviewConclusionIsKept() throws Exception {
		login();
		String flowIns = "" + (Math.max(80000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from def_wfstep_review"))) + 1);
		post(F + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "5", "flowid", flowIns, "stepid", "41", "fstepid", "41",
				"owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		String text = new String(new char[600]).replace('\0', '审');
		String r = post(F + "/updateAnnotateAction.do", "flowid", flowIns, "objecttype", "1", "objectID", "5", "stepid", "41", "annotfalg", "2", "annotateresult", text);
		assertEquals("{'success':true}", r.trim());
		assertEquals(text, queryOne("select annotateresult from def_wfstep_review where flowid=? and stepid=41", flowIns));
	}

	public void testReviewListWithOneStepAskedOnTwoObjects() throws Exception {
		login();
		String flowIns = "" + (Math.max(80000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from def_wfstep_review"))) + 1);
		for (String o : new String[] { "5", "6" })
			post(F + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", o, "flowid", flowIns, "stepid", "41", "fstepid", "41",
					"owner", "1", "annotname", "会签" + o, "remark", "请审阅", "dotype", "3");
		String page = get(F + "/getAppendWorkFlowListAction.do?status=0");
		assertTrue(page, page.contains("id=\"appworkFlowList\">") && !page.contains("<title>error</title>"));
		page = get(F + "/getAnnotateInfoAction.do?status=1&reviewPerid="
				+ queryOne("select max(reviewperid) from def_reviewper where flowid=? and stepid=41", flowIns));
		assertTrue(page, page.contains("id=\"vo\">com.galnevia.bpm.form.vo.DefReviewPerVO"));
	}

	/** More reviewers added to a review are asked once each; one already asked is not asked again. */
	public void testAddReviewers() throws Exception {
		login();
		String flowIns = "" + (Math.max(80000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from def_wfstep_review"))) + 1);
		post(F + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "5", "flowid", flowIns, "stepid", "41", "fstepid", "41",
				"owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		String r = post(F + "/addAnnotateAction.do", "objecttype", "1", "objectID", "5", "flowid", flowIns, "stepid", "41", "fstepid", "41",
				"newowner", "1,5,6", "flowidpz", "3", "dotype", "3");
		assertTrue(r, r.contains("/project/bpm/form/reviewStepAction.do?objecttype=1&objectid=5&stepid=41&flowid=3&dotype=3"));
		assertEquals("1,5,6", queryOne("select group_concat(userid order by userid) from def_reviewper where flowid=? and stepid=41 and status=0", flowIns));
	}

	/** The open step of a started flow asks the administrator for a review; his answer closes his part of it. */
	public void testCountersignOnARunningStep() throws Exception {
		drawnFlow("CS" + System.currentTimeMillis() % 100000);
		publish();
		int wfid = start();
		String step = openStep(wfid);
		String r = post(F + "/sendAnnotateOverAction.do", "objecttype", "1", "objectID", "" + project, "flowid", "" + wfid, "stepid", step, "fstepid", step,
				"owner", "1", "annotname", "技术会签", "remark", "请审阅", "dotype", "3");
		assertTrue(r, r.contains("flowInsId=" + wfid + "&stepInsId=" + step));
		String reviewPerid = queryOne("select reviewperid from def_reviewper where flowid=? and stepid=? and userid=1 and status=0", wfid, step);
		r = post(F + "/saveAnnotateInfoAction.do", "reviewPerid", reviewPerid, "annotfalg", "1", "annotateresult", "同意", "savetype", "2",
				"flowid", "" + wfid, "stepid", step);
		assertTrue(r, r.contains("<td id=\"reviewPerid\">" + reviewPerid + "</td>"));
		assertEquals("1|1|同意", queryOne("select concat(status,'|',result,'|',remark) from def_reviewper where reviewperid=?", reviewPerid));
	}
}
