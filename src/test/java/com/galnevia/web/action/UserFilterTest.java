package com.galnevia.web.action;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * Saved list filters (userFilterService): list, publish, subscribe, cancel and delete.
 */
public class UserFilterTest extends OrgTestCase {

	public void testPublishSubscribeAndDelete() throws Exception {
		exec("insert into userfilter(userid, filterid, objecttype, filtername, description, lastaccessed, filtercond1, filtercond2, filtercond3) "
				+ "values (1, 79301, 7301, '公开的过滤', '', sysdate, '', '', ''), (1, 79302, 7301, '私有的过滤', '', sysdate, '', '', '')");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (9301, '订阅者', 'flt_sub', 'Zmx0X3N1Yg==', 'FLT_SUB', 1, 0, 0, 0, 0, sysdate)");
		login();
		String page = get("/userFilterAction.do?method=getUserFilters&objecttype=7301");
		assertTrue(page, page.contains("<th>FILTERNAME</th><td>公开的过滤</td>") && page.contains("<th>FILTERNAME</th><td>私有的过滤</td>"));
		get("/userFilterAction.do?method=addpublish&objecttype=7301&filterid=79301");
		assertEquals("1", queryOne("select userid from userfilter_pub where filterid=79301"));

		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "flt_sub", "password", "flt_sub").trim());
		get("/userFilterSubAction.do?method=sub&objecttype=7301&filterid=79301");
		assertEquals("9301", queryOne("select userid from userfilter_sub where filterid=79301"));
		page = get("/userFilterAction.do?method=getUserFilters&objecttype=7301");
		assertTrue(page, page.contains("<th>PUBUSERNAME</th><td>系统管理员</td>") && page.contains("<th>FILTERNAME</th><td>公开的过滤</td>")
				&& !page.contains("私有的过滤"));
		page = get("/userFilterAction.do?method=csub&objecttype=7301&subfilterid=79301");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("0", queryOne("select count(*) from userfilter_sub where filterid=79301"));

		setUp();
		login();
		get("/userFilterAction.do?method=cpublish&objecttype=7301&filterid=79301");
		assertEquals("0", queryOne("select count(*) from userfilter_pub where filterid=79301"));
		get("/userFilterAction.do?method=del&objecttype=7301&filterid=79302");
		assertNull(queryOne("select filterid from userfilter where filterid=79302"));
		assertEquals("79301", queryOne("select filterid from userfilter where filterid=79301"));
	}

	public void testDeletedFilterLeavesNoSubscription() throws Exception {
		exec("insert into userfilter(userid, filterid, objecttype, filtername, description, lastaccessed, filtercond1, filtercond2, filtercond3) "
				+ "values (1, 79311, 7301, '删去的过滤', '', sysdate, '', '', '')");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (9311, '订阅者二', 'flt_sub2', 'Zmx0X3N1YjI=', 'FLT_SUB2', 1, 0, 0, 0, 0, sysdate)");
		login();
		get("/userFilterAction.do?method=addpublish&objecttype=7301&filterid=79311");
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "flt_sub2", "password", "flt_sub2").trim());
		get("/userFilterSubAction.do?method=sub&objecttype=7301&filterid=79311");
		setUp();
		login();
		get("/userFilterAction.do?method=del&objecttype=7301&filterid=79311");
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "flt_sub2", "password", "flt_sub2").trim());
		String page = get("/userFilterAction.do?method=getUserFilters&objecttype=7301");
		assertFalse(page, page.contains("<th>FILTERID</th><td>79311</td>"));
		assertEquals("0", queryOne("select count(*) from userfilter_pub where filterid=79311"));
	}

	/** Cancelling a publication with no filter ticked changes nothing and shows the list again. */
	public void testCancelPublishWithNothingTicked() throws Exception {
		exec("insert into userfilter(userid, filterid, objecttype, filtername, description, lastaccessed, filtercond1, filtercond2, filtercond3) "
				+ "values (1, 79321, 7302, '未勾的过滤', '', sysdate, '', '', '')");
		login();
		String page = get("/userFilterAction.do?method=cpublish&objecttype=7302");
		assertTrue(page, page.contains("<th>FILTERNAME</th><td>未勾的过滤</td>"));
	}

	public void testUnknownMethod() throws Exception {
		login();
		String page = get("/userFilterAction.do?method=nothing&objecttype=7301");
		assertTrue(page, page.contains("无效的动作名称[nothing]"));
	}
}
