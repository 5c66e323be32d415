package com.galnevia.web.action.org;

/**
 * A user's skills saved from the skill page (saveUserSkillCharacAction): each "charac_<type>_<id>" field
 * becomes one row of org_userinfocharac, replacing the user's rows of USER characteristics and keeping
 * the others; a multi-valued list is stored as its value ids joined by "_".
 */
public class UserSkillSaveTest extends OrgTestCase {

	public void testSaveReplacesTheUsersSkills() throws Exception {
		login();
		String u = addOfflineUser("skill88", "技能用户");
		exec("insert into cfg_charac(charaid, name, datatype, inputtype, modulename, delflag, sequencekey) values "
				+ "(88411, '技能描述', '1', '1', 'USER', 0, '88411'), (88412, '工作年限', '2', '1', 'USER', 0, '88412'), "
				+ "(88413, '语言', '3', '3', 'USER', 0, '88413'), (88414, '认证日期', '4', '1', 'USER', 0, '88414'), (88415, '部门特性', '1', '1', 'DEPARTMENT', 0, '88415')");
		exec("insert into org_userinfocharac(userid, characid, stringvalue) values (?, 88411, '旧技能'), (?, 88415, '保留')", u, u);

		String page = post("/org/saveUserSkillCharacAction.do", "userID", u, "charac_S_88411", "Java开发", "charac_I_88412", "7",
				"charac_L_88413", "3", "charac_L_88413", "7", "charac_D_88414", "2026-03-01");
		assertTrue(page, page.contains("<div id=\"successMessage\">成功保存</div>") && page.contains("<td id=\"userID\">" + u + "</td>"));
		assertEquals("5", queryOne("select count(*) from org_userinfocharac where userid=?", u));
		assertEquals("Java开发", queryOne("select stringvalue from org_userinfocharac where userid=? and characid=88411", u));
		assertEquals("7", queryOne("select intvalue from org_userinfocharac where userid=? and characid=88412", u));
		assertEquals("3_7", queryOne("select characvalueid from org_userinfocharac where userid=? and characid=88413", u));
		assertEquals("2026-03-01", queryOne("select to_char(datetimevalue,'yyyy-mm-dd') from org_userinfocharac where userid=? and characid=88414", u));
		assertEquals("保留", queryOne("select stringvalue from org_userinfocharac where userid=? and characid=88415", u));
		assertEquals("1", queryOne("select modifyperson from org_userinfocharac where userid=? and characid=88412", u));
	}

	/** The user id is read as a number. */
	public void testUserIdNotANumber() throws Exception {
		login();
		String page = post("/org/saveUserSkillCharacAction.do", "userID", "x88", "charac_I_88412", "3");
		assertTrue(page, page.contains("<div id=\"errorMessage\">调用错误信息!For input string: \"x88\"</div>"));
	}

	/** A text skill entered in its text area keeps its whole text on the skill page; past 255 characters the save was refused. */
	public void testLongTextSkillIsKept() throws Exception {
		login();
		String u = addOfflineUser("skill89", "经历用户");
		exec("insert into cfg_characgroup(characgroupid, name, sequencekey, delflag) values (88420, '经历组', '88420', 0)");
		exec("insert into cfg_charac(charaid, name, datatype, inputtype, modulename, delflag, sequencekey, characgroupid, ismandatory, ismulti, multisize, calculated)"
				+ " values (88421, '项目经历', 'T', 'textarea', 'USER', 0, '88421', 88420, 0, 0, 0, 0)");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			text.append("主持过省级调度平台第").append(i).append("期建设，负责需求、架构与上线切换。");
		}
		String page = post("/org/saveUserSkillCharacAction.do", "userID", u, "charac_T_88421_0", text.toString());
		assertTrue(page, page.contains("<div id=\"successMessage\">成功保存</div>"));
		page = get("/org/getUserSkillCharacAction.do?userID=" + u);
		assertTrue(page, page.contains("&gt;" + text + "&lt;/textarea&gt;"));
	}
}
