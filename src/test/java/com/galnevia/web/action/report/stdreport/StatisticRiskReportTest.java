package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Risk statistics (statisticRiskReportService): the probability x effect matrix page and the list of
 * the risks in one cell, read from the risk entity table workitem_92.
 */
public class StatisticRiskReportTest extends WebTestCase {

	private static final String LIST = "/report/stdreport/statisticRiskListReportAction.do?projectid=9821&fromtype=project&statisticType=all"
			+ "&statisticTypeValue=all&departmentid=&containsub=&risktype=&riskstat=&colorFlag=&currentPage=1";

	public void testRiskMatrixAndList() throws Exception {
		addProject(9821, "风险项目", "RSK1");
		exec("insert into workitem_92(id, name, projectid, objstat, objtype, probability, aftereffect, opener, assignto, description, opendate, createdate, delflag) values "
				+ "(9821, '风险甲', 9821, 7, 1, 1, 2, 1, 1, '说明甲', sysdate, sysdate, 0), (9822, '风险乙', 9821, 1, 1, 1, 2, 1, 1, '说明乙', sysdate, sysdate, 0), "
				+ "(9823, '风险丙', 9821, 1, 1, 0, 0, 1, 1, '说明丙', sysdate, sysdate, 0)");
		login();
		String r = get("/report/stdreport/statisticRiskReportAction.do?themethod=initStatisticRiskReport&departmentid=&containsub=&projectid=9821&riskstat=&fromtype=project");
		assertTrue(r, r.contains("<td id=\"projectid\">9821</td>") && r.contains("<th>all</th>"));
		// the matrix counts 风险甲 and 风险乙 (probability 1, effect 2) in row 2, column 3
		String z = "<tr><td>0</td></tr>";
		assertTrue(r, r.contains("<table border=\"1\">" + z + z + z + "<tr><td>2</td></tr>" + z + "</table>"));

		r = get(LIST + "&riskProbabilityID=2&afterEffectID=3");
		assertTrue(r, r.contains("<th>title</th><td>风险甲</td>") && r.contains("<th>title</th><td>风险乙</td>"));
		assertTrue(r, r.contains("<th>principalidName</th><td>系统管理员</td>") && !r.contains("风险丙"));
		assertTrue(r, r.contains("<th>riskstateId</th><td>7</td>") && r.contains("<th>riskstateId</th><td>1</td>"));
		assertTrue(r, r.contains("<td id=\"pageTotal\">1</td>"));

		// the cell must be named by its probability and effect
		r = get(LIST + "&riskProbabilityID=&afterEffectID=3");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!For input string: \"\"</div>"));
	}

	/** A risk in a status the status screen marks closed (flag 2) is listed behind the closed cell that counts it. */
	public void testRiskInAClosedStatusIsListedAsClosed() throws Exception {
		addProject(9824, "关闭风险项目", "RSK2");
		login();
		post("/system/workflow/addStatusAction.do", "name", "风险关闭", "description", "d", "flag", "2", "statid", "-1", "objectid", "92",
				"firperson", "0", "lastperson", "0", "startwfperson", "0");
		try {
			exec("insert into workitem_92(id, name, projectid, objstat, objtype, probability, aftereffect, opener, assignto, description, opendate, createdate, delflag) "
					+ "select 9824, '风险丁', 9824, statid, 1, 1, 2, 1, 1, '说明丁', sysdate, sysdate, 0 from workprocess_stat where objectid=92 and statname='风险关闭'");
			String r = get(LIST.replace("9821", "9824").replace("=all&statisticTypeValue=all", "=objstat&statisticTypeValue=closed") + "&riskProbabilityID=2&afterEffectID=3");
			assertTrue(r, r.contains("<th>title</th><td>风险丁</td>"));
		} finally {
			exec("delete from workprocess_stat where objectid=92 and statname='风险关闭'");
		}
	}
}
