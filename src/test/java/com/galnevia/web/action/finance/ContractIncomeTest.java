package com.galnevia.web.action.finance;

/**
 * 合同收款计划：新增、登记实际收款、删除，列表（收款记录页）。
 */
public class ContractIncomeTest extends FinanceTestCase {

	private String plan(String c, String id, String name, String fee, String actualDate, String actualFee) throws Exception {
		return post("/finance/addContractIncomeInfoAction.do", "contractIncomeID", id, "contractID", c, "eventName", name,
				"description", "d", "planDate", "2026-03-01", "planFee", fee, "planPercent", "30", "actualDate", actualDate,
				"actualFee", actualFee, "type", "4");
	}

	public void testPlansAndActualIncome() throws Exception {
		login();
		String c = addContract("收款合同", "HT-I1", "0");
		assertTrue(plan(c, "0", "首付款", "1,000", "", "").contains("<title>success"));
		plan(c, "0", "尾款", "500", "", "");
		assertEquals("1500", queryOne("select sum(planfee) from fin_cbs_track where contractid=? and delflag=0", c));
		String e1 = queryOne("select eventid from fin_cbs_track where contractid=? and eventname='首付款'", c);
		String e2 = queryOne("select eventid from fin_cbs_track where contractid=? and eventname='尾款'", c);

		plan(c, e1, "首付款", "1,000", "2026-03-02", "400");
		assertEquals("400", queryOne("select actualfee from fin_cbs_track_actual where eventid=?", e1));
		assertEquals("-1700", queryOne("select sum(sumwarpfee) from fin_cbs_track where contractid=? and delflag=0", c));

		// a project related to the contract (M:N) is named with the plan
		exec("insert into entity_rel_entityrelation(id,relationid,mentityid,rentityid,relationtypename,delflag) values(93430001,93430001,9,1,'M:N',0)");
		exec("insert into entity_rel_instancerelation(relationid,minstanceid,rinstanceid) values(93430001,?,93430002)", c);
		try {
			String info = get("/finance/getContractIncomeInfoAction.do?type=0&flag=x&contractID=" + c + "&contractIncomeID=" + e1);
			assertTrue(info, info.contains("93430002"));
		} finally {
			exec("delete from entity_rel_instancerelation where relationid=93430001");
			exec("delete from entity_rel_entityrelation where relationid=93430001");
		}

		String page = get("/finance/getContractIncomeListAction.do?flag=x&type=4&contractID=" + c);
		assertTrue(page, page.contains("id=\"contractIncomeList\"") && page.contains("首付款"));

		post("/finance/deleteContractIncomeInfoAction.do", "contractID", c, "contractIncomeID", e2);
		assertNull(queryOne("select eventid from fin_cbs_track where eventid=? and delflag=0", e2));
		assertNotNull(queryOne("select eventid from fin_cbs_track where eventid=? and delflag=0", e1));

		// 删除一笔实际收款：计划的实际值与偏差都按删除后的数据重算
		String uuid = queryOne("select uuid from fin_cbs_track_actual where eventid=?", e1);
		post("/finance/deleteContractIncomeInfoAction.do", "contractID", c, "contractIncomeID", e1, "type", "4", "uuid", uuid);
		assertNull(queryOne("select uuid from fin_cbs_track_actual where eventid=?", e1));
		assertEquals("-1000", queryOne("select warpfee from fin_cbs_track where eventid=?", e1));
	}

	/** 没有计划日期的收付款计划，编辑表单原样再存：与新建一样计划日期存为空，编辑照常保存。 */
	public void testEditOfAPlanWithoutPlanDateIsSaved() throws Exception {
		login();
		String c = addContract("无日期收款合同", "HT-I5", "0");
		post("/finance/addContractIncomeInfoAction.do", "contractIncomeID", "0", "contractID", c, "eventName", "进度款", "description", "d",
				"planDate", "", "planFee", "800", "planPercent", "30", "actualDate", "", "actualFee", "", "type", "3");
		String e = queryOne("select eventid from fin_cbs_track where contractid=?", c);
		String page = post("/finance/addContractIncomeInfoAction.do", "contractIncomeID", e, "contractID", c, "eventName", "进度款改", "description", "d",
				"planDate", "", "planFee", "800", "planPercent", "30", "actualDate", "", "actualFee", "", "type", "3");
		assertFalse(page, page.contains("errorMessage"));
		assertEquals("进度款改", queryOne("select eventname from fin_cbs_track where eventid=?", e));
		assertNull(queryOne("select plandate from fin_cbs_track where eventid=?", e));
	}

	/** 基准中的一笔收款计划：首次基准与最新基准各按其版本显示。 */
	public void testPlanOfEachBaselineVersion() throws Exception {
		login();
		String c = addContract("基准收款合同", "HT-I2", "0");
		plan(c, "0", "进度款", "1,000", "", "");
		String e = queryOne("select eventid from fin_cbs_track where contractid=? and eventname='进度款'", c);
		String copy = "insert into fin_cbs_track_his(contractid,contractver,eventid,eventname,description,plandate,planfee,planpercent,actualdate,actualfee,"
				+ "actualpercent,warpfee,sumwarpfee,sumwarppercent,relmilestone,reldelay,modifyperson,modifydate,delflag) select contractid,?,eventid,eventname,"
				+ "description,plandate,planfee,planpercent,actualdate,actualfee,actualpercent,warpfee,sumwarpfee,sumwarppercent,relmilestone,reldelay,modifyperson,"
				+ "modifydate,delflag from fin_cbs_track where contractid=?";
		exec(copy, 1000, c);
		post("/finance/addContractIncomeInfoAction.do", "contractIncomeID", e, "contractID", c, "eventName", "进度款", "description", "d",
				"planDate", "2026-03-01", "planFee", "1,200", "planPercent", "30", "actualDate", "", "actualFee", "", "type", "3");
		exec(copy, 2000, c);
		String first = get("/finance/getContractIncomeInfoAction.do?type=0&flag=x&contractID=" + c + "&contractIncomeID=" + e);
		String latest = get("/finance/getContractIncomeInfoAction.do?type=2&flag=x&contractID=" + c + "&contractIncomeID=" + e);
		assertTrue(first, first.contains("<th>planFee</th><td>1000.0</td>"));
		assertTrue(latest, latest.contains("<th>planFee</th><td>1200.0</td>"));
	}

	/** 经合同表单改合同金额：收付款计划的累计偏差比例按新金额重算。 */
	public void testAmountChangeRecomputesDeviationPercent() throws Exception {
		login();
		String c = addContract("改额合同", "HT-I3", "0");
		plan(c, "0", "首付款", "1,000", "", "");
		post("/finance/addContractInfoAction.do", "contractID", c, "contractName", "改额合同", "contractCode", "HT-I3", "contractTypeID", "1",
				"contractSortID", "1", "finstatus", "902", "partA", "甲方", "partB", "乙方", "enduser", "客户", "subscribeDate", "2026-01-05",
				"moneyTypeID", "1", "origialCapital", "2,000", "currencyRate", "1", "sumFee", "2,000", "description", "d", "remark", "r",
				"departmentID", "1", "parentContractID", "0", "roleID", "1", "userID1", "1");
		assertEquals("2000", queryOne("select sumfee from fin_cbs_baseinfo where contractid=?", c));
		String page = get("/finance/getContractIncomeListAction.do?flag=x&type=4&contractID=" + c);
		assertTrue(page, page.contains("<th>sumWarpPercent</th><td>-0.5</td>"));
		// 合同工作项表单改金额同样重算
		assertTrue(post("/finance/saveContractInfoAction.do", "objectID", "9", "workItemID", c, "parentid", "0", "fileListLen", "0", "fieldLen", "1",
				"fieldList[0][fieldID]", "sumfee", "fieldList[0][fieldValue]", "4,000", "fieldList[0][fieldType]", "0", "fieldList[0][systype]", "1").contains("'success':true"));
		page = get("/finance/getContractIncomeListAction.do?flag=x&type=4&contractID=" + c);
		assertTrue(page, page.contains("<th>sumWarpPercent</th><td>-0.25</td>"));
	}

	/** 收付款计划的提醒消息（47）记下的计划金额是原数，大额不写成科学计数法；改计划时同样。 */
	public void testPlanMessageKeepsLargeAmount() throws Exception {
		login();
		post("/system/msgConfig/addMsgConfigAction.do", "title", "47", "msgScheduleID", "0", "content", "金额", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			String c = addContract("大额收款合同", "HT-I4", "0");
			plan(c, "0", "首付款", "12,000,000", "", "");
			String v = "select v.variablevalue from pj_alert a, pj_msgvariable v where v.alertid=a.alertid and a.contractid=? and v.variablename='收付款计划金额'";
			assertEquals("12000000", queryOne(v, c));
			exec("delete from pj_alert where contractid=?", c);
			String e = queryOne("select eventid from fin_cbs_track where contractid=?", c);
			post("/finance/addContractIncomeInfoAction.do", "contractIncomeID", e, "contractID", c, "eventName", "首付款", "description", "d",
					"planDate", "2026-03-01", "planFee", "13,000,000", "planPercent", "30", "actualDate", "", "actualFee", "", "type", "3");
			assertEquals("13000000", queryOne(v, c));
		} finally {
			exec("delete from pj_alert where trigertype=47");
			exec("delete from cfg_msgschedule where title='47'");
		}
	}

	/** 当前收付款计划列表(type 3)与阶段左连接：没有里程碑的计划照样列出。 */
	public void testCurrentPlanListShowsAPlanWithoutMilestone() throws Exception {
		login();
		String c = addContract("当前计划合同", "HT-I9", "0");
		plan(c, "0", "预付款", "600", "", "");
		String page = get("/finance/getContractIncomeListAction.do?flag=x&type=3&contractID=" + c);
		assertTrue(page, page.contains("id=\"contractIncomeList\"") && page.contains("预付款"));
	}
}
