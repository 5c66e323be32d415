package com.galnevia.web.action.report.project;

import com.galnevia.WebTestCase;

/**
 * The project summary card (projectAbstractService): the project's abstract and the summary with its
 * risk counts from the risk entity table workitem_92.
 */
public class ProjectAbstractActionTest extends WebTestCase {

	public void testSummaryCard() throws Exception {
		addProject(9801, "摘要项目", "ABS1");
		exec("update pj_baseinfo set projectstatusid=1, planstartdate=date'2026-01-05', planenddate=date'2026-03-31' where projectid=9801");
		exec("insert into workitem_92(id, projectid, objstat, createdate, delflag) values (9801, 9801, 1, sysdate, 0), (9802, 9801, 1, sysdate, 0), (9803, 9801, 1, sysdate - interval 20 day, 0), "
				+ "(9804, 9801, 9804, sysdate - interval 40 day, 0)");
		// the fourth risk is in a closed status (flag 2): it is not counted as open
		exec("insert into workprocess_stat(objectid, statid, statname, delflag, flag) values (92, 9804, '摘要已关闭', 0, 2)");
		login();
		String r;
		try {
			r = get("/report/project/projectAbstractAction.do?projectId=9801");
		} finally {
			exec("delete from workprocess_stat where statid=9804");
		}
		assertTrue(r, r.contains("<th>projectCode</th><td>ABS1</td>") && r.contains("<th>projectName</th><td>摘要项目</td>"));
		assertTrue(r, r.contains("<th>planenddate</th><td>2026-03-31</td>") && r.contains("<th>departmentName</th><td>总部</td>"));
		assertTrue(r, r.contains("<th>addrisk7</th><td>2</td>") && r.contains("<th>addrisk30</th><td>3</td>") && r.contains("<th>nocloserisk</th><td>3</td>"));

		// the project id is read as a number
		r = get("/report/project/projectAbstractAction.do?projectId=x");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用异常信息!For input string: \"x\"</div>"));
	}
}
