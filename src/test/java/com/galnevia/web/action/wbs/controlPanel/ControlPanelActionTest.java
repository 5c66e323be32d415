package com.galnevia.web.action.wbs.controlPanel;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The control panel of a project: its requirement base, monthly observation reports with their
 * indicator values, one report, the task-completion chart (XML) and deleting a report.
 */
public class ControlPanelActionTest extends RecordTestSupport {

	private void report(String panel, int month, String planned, String onTime) throws Exception {
		post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
				"fiscalYear", "2026", "fiscalNumber", String.valueOf(month), "beginDate", "2026-" + month + "-01",
				"endDate", "2026-" + (month + 1) + "-01", "itemID", "9", "9", planned, "itemID", "10", "10", onTime, "itemID", "6", "6", "3");
	}

	public void testPanelReportsAndChart() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		assertEquals("50", queryOne("select totalinitrequire from pj_ctlpanelrequire where ctlpanelid=?", panel));

		report(panel, 10, "10", "8");
		report(panel, 11, "12", "12");
		assertEquals(2, count("select count(*) from pj_ctlpanel where ctlpanelid=?", panel));
		String october = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=? and reportversion=1", panel);
		assertEquals("8", queryOne("select itemvalue from pj_ctlpanelitem where ctlperiodid=? and ctlitemid=10", october));

		String page = post("/wbs/controlPanel/getControlPanelListAction.do", "projectID", projectid);
		assertTrue(page, page.contains("<th>controlPanelReportList</th>") && page.contains(">" + panel + "<"));
		page = post("/wbs/controlPanel/getControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", october,
				"fiscalYear", "2026", "fiscalNumber", "10", "reportVersion", "1", "projectRequire", "40");
		assertTrue(page, page.contains("本期按时完成数") && page.contains("maxVersion"));
		page = post("/wbs/controlPanel/getControlPanelChartAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", october,
				"reportVersion", "1", "dataType", "控制面板", "projectRequire", "40", "requireBudget", "100");
		assertTrue(page, page.contains("Header=\"任务完成度\"") && page.contains("累计按时完成数量") && page.contains("Value=\"20.00\""));

		post("/wbs/controlPanel/deleteControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", october);
		assertEquals(1, count("select count(*) from pj_ctlpanel where ctlpanelid=?", panel));
		assertEquals(0, count("select count(*) from pj_ctlpanelitem where ctlperiodid=?", october));
	}

	/** Tasks planned and not finished in a period are carried into the next one (items the panel computes). */
	public void testTasksCarriedIntoTheNextPeriod() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		String late = queryOne("select ctlitemid from cfg_ctlpanelitem where itemname='本期延迟完成数'");
		String required = queryOne("select ctlitemid from cfg_ctlpanelitem where itemname='本期需要完成数'");
		String carried = queryOne("select ctlitemid from cfg_ctlpanelitem where itemname='延迟到下期的任务数'");
		String[][] months = { { "9", "10", "6", "1" }, { "10", "12", "11", "2" } };
		for (String[] m : months)
			post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
					"fiscalYear", "2026", "fiscalNumber", m[0], "beginDate", "2026-" + m[0] + "-01", "endDate", "2026-" + m[0] + "-28",
					"itemID", "9", "9", m[1], "itemID", "10", "10", m[2], "itemID", late, late, m[3],
					"itemID", required, required, "0", "itemID", carried, carried, "0");
		String october = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=? and reportversion=2", panel);
		String page = post("/wbs/controlPanel/getControlPanelChartAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", october,
				"reportVersion", "2", "dataType", "控制面板", "projectRequire", "40", "requireBudget", "100");
		assertTrue(page, page.contains("Require=\"15.0\"") && page.contains("Delay=\"2.0\""));
	}

	/** A report shows the requirement changes of all earlier periods together (5 + 7), not those of one of them. */
	public void testReportShowsTheChangesOfAllEarlierPeriods() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		String[][] months = { { "9", "5" }, { "10", "7" }, { "11", "9" } };
		for (String[] m : months)
			post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
					"fiscalYear", "2026", "fiscalNumber", m[0], "beginDate", "2026-" + m[0] + "-01", "endDate", "2026-" + m[0] + "-28",
					"itemID", "6", "6", m[1]);
		String november = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=? and reportversion=3", panel);
		String page = post("/wbs/controlPanel/getControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", november,
				"reportVersion", "3", "projectRequire", "40");
		assertTrue(page, page.contains("<th>previousDemand</th><td>12.0</td>"));
	}

	/** A report of a month before October is found by its fiscal year and month (the report date 2026-02-01). */
	public void testReportFoundByItsMonth() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
				"fiscalYear", "2026", "fiscalNumber", "2", "beginDate", "2026-02-01", "endDate", "2026-02-28", "itemID", "6", "6", "5");
		String february = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=?", panel);
		String page = post("/wbs/controlPanel/getControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
				"fiscalYear", "2026", "fiscalNumber", "2", "projectRequire", "40");
		assertTrue(page, page.contains("<th>ctlPeriodID</th><td>" + february + "</td>"));
	}

	/** A report moved to another month on its edit keeps one value per item: 14 planned tasks, not the old month's 12 as well. */
	public void testReportMovedToAnotherMonthKeepsOneValuePerItem() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		String report = "0";
		for (String[] m : new String[][] { { "10", "12" }, { "11", "14" } }) {
			post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", report,
					"fiscalYear", "2026", "fiscalNumber", m[0], "beginDate", "2026-" + m[0] + "-01", "endDate", "2026-" + m[0] + "-28", "itemID", "9", "9", m[1]);
			report = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=?", panel);
		}
		String page = post("/wbs/controlPanel/getControlPanelChartAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", report,
				"reportVersion", "1", "dataType", "完成度", "projectRequire", "40");
		assertTrue(page, page.contains("Index=\"1\" Value=\"14.00\""));
	}

	/** The base requirement changed on the panel: the reports' accumulated change rate is taken against the new base (12 of 100). */
	public void testChangedBaseRequirementRecomputesTheChangeRate() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
				"fiscalYear", "2026", "fiscalNumber", "9", "beginDate", "2026-09-01", "endDate", "2026-09-28", "itemID", "6", "6", "12", "itemID", "8", "8", "0");
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", panel,
				"requireBudget", "100000", "totalInitRequire", "100", "projectRequire", "40");
		assertEquals(12.0, Double.parseDouble(queryOne("select itemvalue from pj_ctlpanelitem i, pj_ctlpanel c where c.ctlpanelid=? and i.ctlperiodid=c.ctlperiodid and i.ctlitemid=8", panel)));
	}

	/**
	 * The CMMI report (connpanellib=Y, CMMIReport.getControlPanel) writes a period's work time, overtime and overtime rate
	 * under items 20-22: the panel shows the rate as the overtime, not as open design defects.
	 */
	public void testCmmiReportItemsShowUnderTheirNames() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		try {
			post("/wbs/controlPanel/addControlPanelReportAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
					"fiscalYear", "2026", "fiscalNumber", "10", "beginDate", "2026-10-01", "endDate", "2026-10-31",
					"itemID", "20", "20", "8", "itemID", "21", "21", "2", "itemID", "22", "22", "25");
			String october = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=?", panel);
			String page = post("/wbs/controlPanel/getControlPanelChartAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", october,
					"reportVersion", "1", "dataType", "控制面板", "projectRequire", "40", "requireBudget", "100");
			// the rate over 20 lights the overtime red
			assertTrue(page, page.contains("Overtime=\"25.0\"") && page.contains("Overtime=\"1\""));
		} finally {
			exec("delete from pj_ctlpanelitem where ctlperiodid in (select ctlperiodid from pj_ctlpanel where ctlpanelid=?)", panel);
			exec("delete from pj_ctlpanel where ctlpanelid=?", panel);
			exec("delete from pj_ctlpanelrequire where ctlpanelid=?", panel);
		}
	}

	/** A schedule 15% behind its base budget (PV 100, EV 85, SPI 0.85) lights both schedule lights yellow, not green. */
	public void testScheduleBehindLightsYellow() throws Exception {
		exec("update pj_baseinfo set completepercent=85 where projectid=?", projectid);
		exec("insert into pj_budget_his(projectid,projectver,costsubject,planbudget,occurdate) values(?,1,'2',100,'2026-10-05')", projectid);
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		report(panel, 10, "10", "8");
		String october = queryOne("select ctlperiodid from pj_ctlpanel where ctlpanelid=?", panel);
		String page = post("/wbs/controlPanel/getControlPanelChartAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", october,
				"reportVersion", "1", "dataType", "控制面板", "projectRequire", "40", "requireBudget", "100");
		assertTrue(page, page.contains("PlanWarp=\"2\"") && page.contains("PlanPerformance=\"2\""));
	}

	/**
	 * A panel opened without a report or month is shown in today's fiscal period, found by today's date as the other
	 * look-ups of today's period take it; on the period's last day (its end date held at 00:00) it is still that period.
	 */
	public void testPanelWithoutAMonthTakesTodaysPeriodOnItsLastDay() throws Exception {
		post("/wbs/controlPanel/addControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", "0",
				"requireBudget", "100000", "totalInitRequire", "50", "projectRequire", "40");
		String panel = queryOne("select ctlpanelid from pj_ctlpanelrequire where projectid=?", projectid);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String period = queryOne("select fiscalyearid from cfg_fiscalyearpara where delflag=0 and startdate<=sysdate and enddate>=to_date(?,'yyyy-MM-dd')", today);
		String[] fiscal = {queryOne("select fiscalyear from cfg_fiscalyearpara where fiscalyearid=?", period),
				queryOne("select fiscalnumber from cfg_fiscalyearpara where fiscalyearid=?", period)};
		String end = queryOne("select to_char(enddate,'yyyy-MM-dd') from cfg_fiscalyearpara where fiscalyearid=?", period);
		exec("update cfg_fiscalyearpara set enddate=to_date(?,'yyyy-MM-dd') where fiscalyearid=?", today, period);
		try {
			String page = post("/wbs/controlPanel/getControlPanelInfoAction.do", "projectID", projectid, "ctlPanelID", panel, "reportID", "0",
					"projectRequire", "40");
			assertTrue(page, page.contains("<th>fiscalYear</th><td>" + fiscal[0] + "</td>") && page.contains("<th>fiscalNumber</th><td>" + fiscal[1] + "</td>"));
		} finally {
			exec("update cfg_fiscalyearpara set enddate=to_date(?,'yyyy-MM-dd') where fiscalyearid=?", end, period);
		}
	}
}
