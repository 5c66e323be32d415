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

	/** A member whose project role grants the project's change right (40701) sees the project's requests in his request list. */
	public void testRequestListTakesTheProjectChangeRight() throws Exception {
		String id = ChangeActionTest.save(projectid, "权限" + projectid, "1");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9931,'变更成员',1,0,0,0,0,'9931',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9931,40701,1)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9931,'变更成员','cm9931',?,'CM9931',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("cm9931"));
		exec("insert into org_userroleinfo(roleid,departmentid,userid) values(9931,1,9931)");
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,9931,9931)", projectid);
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "cm9931", "password", "cm9931").trim());
			String page = post("/wbs/change/requestViewChangeAction.do", "budgetType", "0", "searchByFilterid", "201");
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("<th>changeID</th><td>" + id + "</td>"));
		} finally {
			exec("delete from pj_projectaccess where userid=9931");
			exec("delete from org_userroleinfo where userid=9931");
			exec("delete from org_user_login where userid=9931");
			exec("delete from org_userinfo where userid=9931");
			exec("delete from org_roleaccess where roleid=9931");
			exec("delete from org_role where roleid=9931");
		}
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
		// the search lists all its requests on one page, and its page total says one page
		for (int i = 0; i < 20; i++)
			ChangeActionTest.save(projectid, "报表" + projectid, "1");
		page = post("/wbs/change/requestViewChangeAction.do", "viewType", "searchChangefirst", "budgetType", "6", "changeName", "报表" + projectid);
		assertTrue(page, page.contains("成功查询21条记录") && page.contains("<td id=\"pageTotal\">1</td>"));
	}
}
