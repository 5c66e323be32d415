package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 资源组成员、资源组权限、资源组查询。
 */
public class ResteamMgrTest extends FinanceTestCase {

	static long addUser(String login, String name) throws Exception {
		// 远在用户编号计数器之上, 不与经页面新增的用户冲突
		long id = Long.parseLong(queryOne("select greatest(nvl(max(userid),0),9500)+1 from org_userinfo"));
		exec("insert into org_userinfo(userid,loginname,username,delflag) values(?,?,?,0)", id, login + id, name);
		return id;
	}

	public void testMembersAccessAndSearch() throws Exception {
		login();
		long t = ResTeamTest.addTeam("资源组甲");
		long u = addUser("zs", "张三");
		long u0 = addUser("zs", "张三丰");
		String page = get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2026-12-31&teamID=" + t + "&userID=" + u0 + "," + u + "," + u0);
		assertTrue(page, page.contains("<title>success"));
		assertEquals("2", queryOne("select count(*) from res_teammember where teamid=? and delflag=0", t));
		String m = queryOne("select teammemberid from res_teammember where teamid=? and userid=?", t, u);

		get("/resource/updateResourceTeamMemberAction.do?startDate=2026-02-01&endDate=2026-11-30&teamID=" + t + "&teamMemberID=" + m + "&userID=" + u);
		assertEquals("2026-11-30", queryOne("select to_char(userend,'yyyy-mm-dd') from res_teammember where teammemberid=?", m));
		page = get("/resource/getResourceTeamMemberListAction.do?type=0&teamID=" + t);
		assertTrue(page, page.contains("id=\"memberlist\"") && page.contains("张三"));

		String m0 = queryOne("select teammemberid from res_teammember where teamid=? and userid=?", t, u0);
		get("/resource/deleteResourceTeamMemberAction.do?info=" + t + ";" + m0);
		assertNull(queryOne("select teammemberid from res_teammember where teammemberid=? and delflag=0", m0));

		// 一个用户只能属于一个资源组
		long t2 = ResTeamTest.addTeam("资源组丙");
		page = get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2026-12-31&teamID=" + t2 + "&userID=" + u);
		assertTrue(page, page.contains("已经被资源组占用"));
		assertEquals("0", queryOne("select count(*) from res_teammember where teamid=?", t2));

		// 按名称在用户有访问权的资源组中查得(管理员的部门资源组权限 80301 使本部门的资源组都可访问, 多于一页)
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		page = post("/resource/searchTeamAction.do", "viewType", "searchChange", "budgetType", "6", "teamName", "资源组甲", "fromflag", "0", "departmentName", "",
				"description", "", "date3", "", "date4", "", "date5", "", "date6", "", "identifyPersonName", "", "identifyDate", "", "modifyPersonName", "", "modifyDate", "");
		assertTrue(page, page.contains("id=\"xmlStr\"") && page.contains("资源组甲"));
	}

	/** 资源组查询的下一请求(刷新、排序、翻页)按 pageUrl 带回的组名仍是所查的 C++。 */
	public void testSearchHandsOnItsNameAsSearched() throws Exception {
		login();
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", ResTeamTest.addTeam("C++组"));
		String page = post("/resource/searchTeamAction.do", "viewType", "searchChange", "budgetType", "6", "teamName", "C++组", "fromflag", "0", "departmentName", "",
				"description", "", "date3", "", "date4", "", "date5", "", "date6", "", "identifyPersonName", "", "identifyDate", "", "modifyPersonName", "", "modifyDate", "");
		assertTrue(page, page.contains("成功查询1条记录"));
		// 列表不回写 viewType, 其链接以 searchChange 续查
		page = post("/resource/searchTeamAction.do", handedOn(page + "<td id=\"viewType\">searchChange</td>", "budgetType", "6", "currentPage", "1"));
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("C++组"));
	}

	/** 未购买人力资源管理模块时，资源组授权被许可检查拒绝；已有授权可以删除。 */
	public void testTeamAccessRules() throws Exception {
		login();
		long t = ResTeamTest.addTeam("资源组乙");
		String page = get("/resource/addResourceTeamAccessControlAction.do?roleID=1&userID=1&teamID=" + t);
		assertTrue(page, page.contains("人力资源管理用户总数超过允许最大人力资源管理用户数"));
		assertNull(queryOne("select teamid from res_teamaccess where teamid=?", t));

		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t);
		// 访问列表只列出命名角色(项目经理)的授权
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,2,1,1,1,sysdate)", t);
		page = get("/resource/getResourceTeamAccessControlAction.do?teamID=" + t);
		assertTrue(page, page.contains("项目经理") && page.contains("系统管理员"));
		exec("delete from res_teamaccess where teamid=? and roleid=2", t);
		get("/resource/deleteResourceTeamAccessControlAction.do?info=" + t + ";1;1");
		assertNull(queryOne("select teamid from res_teamaccess where teamid=?", t));
	}

	/** 不填结束日期的成员期间含着用户在别组的期间时被拒绝；从别组期间结束后开始的照常登记。 */
	public void testOpenEndedPeriodHoldingAnotherTeamsPeriodIsRefused() throws Exception {
		login();
		long t = ResTeamTest.addTeam("资源组丁");
		long t2 = ResTeamTest.addTeam("资源组戊");
		long u = addUser("ls", "李四");
		try {
			get("/resource/addResourceTeamMemberAction.do?startDate=2026-03-01&endDate=2026-03-31&teamID=" + t + "&userID=" + u);
			String page = get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=&teamID=" + t2 + "&userID=" + u);
			assertTrue(page, page.contains("已经被资源组占用"));
			assertEquals("0", queryOne("select count(*) from res_teammember where teamid=?", t2));
			page = get("/resource/addResourceTeamMemberAction.do?startDate=2026-04-01&endDate=&teamID=" + t2 + "&userID=" + u);
			assertTrue(page, page.contains("<title>success"));
			// 把本组期间延进别组期间的修改同样被拒绝
			String m = queryOne("select teammemberid from res_teammember where teamid=? and userid=?", t, u);
			get("/resource/updateResourceTeamMemberAction.do?startDate=2026-03-01&endDate=2026-04-30&teamID=" + t + "&teamMemberID=" + m + "&userID=" + u);
			assertEquals("2026-03-31", queryOne("select to_char(userend,'yyyy-mm-dd') from res_teammember where teammemberid=?", m));
		} finally {
			exec("delete from res_teammember where userid=?", u);
			exec("delete from res_team where teamid in (?,?)", t, t2);
			exec("delete from org_userinfo where userid=?", u);
		}
	}
}
