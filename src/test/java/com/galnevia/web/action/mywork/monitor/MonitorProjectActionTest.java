package com.galnevia.web.action.mywork.monitor;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * The project monitor counts the risks of the last day in the projects of the departments I watch,
 * and places them in the risk matrix by probability and consequence level (aftereffectid, not the open-ended effect score).
 */
public class MonitorProjectActionTest extends MyWorkTestCase {

	public void testRisksOfWatchedDepartments() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(300000000L + stamp);
		String page = get("/mywork/monitor/monitorProjectAction.do");
		int before = riskall(page), matrixBefore = matrix(page), cellBefore = cell(page, 1, 2);

		// a project of the head office, which the administrator's shipped setting watches
		exec("insert into pj_baseinfo(projectid,projectname,departmentid,delflag,type,isopitem) values(?,?,1,0,0,0)", pj, "监视" + stamp);
		// counted: identified within the last day (now and 12 hours ago); not counted: 3 days ago
		int[] hoursAgo = { 0, 12, 72 };
		for (int i = 0; i < 3; i++) {
			exec("insert into pj_riskinfo(riskid,projectid,title,risktype,riskstateid,riskprobabilityid,effect,aftereffectid,identifydate,delflag)"
					+ " values(?,?,'接口延期',1,1,1,20,2,sysdate - interval ? hour,0)", pj + i, pj, hoursAgo[i]);
		}
		// a deleted risk is not counted
		exec("insert into pj_riskinfo(riskid,projectid,title,risktype,riskstateid,riskprobabilityid,effect,identifydate,delflag)"
				+ " values(?,?,'已删除',1,1,1,1,sysdate,1)", pj + 9, pj);
		try {
			page = get("/mywork/monitor/monitorProjectAction.do");
			assertEquals(page, before + 2, riskall(page));
			assertEquals(page, matrixBefore + 2, matrix(page));
			// in the cell of their probability (1) and effect (2)
			assertEquals(page, cellBefore + 2, cell(page, 1, 2));
		} finally {
			exec("delete from pj_riskinfo where projectid=?", pj);
			exec("delete from pj_baseinfo where projectid=?", pj);
		}
	}

	/** Cell [p][e] of that matrix: row p is its p-th inner table. */
	private static int cell(String page, int p, int e) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td>(\\d+)</td>").matcher(page.substring(page.indexOf("<td id=\"allsd\">")).split("<table")[p + 2]);
		for (int i = 0; i <= e; i++)
			assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** The risks of the last day counted in the matrix (allsd), all cells summed. */
	private static int matrix(String page) {
		int i = page.indexOf("<td id=\"allsd\">"), sum = 0;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td>(\\d+)</td>").matcher(page.substring(i, page.indexOf('\n', i)));
		while (m.find()) {
			sum += Integer.parseInt(m.group(1));
		}
		return sum;
	}

	private static int riskall(String page) {
		int i = page.indexOf("<td id=\"riskall\">");
		assertTrue(page, i > 0);
		return Integer.parseInt(page.substring(i + 17, page.indexOf('<', i + 17)).trim());
	}
}
