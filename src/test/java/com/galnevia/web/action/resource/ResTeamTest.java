package com.galnevia.web.action.resource;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 资源组维护：新建、修改（连同特性）、列表、查看、删除（连同成员）。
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

	/** 新建资源组写入组与权限；修改时特性先删后写（"delete obj_charac where ..."），再次修改只留新值。 */
	public void testTeamIsAddedAndChangedWithItsCharacteristic() throws Exception {
		login();
		exec("insert into cfg_charac(charaid,name,datatype,inputtype,ismandatory,ismulti,characgroupid,modulename,sequencekey,delflag)"
				+ " values(93140,'技能','S','text',0,0,1,'RES','93140',0)");
		try {
			String page = post("/resource/addResTeamAction.do", "teamName", "新建资源组", "description", "d", "isInside", "1",
					"departmentID", "1", "roleID", "1", "userID1", "1");
			assertTrue(page, page.contains("<title>success"));
			String t = queryOne("select teamid from res_team where teamname='新建资源组' and delflag=0");
			assertEquals("1", queryOne("select userid from res_teamaccess where teamid=? and roleid=1", t));
			for (String skill : new String[] { "Java", "C++" }) {
				page = post("/resource/changeResTeamAction.do", "teamID", t, "teamName", "改名资源组", "description", "d2", "isInside", "0",
						"departmentID", "1", "roleID", "1", "userID1", "1", "charac_S_93140", skill);
				assertTrue(page, page.contains("成功更新"));
			}
			assertEquals("改名资源组", queryOne("select teamname from res_team where teamid=?", t));
			assertEquals("C++", queryOne("select group_concat(stringvalue) from obj_charac where modulename='RES' and objectid=?", t));
		} finally {
			exec("delete from obj_charac where characid=93140");
			exec("delete from cfg_charac where charaid=93140");
		}
	}
}
