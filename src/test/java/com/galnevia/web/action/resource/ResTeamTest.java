package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 资源组维护：列表、查看、删除（连同成员）。资源组由数据库写入：新建/修改资源组的特性处理用
 * "delete obj_charac where ..."（缺 FROM），MariaDB 不执行。
 */
public class ResTeamTest extends FinanceTestCase {

	static long addTeam(String name) throws Exception {
		long id = Long.parseLong(queryOne("select nvl(max(teamid),0)+1000 from res_team"));
		exec("insert into res_team(teamid,teamname,departmentid,description,isinside,crtuserid,crtdate,modifyperson,modifydate,delflag)"
				+ " values(?,?,1,'d',1,1,sysdate,1,sysdate,0)", id, name);
		return id;
	}

	public void testListShowAndDeleteTeams() throws Exception {
		login();
		long t1 = addTeam("研发组");
		long t2 = addTeam("测试组");
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", t1);

		String page = get("/resource/initResTeamListAction.do");
		assertTrue(page, page.contains("id=\"teamList\"") && page.contains("" + t1) && page.contains("" + t2));
		page = get("/resource/initResTeamAction.do?subTpye=0&teamID=" + t1);
		assertTrue(page, page.contains("id=\"team\"") && page.contains("研发组") && page.contains("系统管理员"));

		long u = ResteamMgrTest.addUser("cs", "测试员");
		String add = "/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2026-12-31&userID=" + u + "&teamID=";
		get(add + t2);
		page = get("/resource/delResTeamAction.do?teamID=" + t2);
		assertTrue(page, page.contains("<title>success"));
		assertNull(queryOne("select teamid from res_team where teamid=? and delflag=0", t2));
		assertNotNull(queryOne("select teamid from res_team where teamid=?", t1));
		assertNotNull(queryOne("select teamid from res_teamaccess where teamid=?", t1));
		// 删除的资源组不再占用其成员
		page = get(add + t1);
		assertTrue(page, page.contains("<title>success"));
	}
}
