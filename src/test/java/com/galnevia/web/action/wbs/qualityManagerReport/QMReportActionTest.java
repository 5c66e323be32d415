package com.galnevia.web.action.wbs.qualityManagerReport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The quality manager's report of a project: the overall situation with its quality risks and
 * improvements, the list of reports and deleting a report.
 */
public class QMReportActionTest extends RecordTestSupport {

	private String report(String name) throws Exception {
		return report("0", name);
	}

	private String report(String id, String name) throws Exception {
		String page = post("/wbs/qualityManagerReport/editWholeCircsAction.do", "action", "edit", "projectID", projectid,
				"qtyreportid", id, "reportdate", "2026-12-14", "reportname", name, "qualitypersonid", "1",
				"qualityengineerid", "1", "remark", "按期", "assess", "良好", "title", "月报", "description", "月度质量",
				"configstatus", "基线已冻结", "buganalyse", "缺陷收敛", "testanalyse", "覆盖率 80%",
				"qtyriskid", "", "status", "1", "rank", "2", "riskDescription", "测试环境不足", "riskPrincipalid", "1",
				"strategy", "借用", "riskResult", "",
				"qtyimproveid", "", "effect", "减少返工", "improveDescription", "引入代码评审", "improvePrincipalid", "1",
				"improveResult", "", "startdate", "2026-12-01", "enddate", "2026-12-31");
		Matcher m = Pattern.compile("id=\"qtyreportid\">(\\d+)<").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	public void testWriteListAndDeleteQualityReports() throws Exception {
		String first = report("十二月质量报告");
		report("十一月质量报告");
		assertEquals(2, count("select count(*) from pj_qualityreport where projectid=?", projectid));
		assertEquals("基线已冻结", queryOne("select configstatus from pj_qualityreport where qtyreportid=?", first));
		assertEquals("测试环境不足", queryOne("select description from pj_qtyrisk where qtyreportid=?", first));
		assertEquals("引入代码评审", queryOne("select description from pj_qtyimprove where qtyreportid=?", first));

		String page = post("/wbs/qualityManagerReport/editWholeCircsAction.do", "action", "query", "projectID", projectid, "qtyreportid", first);
		assertTrue(page, page.contains("十二月质量报告") && page.contains("借用") && page.contains("减少返工"));
		page = post("/wbs/qualityManagerReport/editQMReportAction.do", "action", "list", "projectID", projectid);
		assertTrue(page, page.contains("十一月质量报告") && page.contains("十二月质量报告"));
		// saved again under its id, the report is changed, not added
		report(first, "十二月质量总结");
		assertEquals("十二月质量总结", queryOne("select reportname from pj_qualityreport where qtyreportid=?", first));

		post("/wbs/qualityManagerReport/editQMReportAction.do", "action", "delete", "projectID", projectid, "qtyreportid", first);
		assertEquals(1, count("select count(*) from pj_qualityreport where projectid=?", projectid));
		assertEquals(0, count("select count(*) from pj_qtyrisk where qtyreportid=?", first));
	}

	/** Saving the configuration part of a report keeps the title and description that the overall part wrote. */
	public void testConfigSaveKeepsTitleAndDescription() throws Exception {
		String id = report("配置报告");
		post("/wbs/qualityManagerReport/editConfigManageAction.do", "action", "edit", "projectID", projectid, "qtyreportid", id,
				"configstatus", "已冻结", "qytstatusid", "", "qtytype", "1", "qtystatusid", "", "qtyitem", "需求说明书", "statusVersion", "1.0",
				"statusLocation", "库A", "qtychangeid", "", "startdate", "2026-12-01", "enddate", "2026-12-07", "addpage", "1", "delpage", "2",
				"updatepage", "3", "auditpage", "4", "sumpage", "10", "qtymediaid", "", "mediaLocation", "1", "backupdate", "2026-12-08",
				"backupmedia", "光盘", "volume", "1G", "preserveperson", "甲", "auditperson", "乙", "remark", "备");
		assertEquals("已冻结", queryOne("select configstatus from pj_qualityreport where qtyreportid=?", id));
		assertEquals("月报|月度质量", queryOne("select concat(title,'|',description) from pj_qualityreport where qtyreportid=?", id));
	}

	/** Saving the configuration statuses again keeps their ids, so the reports' items keep their status. */
	public void testStatusListSaveKeepsItemStatus() throws Exception {
		String cfg = "/wbs/qualityManagerReport/editCfg_QTYStatusAction.do";
		post(cfg, "action", "edit", "qtystatusid", "", "qtystatusname", "已入库", "qtystatusvalue", "1", "description", "入库");
		String sid = queryOne("select max(qtystatusid) from cfg_qtystatus where qtystatusname='已入库'"), id = report("状态报告");
		post("/wbs/qualityManagerReport/editConfigManageAction.do", "action", "edit", "projectID", projectid, "qtyreportid", id,
				"configstatus", "", "qytstatusid", "", "qtytype", "1", "qtystatusid", sid, "qtyitem", "需求说明书", "statusVersion", "", "statusLocation", "",
				"qtychangeid", "", "startdate", "", "enddate", "", "addpage", "", "delpage", "", "updatepage", "", "auditpage", "", "sumpage", "",
				"qtymediaid", "", "mediaLocation", "-10", "backupdate", "", "backupmedia", "", "volume", "", "preserveperson", "", "auditperson", "", "remark", "");
		post(cfg, "action", "edit", "qtystatusid", sid, "qtystatusname", "已入库", "qtystatusvalue", "1", "description", "入库库");
		String page = post("/wbs/qualityManagerReport/editConfigManageAction.do", "action", "query", "projectID", projectid, "qtyreportid", id);
		assertTrue(page, page.matches("(?s).*id=\"qtyItemStatusList\">[^\n]*<th>qtystatusname</th><td>已入库</td>.*"));
	}

	/** An empty improvement row of the form adds no improvement to the report. */
	public void testEmptyImprovementRowIsSkipped() throws Exception {
		String page = post("/wbs/qualityManagerReport/editWholeCircsAction.do", "action", "edit", "projectID", projectid, "qtyreportid", "0",
				"reportdate", "2026-12-14", "reportname", "空行报告", "qualitypersonid", "1", "qtyriskid", "", "status", "-10", "rank", "-10",
				"riskDescription", "", "riskPrincipalid", "", "strategy", "", "riskResult", "", "qtyimproveid", "", "effect", "",
				"improveDescription", "", "improvePrincipalid", "", "improveResult", "", "startdate", "", "enddate", "");
		Matcher m = Pattern.compile("id=\"qtyreportid\">(\\d+)<").matcher(page);
		assertTrue(page, m.find());
		assertEquals(0, count("select count(*) from pj_qtyimprove where qtyreportid=?", m.group(1)));
	}

	/** A report whose form has no risk and no improvement rows is saved. */
	public void testReportWithoutRowsIsSaved() throws Exception {
		String page = post("/wbs/qualityManagerReport/editWholeCircsAction.do", "action", "edit", "projectID", projectid, "qtyreportid", "0",
				"reportdate", "2026-12-14", "reportname", "无行报告", "qualitypersonid", "1");
		Matcher m = Pattern.compile("id=\"qtyreportid\">(\\d+)<").matcher(page);
		assertTrue(page, m.find());
		assertEquals("无行报告", queryOne("select reportname from pj_qualityreport where qtyreportid=?", m.group(1)));
	}

	/** The defect graphs of a report: each saved statistics row's defects summed (closed left out), and each severity's share of them all. */
	public void testDefectGraphsOfTheSavedStatistics() throws Exception {
		String id = report("缺陷图形报告");
		post("/wbs/qualityManagerReport/editSyndicTestAction.do", "action", "edit", "projectID", projectid, "qtyreportid", id,
				"buganalyse", "收敛", "testanalyse", "覆盖", "bugmatrix", "", "srsopen", "1", "srsclose", "1", "designopen", "0",
				"designclose", "0", "codeopen", "2", "codeclose", "1", "testopen", "0", "testclose", "0", "name", "1",
				"bugstatid", "", "phaseid", "1", "fatal", "2", "error", "3", "info", "4", "debug", "5", "close", "6", "statdate", "2026-12-01",
				"bugstatid", "", "phaseid", "1", "fatal", "1", "error", "1", "info", "1", "debug", "1", "close", "1", "statdate", "2026-12-08");
		assertEquals(2, count("select count(*) from pj_qtybugstat where qtyreportid=?", id));
		String page = post("/wbs/qualityManagerReport/editSyndicTestGraphAction.do", "action", "graph", "projectID", projectid, "qtyreportid", id);
		assertTrue(page, page.contains("Series Value=\"14\" Index=\"1\"") && page.contains("Series Value=\"4\" Index=\"3\""));
		assertTrue(page, page.contains("致命\"&gt;&lt;Series Value=\"0.17\"") && page.contains("严重\"&gt;&lt;Series Value=\"0.22\"")
				&& page.contains("一般\"&gt;&lt;Series Value=\"0.28\"") && page.contains("建议\"&gt;&lt;Series Value=\"0.33\""));
	}
}
