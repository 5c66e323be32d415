package com.galnevia.web.action.wbs.change;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The demand queue of a project (which request kinds are queued), the analysis of its change
 * requests by handler, and the user's own request list searched by name.
 */
public class DemandAnalyseTest extends RecordTestSupport {

	private String save(String name) throws Exception {
		String form = post("/wbs/change/getChangeVOAction.do", "projectID", projectid, "changeID", "0", "fromType", "project", "variType", "0");
		Matcher m = Pattern.compile("id=\"changeID\">(\\d+)<").matcher(form);
		assertTrue(form, m.find());
		List<String> p = new ArrayList<String>();
		for (String empty : new String[] { "actualWorkLoad", "actualcost", "actualenddate", "actualstartdate", "budgetType", "changeReason",
				"changephase", "changepriority", "changetype", "completedate", "currentPage", "departmentID", "evaluation", "flowid",
				"functioncode", "identifydate", "importChange", "improvement", "message", "newowner", "newprincipal", "owner", "pageUrl",
				"planWorkLoad", "remark", "reqenddate", "reqstartdate", "severity", "stepid" }) {
			p.add(empty);
			p.add("");
		}
		String[] fields = { "changeID", m.group(1), "projectID", projectid, "changeName", name, "changeNumber", "", "description", "说明",
				"changeStatus", "1", "identifyperson", "1", "principal", "1", "planstartdate", "2026-12-01", "planenddate", "2026-12-20",
				"variType", "0", "newadd", "1", "fromType", "project", "quanxian", "2_2_1" };
		for (String f : fields) p.add(f);
		post("/wbs/change/insertChangeAction.do", p.toArray(new String[0]));
		return m.group(1);
	}

	public void testDemandQueue() throws Exception {
		String page = post("/wbs/change/updateDemandqueueAction.do", "projectID", projectid, "pubstat", "2", "change", "on", "bug", "on");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("1", queryOne("select changeflag from pj_demandqueue where projectid=?", projectid));
		assertEquals("0", queryOne("select maintainflag from pj_demandqueue where projectid=?", projectid));

		page = post("/wbs/change/getDemandqueueAction.do", "projectID", projectid);
		assertTrue(page, page.contains("<th>pubstat</th><td>2</td>") && page.contains("<th>bug</th><td>1</td>")
				&& page.contains("<th>change</th><td>1</td>") && page.contains("<th>problem</th><td>0</td>"));
	}

	public void testAnalyseAndRequestList() throws Exception {
		save("导出" + projectid);
		String second = save("报表" + projectid);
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
