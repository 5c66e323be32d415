package com.galnevia.web.action.system.report;

import com.galnevia.WebTestCase;

/**
 * Reports and dashboards configuration: a report group, a custom report registered in it (its name is
 * required), the report deleted, and the user's choice of first page.
 * The report screens post UTF-8, so the names are plain.
 */
public class ReportConfigTest extends WebTestCase {

	public void testGroupAndCustomReport() throws Exception {
		login();
		String n = "grp" + System.currentTimeMillis() % 100000;
		String a = "/system/report/rptMgrAction.do";
		assertTrue(post(a, "method", "saveGroup", "groupName", n).contains("success:true"));
		String group = queryOne("select rptid from rpt_reginfo where name=? and isgroup=1", n);
		String page = post(a, "method", "saveCustomRpt", "rptId", "0", "name", n + "rpt", "id", "r" + n, "code", "C" + n, "styleTypeId", "1",
				"typeId", "1", "statusId", "1", "groupId", group, "dataTypeId", "1", "description", "d", "selectAll", "1001", "roleArr[]", "1");
		assertTrue(page, page.contains("success:true"));
		String rpt = queryOne("select rptid from rpt_reginfo where name=?", n + "rpt");
		assertEquals(group, queryOne("select groupid from rpt_reginfo where rptid=?", rpt));
		assertEquals("1001", queryOne("select dataobject from rpt_reginfo where rptid=?", rpt));
		page = get(a + "?method=registPage&groupId=" + group) + get(a + "?method=groupEditPage&id=" + group);
		assertTrue(page, page.contains("id=\"groupId\">" + group + "<") && page.contains("<th>name</th><td>" + n + "</td>"));
		// a role list asked for without its report type answers an error row the grid can read
		assertTrue(page = post(a, "method", "toNewCustomRptAccess", "reportId", rpt), page.contains("root:[{_errMessage:'"));
		page = post(a, "method", "saveGroup", "groupName", "  ");
		assertTrue(page, page.contains("请输入名称"));
		assertTrue(page = post(a, "method", "delete", "reportId", "0", "groupId", group), page.contains("分组包含子元素"));
		assertTrue(post(a, "method", "delete", "reportId", rpt, "groupId", group).contains("success:true"));
		assertNull(queryOne("select rptid from rpt_reginfo where rptid=?", rpt));
	}

	/** A group made on this screen is a user's own (rptid above 500): the list of reports not in use shows it with its new report. */
	public void testNewGroupListedWithItsReport() throws Exception {
		login();
		String n = "lg" + System.currentTimeMillis() % 100000, N = n.toUpperCase();
		String a = "/system/report/rptMgrAction.do";
		try {
			assertTrue(post(a, "method", "saveGroup", "groupName", n).contains("success:true"));
			String group = queryOne("select rptid from rpt_reginfo where name=? and isgroup=1", n);
			assertTrue(post(a, "method", "regist", "rptId", "0", "name", n + "r", "id", "r" + n, "code", "C" + n, "styleTypeId", "1", "typeId", "1",
					"statusId", "1", "groupId", group, "dataTypeId", "1", "url", "/r/" + n + ".jsp", "roleArr[]", "1").contains("success:true"));
			String rpt = queryOne("select rptid from rpt_reginfo where name=?", n + "r");
			// an ID, a number and a name differing only in letter case are other ones; the same name is still refused
			String page = post(a, "method", "regist", "rptId", "0", "name", N + "R", "id", "R" + n, "code", "c" + n, "styleTypeId", "1", "typeId", "1",
					"statusId", "1", "groupId", group, "dataTypeId", "1", "url", "/r/" + n + "s.jsp", "roleArr[]", "1");
			assertTrue(page, page.contains("success:true"));
			assertTrue(page = post(a, "method", "saveGroup", "groupName", N), page.contains("success:true"));
			assertTrue(page = post(a, "method", "saveGroup", "groupName", n), page.contains("名称不能重复"));
			page = get(a + "?method=list&filterId=80003");
			assertTrue(page, page.contains("{_id:" + group + ", _parent:null, _is_leaf:false, isGroup:true, name:'" + n + "'")
					&& page.contains("{_id:" + rpt + ", _parent:" + group + ", _is_leaf:true, isGroup:false, name:'" + n + "r'"));
		} finally {
			exec("delete from rpt_rptaccess where rptid in (select rptid from rpt_reginfo where name in (?, ?, ?, ?))", n, n + "r", N, N + "R");
			exec("delete from rpt_reginfo where name in (?, ?, ?, ?)", n, n + "r", N, N + "R");
		}
	}

	/** A report named O'Brien's (its description too holding a quote) is saved; copied (save as), it keeps its column title and filter holding a quote, as the configuration screens saved them. */
	public void testCopyKeepsQuotedTitleAndFilter() throws Exception {
		login();
		String n = "cp" + System.currentTimeMillis() % 100000, a = "/system/report/rptMgrAction.do";
		String r = post(a, "method", "saveCustomRpt", "rptId", "0", "name", "O'Brien's " + n, "id", "r" + n, "code", "C" + n, "styleTypeId", "1", "typeId", "1",
				"statusId", "1", "groupId", "0", "dataTypeId", "1", "selectAll", "16", "description", "Bob's");
		assertTrue(r, r.contains("success:true"));
		String rpt = queryOne("select rptid from rpt_reginfo where name=?", "O'Brien's " + n);
		assertEquals("Bob's", queryOne("select description from rpt_reginfo where rptid=?", rpt));
		post("/system/report/rptConfigAction.do", "method", "saveTableCon", "rptid", rpt, "entityid", "16", "contents", "{count:20}",
				"nameStr", "flowname:1:Flow's", "widthStr", "", "sortStr", "", "groupStr", "", "selectOutputType", "0");
		post("/system/report/rptFilterAction.do", "method", "saveRptFilter", "rptid", rpt, "entityid", "16", "fldNameArr[]", "flowname",
				"valueArr[]", "1_1_O'Neil", "showJsonArr[]", "{text:'own'}", "isParamArr[]", "1", "sequenceArr[]", "1");
		r = post(a, "method", "saveCopyCustomRpt", "rptId", rpt, "name", "O'Brien's " + n + "c", "id", "r" + n + "c", "code", "C" + n + "c");
		assertTrue(r, r.contains("success:true"));
		String copy = queryOne("select rptid from rpt_reginfo where name=?", "O'Brien's " + n + "c");
		assertEquals("Flow's", queryOne("select displayname from rpt_usefield where rptid=?", copy));
		assertEquals("1_1_O'Neil {text:'own'}", queryOne("select concat(value, ' ', showjson) from rpt_filterfield where rptid=?", copy));
	}

	/** A report whose ID and number hold a quote is saved with them. */
	public void testQuotedIdAndCodeSaved() throws Exception {
		login();
		String n = "q" + System.currentTimeMillis() % 100000;
		try {
			String r = post("/system/report/rptMgrAction.do", "method", "saveCustomRpt", "rptId", "0", "name", "q " + n, "id", "O'r" + n, "code", "O'C" + n,
					"styleTypeId", "1", "typeId", "1", "statusId", "1", "groupId", "0", "dataTypeId", "1", "selectAll", "16", "description", "d");
			assertTrue(r, r.contains("success:true"));
			assertEquals("O'C" + n, queryOne("select code from rpt_reginfo where id=?", "O'r" + n));
		} finally {
			exec("delete from rpt_reginfo where id=?", "O'r" + n);
		}
	}

	public void testFirstPageSetting() throws Exception {
		login();
		String d = "/system/report/dashboardConAction.do";
		post(d, "method", "getUserSetting", "scope", "1");
		assertEquals("{success:true}", post(d, "method", "userSetting", "setValue", "2", "scope", "1").trim());
		assertEquals("2", queryOne("select type from cfg_usersetting where userid=1"));
		assertTrue(post(d, "method", "getUserSetting", "scope", "1").contains("id=\"userSetting\">2<"));
		post(d, "method", "userSetting", "setValue", "0", "scope", "1");
	}

	public void testDashboardAddedAndMoved() throws Exception {
		login();
		String d = "/system/report/dashboardConAction.do";
		try {
			assertEquals("{success:true}", post(d, "method", "addDashboard", "scope", "project", "position", "0",
					"rptIdArr_1[]", "990011", "rptIdArr_1[]", "990012").trim());
			String second = queryOne("select dashboardid from cfg_dashboard where rptid=990012 and type=2 and rpttype=-1 and position=0");
			post(d, "method", "moveDashboard", "dashboardID", second, "position", "1", "scope", "project");
			assertEquals("1", queryOne("select position from cfg_dashboard where dashboardid=?", second));
			String first = queryOne("select dashboardid from cfg_dashboard where rptid=990011 and type=2 and rpttype=-1");
			post(d, "method", "sortDashboard", "sequenceStr", first + ":2," + second + ":1");
			assertEquals("0", queryOne("select sequence from cfg_dashboard where dashboardid=?", second));
			assertEquals("1", queryOne("select sequence from cfg_dashboard where dashboardid=?", first));
			assertEquals("{success:true}", post(d, "method", "removeDashboard", "dashboardID", first).trim());
			assertNull(queryOne("select dashboardid from cfg_dashboard where dashboardid=?", first));
			assertNotNull(queryOne("select dashboardid from cfg_dashboard where dashboardid=?", second));
			// another user's dashboard stays
			exec("update cfg_dashboard set userid=2 where dashboardid=?", second);
			post(d, "method", "removeDashboard", "dashboardID", second);
			assertNotNull(queryOne("select dashboardid from cfg_dashboard where dashboardid=?", second));
		} finally {
			exec("delete from cfg_dashboard where rptid in (990011, 990012)");
		}
	}

	/** A role named with quotes, angle brackets and a backslash is listed in a report's roles grid as the name it has. */
	public void testQuotedRoleNameInTheReportsRoles() throws Exception {
		login();
		try {
			exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9795,?,1,0,0,0,0,'9795',0)",
					"Owner's \"rep\" <a&b> \\");
			String page = post("/system/report/rptMgrAction.do", "method", "toNewCustomRptAccess", "reportId", "0", "type", "1");
			assertTrue(page, page.contains("{roleID:9795, roleName:'Owner\\'s \\\"rep\\\" \\u003ca&b\\u003e \\\\', roleType:'"));
		} finally {
			exec("delete from org_role where roleid=9795");
		}
	}

	/** The roles a custom report is open to are replaced by the ones saved last, and the roles grid ticks them. */
	public void testCustomReportRolesSaved() throws Exception {
		login();
		String m = "/system/report/rptMgrAction.do";
		try {
			assertEquals("{'success':true}", post(m, "method", "saveNewCustomRptAccess", "reportId", "958181", "length", "2",
					"dataList[0][roleID]", "1", "dataList[0][reportId]", "958181", "dataList[1][roleID]", "4", "dataList[1][reportId]", "958181").trim());
			assertEquals("2", queryOne("select count(*) from rpt_rptaccess where rptid=958181"));
			post(m, "method", "saveNewCustomRptAccess", "reportId", "958181", "length", "1", "dataList[0][roleID]", "4", "dataList[0][reportId]", "958181");
			assertEquals("4", queryOne("select group_concat(componentid) from rpt_rptaccess where rptid=958181"));
			String page = post(m, "method", "toNewCustomRptAccess", "reportId", "958181", "type", "1");
			assertTrue(page, page.contains("roleID:4, roleName:'部门经理', roleType:'部门', ischeck:'true'") && page.contains("roleID:1, roleName:'系统管理员', roleType:'管理', ischeck:'false'"));
		} finally {
			exec("delete from rpt_rptaccess where rptid=958181");
		}
	}

	/** Reports ticked in the list are enabled together and one of them disabled again (setInUserStatBatch); the others keep their state. */
	public void testReportsEnabledAndDisabledTogether() throws Exception {
		login();
		String m = "/system/report/rptMgrAction.do", n = "bt" + System.currentTimeMillis() % 100000;
		post(m, "method", "saveGroup", "groupName", n);
		String g = queryOne("select rptid from rpt_reginfo where name=? and isgroup=1", n);
		for (String x : new String[] { "a", "b", "c" })
			post(m, "method", "regist", "rptId", "0", "name", n + x, "id", "r" + n + x, "code", "C" + n + x, "styleTypeId", "1", "typeId", "1",
					"statusId", "1", "groupId", g, "dataTypeId", "1", "url", "/r/" + n + x + ".jsp", "roleArr[]", "1");
		String a = queryOne("select rptid from rpt_reginfo where name=?", n + "a"), b = queryOne("select rptid from rpt_reginfo where name=?", n + "b");
		try {
			assertEquals("{success:true, msg:'2个报表已启用'}", post(m, "method", "setInUserStatBatch", "rptIdArr[]", a, "rptIdArr[]", b, "stateId", "1").trim());
			assertEquals("1,1,0", queryOne("select group_concat(statusid order by name) from rpt_reginfo where groupid=? and isgroup=0", g));
			assertEquals("{success:true, msg:'1个报表已禁用'}", post(m, "method", "setInUserStatBatch", "rptIdArr[]", a, "stateId", "0").trim());
			assertEquals("0,1,0", queryOne("select group_concat(statusid order by name) from rpt_reginfo where groupid=? and isgroup=0", g));
		} finally {
			exec("delete from rpt_rptaccess where rptid in (select rptid from rpt_reginfo where name like ?)", n + "%");
			exec("delete from rpt_reginfo where name like ?", n + "%");
		}
	}

	/** The report list shows a custom report over a work-item type of the configuration (the phase), under its group. */
	public void testCustomReportOverPhaseListed() throws Exception {
		login();
		String n = "ph" + System.currentTimeMillis() % 100000, a = "/system/report/rptMgrAction.do";
		try {
			post(a, "method", "saveGroup", "groupName", n);
			String group = queryOne("select rptid from rpt_reginfo where name=? and isgroup=1", n);
			post(a, "method", "saveCustomRpt", "rptId", "0", "name", n + "rpt", "id", "r" + n, "code", "C" + n, "styleTypeId", "1",
					"typeId", "1", "statusId", "0", "groupId", group, "dataTypeId", "1", "description", "d", "selectAll", "21", "roleArr[]", "1");
			String rpt = queryOne("select rptid from rpt_reginfo where name=? and dataobject=21", n + "rpt");
			String page = get(a + "?method=list&filterId=80003");
			assertTrue(page, page.contains("{_id:" + rpt + ", _parent:" + group + ", _is_leaf:true, isGroup:false, name:'" + n + "rpt'"));
		} finally {
			exec("delete from rpt_rptaccess where rptid in (select rptid from rpt_reginfo where name in (?, ?))", n, n + "rpt");
			exec("delete from rpt_reginfo where name in (?, ?)", n, n + "rpt");
		}
	}
}
