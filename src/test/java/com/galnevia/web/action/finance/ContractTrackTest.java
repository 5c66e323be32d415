package com.galnevia.web.action.finance;

/**
 * 合同跟踪：计划收款节点、实际到款与汇总。
 */
public class ContractTrackTest extends FinanceTestCase {

	private String track(String... params) throws Exception {
		return post("/finance/contractTrackAction.do", params).trim();
	}

	public void testPlanAndActualIncomeAreTracked() throws Exception {
		login();
		String c = addContract("跟踪合同", "HT-T1", "0");
		String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "一期", "planDate", "2026-04-01",
				"planFee", "200", "planPercent", "20", "objectID", "9");
		assertTrue(r, r.startsWith("{'success':true,'contractIncomeID':'"));
		String e1 = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		assertEquals("1", queryOne("select count(*) from msg_interact where msgtype=12 and msgcontent like ?", "新建收/付款节点 一期 计划日期为 2026-04-01%"));
		track("themethod", "savePlanIncome", "contractid", c, "planName", "二期", "planDate", "2026-05-01",
				"planFee", "300", "planPercent", "30", "objectID", "9");

		r = track("themethod", "saveActualIncome", "contractid", c, "eventid", e1, "eventname", "一期", "planDate", "2026-04-02",
				"planFee", "150", "planPercent", "15", "sumfee", "200", "sumActualFee", "0", "objectID", "9");
		assertEquals("{'success':true,'num':'1'}", r);
		assertEquals("150", queryOne("select actualfee from fin_cbs_track_actual where eventid=?", e1));

		assertEquals("{'success':true,'sumPlanFee':'500','sumActualFee':'150'}",
				track("themethod", "getSumContractFee", "contractid", c));
		track("themethod", "saveActualIncome", "contractid", c, "eventid", e1, "eventname", "一期", "planDate", "2026-04-03",
				"planFee", "30", "planPercent", "3", "sumfee", "200", "sumActualFee", "150", "objectID", "9");
		assertEquals("1", queryOne("select count(*) from msg_interact m, msg_relateobj o where o.msgid=m.msgid"
				+ " and o.objecttype=? and m.msgcontent like ?", c, "%进度更新为 90.0% "));
		String page = track("themethod", "getIncomeEntryList", "contractid", c);
		assertTrue(page, page.contains("id=\"incomeList\"") && page.contains("二期"));
	}

	/** 合同金额为 0 时实际到款照常登记、修改、删除，收/付款进度记为 0.0%，与删除计划节点一致。 */
	public void testActualIncomeOfAZeroAmountContract() throws Exception {
		login();
		String c = addContract("零额合同", "HT-T5", "0", "sumFee", "0", "origialCapital", "0");
		String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "首期", "planDate", "2026-04-05",
				"planFee", "200", "planPercent", "20", "objectID", "9");
		String e = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		assertEquals("{'success':true,'num':'1'}", track("themethod", "saveActualIncome", "contractid", c, "eventid", e, "eventname",
				"首期", "planDate", "2026-04-02", "planFee", "150", "planPercent", "15", "sumfee", "0", "sumActualFee", "0", "objectID", "9"));
		String u = queryOne("select uuid from fin_cbs_track_actual where eventid=?", e);
		track("themethod", "uptActualIncome", "contractid", c, "eventid", e, "uuid", u, "eventname", "首期", "actualfee", "200",
				"sumfee", "0", "sumActualFee", "150", "objectID", "9");
		track("themethod", "delActualIncome", "contractid", c, "eventid", e, "uuid", u, "actualfee", "200", "sumfee", "0",
				"sumActualFee", "200", "objectID", "9");
		assertEquals("3", queryOne("select count(*) from msg_interact m, msg_relateobj o where o.msgid=m.msgid"
				+ " and o.objecttype=? and m.msgcontent like ?", c, "%进度更新为 0.0% "));
	}

	/** 经合同表单把已有到款的合同金额改为 0：进度消息照发，记为 0.0%。 */
	public void testAmountChangedToZeroReportsProgress() throws Exception {
		login();
		String c = addContract("改零合同", "HT-T6", "0");
		try {
			String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "首期", "planDate", "2026-04-05",
					"planFee", "200", "planPercent", "20", "objectID", "9");
			track("themethod", "saveActualIncome", "contractid", c, "eventid", r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}")),
					"eventname", "首期", "planDate", "2026-04-02", "planFee", "150", "planPercent", "15", "sumfee", "1500", "sumActualFee", "0", "objectID", "9");
			assertTrue(post("/finance/saveContractInfoAction.do", "objectID", "9", "workItemID", c, "parentid", "0", "fileListLen", "0", "fieldLen", "1",
					"fieldList[0][fieldID]", "sumfee", "fieldList[0][fieldValue]", "0", "fieldList[0][fieldType]", "0", "fieldList[0][systype]", "1").contains("'success':true"));
			assertEquals("1", queryOne("select count(*) from msg_interact m, msg_relateobj o where o.msgid=m.msgid"
					+ " and o.objecttype=? and m.msgcontent like ?", c, "%进度更新为 0.0% "));
		} finally {
			// the contract leaves the contract tree's first page to the tests after it
			exec("delete from fin_contractaccess where contractid=?", c);
			exec("delete from fin_cbs_baseinfo where contractid=?", c);
		}
	}

	/** 计划名称与说明中带单引号（如 O'Neil）：计划照常保存，名称与说明原样存下。 */
	public void testPlanNameWithQuoteIsSaved() throws Exception {
		login();
		String c = addContract("引号计划合同", "HT-T8", "0");
		String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "O'Neil 首期", "description", "客户's 首付",
				"planDate", "2026-04-01", "planFee", "200", "planPercent", "20", "objectID", "9");
		assertTrue(r, r.startsWith("{'success':true,'contractIncomeID':'"));
		assertEquals("O'Neil 首期", queryOne("select eventname from fin_cbs_track where contractid=?", c));
		assertEquals("客户's 首付", queryOne("select description from fin_cbs_track where contractid=?", c));
	}

	/** 同一合同中计划名称不能重复：不保存，回 success:false；只差大小写的名称是另一个计划。 */
	public void testDuplicatePlanNameIsRefused() throws Exception {
		login();
		String c = addContract("跟踪合同二", "HT-T2", "0");
		track("themethod", "savePlanIncome", "contractid", c, "planName", "一期", "planDate", "2026-04-01",
				"planFee", "200", "planPercent", "20", "objectID", "9");
		assertEquals("{'success':false,'contractIncomeID':''}", track("themethod", "savePlanIncome", "contractid", c,
				"planName", "一期", "planDate", "2026-06-01", "planFee", "900", "planPercent", "90", "objectID", "9"));
		assertEquals("1", queryOne("select count(*) from fin_cbs_track where contractid=?", c));
		track("themethod", "savePlanIncome", "contractid", c, "planName", "Final", "planDate", "2026-07-01",
				"planFee", "100", "planPercent", "10", "objectID", "9");
		assertTrue(track("themethod", "savePlanIncome", "contractid", c, "planName", "final", "planDate", "2026-08-01",
				"planFee", "100", "planPercent", "10", "objectID", "9").startsWith("{'success':true"));
		assertEquals("3", queryOne("select count(*) from fin_cbs_track where contractid=?", c));
	}

	/** 跟踪页登记的实际付款汇总到收付款计划：合同树的累计收付款与欠款随之变化。 */
	public void testActualPaymentShowsInTheContractTree() throws Exception {
		login();
		String c = addContract("跟踪付款合同", "HT-T3", "0");
		String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "一期", "planDate", "2026-04-01",
				"planFee", "600", "planPercent", "40", "objectID", "9");
		String e = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		track("themethod", "saveActualIncome", "contractid", c, "eventid", e, "eventname", "一期", "planDate", "2026-04-02",
				"planFee", "150", "planPercent", "10", "sumfee", "1500", "sumActualFee", "0", "objectID", "9");
		// the tree shows 20 contracts a page, in the order they were made: the page with this one
		String tree = "";
		for (int page = 1; page < 20 && !tree.contains("nodeid=\"" + c + "&amp;amp;"); page++)
			tree = post("/finance/contractTreeAction.do", "contractType", "1", "flag", "0", "contractID", "0", "searchByFilterid", "124", "currentPage", "" + page);
		tree = tree.substring(tree.indexOf("nodeid=\"" + c + "&amp;amp;"));
		tree = tree.substring(0, tree.indexOf("/RowData"));
		assertTrue(tree, tree.contains("colid=\"actualfee\"") && tree.contains("&gt;-150.0&lt;") && tree.contains("&gt;-1350.0&lt;"));
	}

	/** 合同列表按欠款排序，按列中所示的欠款（合同总额减已到款）排：计划日期未到而已付清的节点也算已付。 */
	public void testGridSortsByArrearageAsShown() throws Exception {
		login();
		String a = addContract("欠款甲", "HT-S1", "0", "sumFee", "1000", "origialCapital", "1000");
		String b = addContract("欠款乙", "HT-S2", "0", "sumFee", "500", "origialCapital", "500");
		String r = track("themethod", "savePlanIncome", "contractid", a, "planName", "一期", "planDate", "2099-01-01",
				"planFee", "900", "planPercent", "90", "objectID", "9");
		String e = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		track("themethod", "saveActualIncome", "contractid", a, "eventid", e, "eventname", "一期", "planDate", "2026-04-02",
				"planFee", "900", "planPercent", "90", "sumfee", "1000", "sumActualFee", "0", "objectID", "9");
		String grid = post("/finance/contractTreeAction.do", "contractType", "1", "flag", "0", "contractID", "0", "searchByFilterid", "124",
				"displayType", "grid", "sort", "arrearage", "ascc", "asc");
		int ia = grid.indexOf("nodeid=\"" + a + "&amp;amp;"), ib = grid.indexOf("nodeid=\"" + b + "&amp;amp;");
		assertTrue(grid, ia > 0 && ib > ia);
	}

	/** 跟踪页新增、修改、删除收款计划后重算偏差，与收款计划页一致（首页的合同提醒按偏差筛选）。 */
	public void testPlanChangesRecomputeTheDeviation() throws Exception {
		login();
		String c = addContract("跟踪偏差合同", "HT-T4", "0");
		String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "一期", "planDate", "2026-03-20",
				"planFee", "600", "planPercent", "40", "objectID", "9");
		String e1 = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		assertEquals("-600", queryOne("select warpfee from fin_cbs_track where eventid=?", e1));
		r = track("themethod", "savePlanIncome", "contractid", c, "planName", "二期", "planDate", "2026-05-01",
				"planFee", "300", "planPercent", "20", "objectID", "9");
		String e2 = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		track("themethod", "uptPlanIncome", "contractid", c, "eventid", e2, "eventname", "二期", "planfee", "100", "objectID", "9");
		assertEquals("-100", queryOne("select warpfee from fin_cbs_track where eventid=?", e2));
		track("themethod", "delPlanIncome", "contractid", c, "eventid", e1, "planName", "一期", "sumfee", "700", "sumActualFee", "0", "objectID", "9");
		String page = track("themethod", "getIncomeEntryList", "contractid", c);
		assertTrue(page, page.contains("<th>sumwarpfee</th><td>-100</td>"));
	}

	/** 合同跟踪右侧信息框：未纳入计划的合同款、实际超出计划的提醒；收款节点选任务时取任务的计划完成日期。 */
	public void testTrackingPanelReminds() throws Exception {
		login();
		String c = addContract("提醒合同", "HT-T7", "0");
		String r = track("themethod", "savePlanIncome", "contractid", c, "planName", "一期", "planDate", "2026-04-01",
				"planFee", "200", "planPercent", "20", "objectID", "9");
		String e = r.substring(r.lastIndexOf(":'") + 2, r.lastIndexOf("'}"));
		String page = track("themethod", "getContractInfo", "contractid", c);
		assertTrue(page, page.contains("<th>middleList</th><td><table border=\"1\"><tr><td>合同款 1,300.00 未纳入付款计划</td></tr></table>"));
		track("themethod", "saveActualIncome", "contractid", c, "eventid", e, "eventname", "一期", "planDate", "2026-04-02",
				"planFee", "250", "planPercent", "16", "sumfee", "1500", "sumActualFee", "0", "objectID", "9");
		page = track("themethod", "getContractInfo", "contractid", c);
		assertTrue(page, page.contains("<tr><td>实际付款超出计划付款</td></tr><tr><td>付款条目实际金额超出计划金额</td></tr>")
				&& page.contains("<th>contractcode</th><td>HT-T7</td>"));

		long t = Long.parseLong(queryOne("select nvl(max(taskid),0)+1000 from tk_baseinfo"));
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planenddate) values(?,0,'收款任务','2026-06-30')", t);
		try {
			assertEquals("2026-06-30", track("themethod", "getTaskforecastDate", "taskid", String.valueOf(t)));
		} finally {
			exec("delete from tk_baseinfo where taskid=?", t);
		}
	}

	/** 合同的关联项目列表：经实体关系(合同→项目)关联的项目被列出。 */
	public void testContractProjectListNamesTheRelatedProject() throws Exception {
		login();
		String c = addContract("关联项目合同", "HT-T9", "0");
		long p = addProject("RelatedProject");
		exec("insert into entity_rel_entityrelation(id,relationid,mentityid,rentityid,relationtypename,delflag) values(93160001,93160001,9,1,'M:N',0)");
		exec("insert into entity_rel_instancerelation(relationid,minstanceid,rinstanceid) values(93160001,?,?)", c, p);
		try {
			String r = track("themethod", "getContractProjectList", "contractid", c);
			assertTrue(r, r.contains("\"projectname\":\"RelatedProject\"") && r.contains("\"projectid\":\"" + p + "\""));
		} finally {
			exec("delete from entity_rel_instancerelation where relationid=93160001");
			exec("delete from entity_rel_entityrelation where relationid=93160001");
		}
	}
}
