package com.galnevia.web.action.resource;

import com.galnevia.WebTestCase;

/**
 * Request matching: the members of a resource team against one resource request's dates and
 * characteristics: all members with how free they are and how they match, the free ones, and those
 * that match the request's characteristics.
 */
public class TeamMatchTest extends WebTestCase {

	public void testMatchMembers() throws Exception {
		exec("insert into res_team(teamid, teamname, departmentid, description, isinside, crtuserid, crtdate, modifyperson, modifydate, delflag) "
				+ "values (930901, '匹配组', 1, '', 1, 1, sysdate, 1, sysdate, 0)");
		exec("insert into org_userinfo(userid, loginname, username, attachdepartmentid, delflag, virtualres, offlineusr, isinside, isselfmanage) values "
				+ "(930911, 'mt930911', '匹配甲', 1, 0, 0, 0, 0, 0), (930912, 'mt930912', '匹配乙', 1, 0, 0, 0, 0, 0), (930913, 'mt930913', '匹配丙', 1, 0, 0, 0, 0, 0), (930917, 'mt930917', '匹配丁', 1, 0, 0, 0, 0, 0)");
		try {
			exec("insert into res_teammember(teammemberid, teamid, userid, userstart, delflag) values "
					+ "(930914, 930901, 930911, date'2026-01-01', 0), (930915, 930901, 930912, date'2026-01-01', 0), (930916, 930901, 930913, date'2026-01-01', 0), (930918, 930901, 930917, date'2026-01-01', 0)");
			// the request asks for one characteristic at level 930941 or above; 甲 holds it at 930942
			exec("insert into pj_requirecharac(requirementid, characid, characvalueid) values (930921, 930931, 930941)");
			exec("insert into org_userinfocharac(userid, characid, characvalueid) values (930911, 930931, 930942)");
			// 乙 is assigned over the whole of March in a (closed) project
			exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, isopitem, parentprojectid) values (930951, '匹配占用', 'MT1', 1, 1, 0, 0)");
			exec("insert into pj_assignment(assignmentid, projectid, userid, planstartdate, planenddate, assignmentpercent, submitstatus, approvalstatus) "
					+ "values (930952, 930951, 930912, date'2026-02-15', date'2026-04-15', 100, 1, 1)");
			login();
			// 丁 holds it at 1000000, a higher value id of more digits, saved on the skill page
			post("/org/saveUserSkillCharacAction.do", "userID", "930917", "charac_L_930931", "1000000");
			// the page sends the request row: "reqid" + id, ..., forecast start and end as fields 8 and 9
			String info = "reqid930921;开发;1;0;0;0;0;0;2026-03-01;2026-03-31";

			String r = get("/resource/getTeamMatchAllAction.do?teamID=930901&info=" + info);
			assertTrue(r, r.contains("匹配甲") && r.contains("匹配乙") && r.contains("匹配丙"));
			// flags: FLAG1 free (0) or taken (2), FLAG2 characteristics met (0) or not (2)
			assertTrue(r, flags(r, 930911).contains("\"FLAG1\" imageid=\"0\"") && flags(r, 930911).contains("\"FLAG2\" imageid=\"0\""));
			assertTrue(r, flags(r, 930912).contains("\"FLAG1\" imageid=\"2\"") && flags(r, 930912).contains("\"FLAG2\" imageid=\"2\""));
			r = get("/resource/getTeamMatchFreeAction.do?teamID=930901&info=" + info);
			assertTrue(r, r.contains("匹配甲") && r.contains("匹配丙") && !r.contains("匹配乙"));
			r = get("/resource/getTeamMatchCharacAction.do?teamID=930901&info=" + info);
			assertTrue(r, r.contains("匹配甲") && !r.contains("匹配乙") && !r.contains("匹配丙") && r.contains("匹配丁"));
		} finally {
			exec("update org_userinfo set delflag=1 where userid in (930911, 930912, 930913, 930917)");
		}
	}

	/** A named request awaiting the team, still without plan dates, shows its member over the requested dates. */
	public void testNamedMemberOfAPendingRequest() throws Exception {
		login();
		long t = ResTeamTest.addTeam("指定匹配组"), u = ResteamMgrTest.addUser("zd", "指定甲");
		get("/resource/addResourceTeamMemberAction.do?startDate=2026-01-01&endDate=2027-12-31&teamID=" + t + "&userID=" + u);
		// the team plan's row of the request, in the order of its columns: forecast dates 8 and 9, plan dates 10 and 11 still empty
		String info = "1;指定甲;暂定;1;100.0;0.0;;;2027-03-01;2027-03-31;;;;;指定匹配组;named;" + u + ";true";
		String r = get("/resource/getTeamMatchNamedAction.do?projectID=1&teamID=" + t + "&info=" + java.net.URLEncoder.encode(info, "UTF-8"));
		assertTrue(r, r.contains("nodeid=\"userID:" + u + "\""));
	}

	/** The flags of a member's row in the matching tree. */
	private static String flags(String page, int userId) {
		int i = page.indexOf("nodeid=\"userID:" + userId + "\"");
		return i < 0 ? "" : page.substring(i, page.indexOf("/FlagData", i));
	}
}
