package com.galnevia.web.action.wbs.risk;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Risk statistics of a project: the counts per probability and effect (risk work items) and the
 * list behind one cell of the table.
 */
public class RiskStatisticTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	private void risk(String name, int probability, int effect, int timeframe) throws Exception {
		exec("insert into workitem_92(id,entityid,name,projectid,objstat,objtype,assignto,owner,opener,closer,probability,aftereffect,timeframework,"
				+ "description,opendate,closedate,createdate,delflag) values(?,1,?,?,1,1,1,1,1,0,?,?,?,'说明',sysdate,sysdate,sysdate,0)",
				next("workitem_92", "id"), name, projectid, probability, effect, timeframe);
	}

	public void testCountsAndTheListOfOneCell() throws Exception {
		risk("服务器交付延迟", 2, 1, 1);
		risk("人员流失", 2, 1, 1);
		risk("需求变更频繁", 0, 3, 2);

		String page = post("/wbs/risk/statisticRiskAction.do", "projectid", projectid);
		assertTrue(page, page.contains("id=\"unClose\"") && page.contains("id=\"midTime\"") && page.contains("id=\"longTime\""));

		// the cell of probability 2 and effect 1 (indexes 3 and 2) among the mid-term risks
		page = post("/wbs/risk/statisticRiskListAction.do", "projectid", projectid, "statisticType", "timeframework",
				"statisticTypeValue", "1", "riskProbabilityID", "3", "afterEffectID", "2");
		assertTrue(page, page.contains("服务器交付延迟") && page.contains("人员流失") && !page.contains("需求变更频繁"));
		assertTrue(page, page.contains("id=\"pageTotal\">1<"));
		assertTrue(page, page.contains("<th>riskstateId</th><td>1</td>"));
		page = post("/wbs/risk/statisticRiskListAction.do", "projectid", projectid, "statisticType", "all",
				"statisticTypeValue", "all", "riskProbabilityID", "1", "afterEffectID", "4");
		assertTrue(page, page.contains("需求变更频繁") && !page.contains("人员流失"));
	}

	/** A risk listed behind a cell carries its stored after-effect, not the cell's index. */
	public void testListedRiskCarriesItsStoredAfterEffect() throws Exception {
		risk("接口延期", 2, 1, 1);
		String page = post("/wbs/risk/statisticRiskListAction.do", "projectid", projectid, "statisticType", "all",
				"statisticTypeValue", "all", "riskProbabilityID", "3", "afterEffectID", "2");
		assertTrue(page, page.contains("接口延期") && page.contains("<th>afterEffectID</th><td>1</td>"));
	}

	/** A risk of the time frame the dictionary names 短期 is counted among the short-term risks (RiskVO.SHORTTIME). */
	public void testShortTermRiskCountsAsShortTerm() throws Exception {
		risk("机房搬迁", 1, 1, Integer.parseInt(queryOne("select paravalue from cfg_dictionarypara where paratypename='PJ_RISK_TIMEFRAMEWORK' and paraname='短期'")));
		String page = post("/wbs/risk/statisticRiskAction.do", "projectid", projectid);
		assertTrue(page, matrix(page, "shortTime").contains("<td>1</td>") && !matrix(page, "midTime").contains("<td>1</td>"));
	}

	/** A risk in a status the status screen marks closed (flag 2) is listed behind the closed cell that counts it. */
	public void testRiskInAClosedStatusIsListedAsClosed() throws Exception {
		String closed = "风险关闭" + projectid;
		post("/system/workflow/addStatusAction.do", "name", closed, "description", "d", "flag", "2", "statid", "-1", "objectid", "92",
				"firperson", "0", "lastperson", "0", "startwfperson", "0");
		try {
			risk("供应商倒闭", 2, 1, 1);
			exec("update workitem_92 set objstat=(select statid from workprocess_stat where objectid=92 and statname=?) where projectid=?", closed, projectid);
			String stat = post("/wbs/risk/statisticRiskAction.do", "projectid", projectid);
			assertTrue(stat, matrix(stat, "closed").contains("<td>1</td>") && !matrix(stat, "unClose").contains("<td>1</td>"));
			String page = post("/wbs/risk/statisticRiskListAction.do", "projectid", projectid, "statisticType", "objstat",
					"statisticTypeValue", "closed", "riskProbabilityID", "3", "afterEffectID", "2");
			assertTrue(page, page.contains("供应商倒闭") && page.contains("id=\"pageTotal\">1<"));
		} finally {
			exec("delete from workprocess_stat where objectid=92 and statname=?", closed);
		}
	}

	private static String matrix(String page, String name) {
		int at = page.indexOf("id=\"" + name + "\"");
		int end = page.indexOf("<th>", at);
		return page.substring(at, end < 0 ? page.length() : end);
	}

	/** The list needs the cell's probability index; without it the service answers an error. */
	public void testListWithoutProbabilityIsRefused() throws Exception {
		String page = post("/wbs/risk/statisticRiskListAction.do", "projectid", projectid, "statisticType", "all", "statisticTypeValue", "all");
		assertTrue(page, page.contains("调用错误信息"));
	}
}
