package com.galnevia.web.action.wbs.pjRiskEvaluate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The initial risk evaluation of a project. It refuses to run until the risk items are configured
 * (system screens: items, their scored values summing to 100) and activated; then it builds the
 * project's evaluation from them and saves the project's fee and profit.
 */
public class PjRiskEvaluateActionTest extends RecordTestSupport {

	private String itemId(String page) {
		Matcher m = Pattern.compile("riskitemID=(\\d+)-").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	public void testEvaluationNeedsActiveConfigurationThenRuns() throws Exception {
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		exec("update cfg_initrisk set status=0, sumvalue=0");
		String page = post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4");
		assertTrue(page, page.contains("风险系统配置尚未激活"));
		assertEquals(0, count("select count(*) from pj_initrisk where projectid=?", projectid));

		String group = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "技术风险", "parentRiskItemID", "0", "valueScope", "100"));
		String item = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "新技术比例", "parentRiskItemID", group, "valueScope", "100"));
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "20", "listValue", "低于两成");
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "100", "listValue", "过半");
		assertTrue(post("/system/riskConfig/activeRiskAction.do").contains("success"));

		page = post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4");
		assertTrue(page, page.contains("成功查询") && page.contains("新技术比例") && page.contains("过半") && page.contains("ColorBand"));
		// the first evaluation, before any save, already draws its bands from the configured bounds
		assertTrue(page, page.contains("Color=\"Green\" minVal=\"0\" maxVal=\"" + Float.toString((int) Float.parseFloat(queryOne("select minrisk from cfg_initrisk"))) + "\""));
		assertTrue(page, page.contains("Color=\"Red\" minVal=\"" + Float.parseFloat(queryOne("select maxrisk from cfg_initrisk")) + "\""));
		String initRisk = queryOne("select initriskid from pj_initrisk where projectid=?", projectid);
		assertEquals(2, count("select count(*) from pj_initriskdetail where initriskid=?", initRisk));

		page = post("/wbs/pjRiskEvaluate/updatePjRiskEvaluateAction.do", "projectID", projectid, "initRiskID", initRisk,
				"actualFee", "5000", "planProfit", "0.2", "startOrder", "1");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("5000", queryOne("select actualfee from pj_initrisk where initriskid=?", initRisk));
	}

	public void testBaselineEvaluationListsItsItems() throws Exception {
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		String group = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "管理风险", "parentRiskItemID", "0", "valueScope", "100"));
		String item = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "人员流动", "parentRiskItemID", group, "valueScope", "100"));
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "100", "listValue", "频繁");
		assertTrue(post("/system/riskConfig/activeRiskAction.do").contains("success"));
		assertTrue(post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4").contains("人员流动"));
		// the baseline copies the detail rows with their own columns and the version, as FlowManageDAO does
		exec("insert into pj_initriskdetail_his(description,initdetailid,initriskid,listid,listvalue,risktiemid,projectver) "
				+ "select description,initdetailid,initriskid,listid,listvalue,risktiemid,1 from pj_initriskdetail "
				+ "where initriskid=(select initriskid from pj_initrisk where projectid=?)", projectid);
		String page = post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "3");
		assertTrue(page, page.contains("管理风险") && page.contains("人员流动"));
	}

	public void testSaveKeepsTheStartOrder() throws Exception {
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		String group = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "进度风险", "parentRiskItemID", "0", "valueScope", "100"));
		String item = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "工期压缩", "parentRiskItemID", group, "valueScope", "100"));
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "100", "listValue", "严重");
		assertTrue(post("/system/riskConfig/activeRiskAction.do").contains("success"));
		post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4");
		String initRisk = queryOne("select initriskid from pj_initrisk where projectid=?", projectid);
		// the save writes startorder from the form, as it writes the fee and the profit, and the total of the scores it saves
		post("/wbs/pjRiskEvaluate/updatePjRiskEvaluateAction.do", "projectID", projectid, "initRiskID", initRisk,
				"actualFee", "5000", "planProfit", "0.2", "startOrder", "1", "selectedInfo-1", queryOne("select concat(riskitemid,'-',listid,'-',listscore)"
				+ " from cfg_riskitemlist where riskitemid=?", item), "description-1", "", "initdetailID-1", queryOne("select initdetailid"
				+ " from pj_initriskdetail where initriskid=? and risktiemid=?", initRisk, item));
		assertEquals("1", queryOne("select startorder from pj_initrisk where initriskid=?", initRisk));
		assertEquals("100", queryOne("select riskvalue from pj_initrisk where initriskid=?", initRisk));
		assertTrue(post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4").contains("<th>startOrder</th><td>1</td>"));
	}

	public void testRiskValueLeavesOutARemovedItem() throws Exception {
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		String group = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "外部风险", "parentRiskItemID", "0", "valueScope", "100"));
		String kept = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "政策变化", "parentRiskItemID", group, "valueScope", "40"));
		String gone = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "汇率波动", "parentRiskItemID", group, "valueScope", "60"));
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", kept, "listScore", "40", "listValue", "频繁");
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", gone, "listScore", "60", "listValue", "剧烈");
		assertTrue(post("/system/riskConfig/activeRiskAction.do").contains("success"));
		post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4");
		String initRisk = queryOne("select initriskid from pj_initrisk where projectid=?", projectid);
		String sel = "select concat(riskitemid,'-',listid,'-',listscore) from cfg_riskitemlist where riskitemid=?";
		String det = "select initdetailid from pj_initriskdetail where initriskid=? and risktiemid=?";
		post("/wbs/pjRiskEvaluate/updatePjRiskEvaluateAction.do", "projectID", projectid, "initRiskID", initRisk, "startOrder", "1",
				"selectedInfo-1", queryOne(sel, kept), "description-1", "", "initdetailID-1", queryOne(det, initRisk, kept),
				"selectedInfo-2", queryOne(sel, gone), "description-2", "", "initdetailID-2", queryOne(det, initRisk, gone));
		// the scored item is taken out of the configuration and another put in its place: the total is that of the items left
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", gone);
		String other = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "供应中断", "parentRiskItemID", group, "valueScope", "60"));
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", other, "listScore", "60", "listValue", "经常");
		assertTrue(post("/system/riskConfig/activeRiskAction.do").contains("success"));
		String page = post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4");
		assertTrue(page, page.contains("<th>riskValue</th><td>40.0</td>") && page.contains("curVal=\"40.0\""));
	}

	/** A group still without items (scored nothing, so the configuration activates) leaves the groups after it listed. */
	public void testEmptyGroupKeepsTheLaterItems() throws Exception {
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", "组织风险", "parentRiskItemID", "0", "valueScope", "50");
		String group = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "质量风险", "parentRiskItemID", "0", "valueScope", "50"));
		String item = itemId(post("/system/riskConfig/insertRiskItemAction.do", "itemName", "缺陷密度", "parentRiskItemID", group, "valueScope", "100"));
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "100", "listValue", "偏高");
		assertTrue(post("/system/riskConfig/activeRiskAction.do").contains("success"));
		String page = post("/wbs/pjRiskEvaluate/showAction.do", "projectID", projectid, "typeQuery", "4");
		assertTrue(page, page.contains("组织风险") && page.contains("缺陷密度") && page.contains("偏高"));
	}
}
