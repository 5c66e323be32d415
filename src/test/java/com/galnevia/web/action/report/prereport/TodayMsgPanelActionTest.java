package com.galnevia.web.action.report.prereport;

import com.galnevia.WebTestCase;

/**
 * The home "today" panel (todayMsgPanelService): the panel itself, the user's choice of hidden items
 * (tmp_unshowmsg) and the settings list that reflects it.
 */
public class TodayMsgPanelActionTest extends WebTestCase {

	public void testPanelAndHiddenItems() throws Exception {
		login();
		String r = post("/report/prereport/todayMsgPanelAction.do?method=setUserWorkPanel", "approveArr[]", "-3001", "approveArr[]", "-3004", "reportArr[]", "-6001");
		assertEquals("{success:true}", r.trim());
		assertEquals("2", queryOne("select count(*) from tmp_unshowmsg where userid=1 and type=-3"));
		assertEquals("1", queryOne("select count(*) from tmp_unshowmsg where userid=1 and type=-6 and entityid=-6001"));

		r = get("/report/prereport/todayMsgPanelAction.do?method=getPanelSettings");
		assertTrue(r, r.contains("\"name\":\"我发起的流程\",\"entityID\":-3001,\"_id\":\"approve-3001\",\"linkIcon\":\"\",\"_is_leaf\":\"true\",\"isShow\":1"));
		assertTrue(r, r.contains("\"name\":\"需我处理的流程\",\"entityID\":-3002,\"_id\":\"approve-3002\",\"linkIcon\":\"\",\"_is_leaf\":\"true\",\"isShow\":0"));

		r = get("/report/prereport/todayMsgPanelAction.do");
		assertTrue(r, r.contains("<th>name</th><td>公告消息</td>") && r.contains("<th>name</th><td>需我处理的流程</td>"));
		// the hidden items stay off the panel
		assertFalse(r, r.contains("我发起的流程") || r.contains("需我审批的项目报工") || r.contains("快速执行报表"));
		// saving again replaces the hidden items: only the one still chosen stays hidden
		post("/report/prereport/todayMsgPanelAction.do?method=setUserWorkPanel", "approveArr[]", "-3001");
		assertEquals("1", queryOne("select count(*) from tmp_unshowmsg where userid=1"));

		// the filter to open needs the item's entity id
		r = get("/report/prereport/todayMsgPanelAction.do?method=setFilter");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}

	/** A quick report the user chose leaves the panel once the report is disabled, as it leaves the user's quick link list (a new report starts disabled). */
	public void testDisabledQuickReportLeavesThePanel() throws Exception {
		login();
		String a = "/system/report/rptMgrAction.do", n = "qk" + System.currentTimeMillis() % 100000;
		post(a, "method", "saveGroup", "groupName", n);
		String g = queryOne("select rptid from rpt_reginfo where name=? and isgroup=1", n);
		post(a, "method", "regist", "rptId", "0", "name", n + "r", "id", "r" + n, "code", "C" + n, "styleTypeId", "1", "typeId", "1",
				"statusId", "1", "groupId", g, "dataTypeId", "1", "url", "/r/" + n + ".jsp", "roleArr[]", "1");
		String rpt = queryOne("select rptid from rpt_reginfo where name=?", n + "r");
		try {
			post(a, "method", "setInUserStat", "rptId", rpt, "stateId", "1");
			post("/mywork/reportQuickLinkAction.do", "method", "saveReportCfgPage", "idArr[]", rpt);
			assertTrue(get("/report/prereport/todayMsgPanelAction.do").contains(n + "r"));
			assertTrue(post(a, "method", "setInUserStat", "rptId", rpt, "stateId", "0").contains("success:true"));
			assertFalse(post("/mywork/reportQuickLinkAction.do", "method", "getMyReportList").contains(n + "r"));
			assertFalse(get("/report/prereport/todayMsgPanelAction.do").contains(n + "r"));
		} finally {
			exec("delete from rpt_usersquickrpt where rptid=?", rpt);
			exec("delete from rpt_rptaccess where rptid in (?, ?)", g, rpt);
			exec("delete from rpt_reginfo where rptid in (?, ?)", g, rpt);
		}
	}

	/** The panel's link to the public activity hours awaiting approval opens the timesheet card on the week that holds them. */
	public void testApprovalLinkOpensItsOwnWeek() throws Exception {
		login();
		String pj = String.valueOf(930000000L + System.currentTimeMillis() % 100000000L);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,2)", pj, "待批" + pj);
		exec("update cfg_modetable set modevalue=2");
		try {
			post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-11-30", "endDate", "2026-12-06", "projectID", pj, "taskName", "值班" + pj, "taskID", "", "workItemID", "");
			String task = queryOne("select taskid from tk_baseinfo where projectid=?", pj);
			post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2026-11-30", "endDate", "2026-12-06", "type", "1",
					"para", "2{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",," + task);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("-3005</td>.*?<th>linkURL</th><td>/project([^<]*startDate=([0-9-]+)[^<]*)</td>")
					.matcher(get("/report/prereport/todayMsgPanelAction.do"));
			assertTrue(m.find());
			String card = get(m.group(1).replace(",,", "&"));
			assertTrue(card, card.contains("<td id=\"startDate\">" + m.group(2) + "</td>"));
		} finally {
			exec("update cfg_modetable set modevalue=1");
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}

	/** The card of reviews asked of me counts what its list (bpm/form/getAppendWorkFlowListAction) shows: a review on an object type not in use (99), which the list leaves out, is not counted. */
	public void testReviewCardCountsTheReviewsOfItsList() throws Exception {
		login();
		String flow = "" + (Math.max(80000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from def_wfstep_review"))) + 1);
		int before = reviewCard();
		for (String type : new String[] { "99", "1" })
			post("/bpm/form/sendAnnotateOverAction.do", "objecttype", type, "objectID", "5", "flowid", flow, "stepid", "41", "fstepid", "41",
					"owner", "1", "annotname", "会签" + type, "remark", "请审阅", "dotype", "3");
		String list = get("/bpm/form/getAppendWorkFlowListAction.do?status=0");
		assertTrue(list, list.contains("<td>会签1</td>") && !list.contains("<td>会签99</td>"));
		assertEquals(before + 1, reviewCard());
	}

	private int reviewCard() throws Exception {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<th>count</th><td>(\\d+)</td></tr><tr><th>entityID</th><td>-3003</td>")
				.matcher(get("/report/prereport/todayMsgPanelAction.do"));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}
}
