package com.galnevia.web.action.wbs.change;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The demand queue of a project (which request kinds are queued), the analysis of its change
 * requests by handler, and the user's own request list searched by name.
 */
public class DemandAnalyseTest extends RecordTestSupport {

	public void testDemandQueue() throws Exception {
		String page = post("/wbs/change/updateDemandqueueAction.do", "projectID", projectid, "pubstat", "2", "change", "on", "bug", "on");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("1", queryOne("select \"change\" from pj_demandqueue where projectid=?", projectid));
		assertEquals("0", queryOne("select maintain from pj_demandqueue where projectid=?", projectid));

		page = post("/wbs/change/getDemandqueueAction.do", "projectID", projectid);
		assertTrue(page, page.contains("<th>pubstat</th><td>2</td>") && page.contains("<th>bug</th><td>1</td>")
				&& page.contains("<th>change</th><td>1</td>") && page.contains("<th>problem</th><td>0</td>"));
	}

	/** The queue's flags are the columns the request project pickers read (bug, maintain, question, change): a project queuing bugs publicly is offered for bugs. */
	public void testQueuedBugsOfferTheProjectForBugs() throws Exception {
		exec("update pj_baseinfo set isopitem=0 where projectid=?", projectid);
		post("/wbs/change/updateDemandqueueAction.do", "projectID", projectid, "pubstat", "1", "bug", "on");
		String page = post("/searchRequestProjectAction.do", "projectCode", "P" + projectid, "projectName", "", "parentProjectCode", "",
				"parentProjectName", "", "description", "", "pageNo", "1", "pageSize", "20", "typeID", "90");
		assertTrue(page, page.contains("项目" + projectid));
	}

	public void testAnalyseAndRequestList() throws Exception {
		ChangeActionTest.save(projectid, "导出" + projectid, "1");
		String second = ChangeActionTest.save(projectid, "报表" + projectid, "1");
		assertEquals(2, count("select count(*) from pj_change where projectid=? and delflag=0", projectid));

		// both requests have the administrator as handler: one group
		String page = post("/wbs/change/searchAnalyseAction.do", "projectID", projectid, "budgetType", "4");
		int at = page.indexOf("id=\"fieldList\"");
		assertTrue(page, at > 0);
		String list = page.substring(at, page.indexOf("</td></tr>", at));
		assertEquals(page, 1, list.split("ParaInfo@").length - 1);

		page = post("/wbs/change/requestViewChangeAction.do", "viewType", "searchChangefirst", "budgetType", "6", "changeName", "报表" + projectid);
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("<th>changeID</th><td>" + second + "</td>"));
	}
}
