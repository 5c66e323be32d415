package com.galnevia.web.action.system.shortcut;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Project guides: a shortcut and a guide put on the project page for some statuses, in the order
 * saved; a saved entry takes new statuses only; the list and one entry read back with their names.
 */
public class PjGuideTest extends WebTestCase {

	public void testProjectGuides() throws Exception {
		exec("insert into cfg_shortcut(shortcutid, shortcutname, description, shortcuttype) values (930601, '登记风险', '风险快捷', 2)");
		exec("insert into cfg_guide(guideid, guidename, description) values (930602, '立项向导', '立项三步')");
		login();
		String a = "/system/shortcut/insertPjGuideInfoAction.do";
		String r = post(a, "pjguideid", "0", "shortcuttype", "0", "shortcutid", "930601", "stat", "2", "stat", "5", "type", "1", "description", "先登记");
		assertTrue(r, r.contains("<div id=\"successMessage\">保存快捷操作及向导成功</div>") && r.contains("<td id=\"type\">1</td>"));
		post(a, "pjguideid", "0", "shortcuttype", "1", "shortcutid", "930602", "stat", "3", "type", "1", "description", "");
		String first = queryOne("select pjguideid from cfg_pjguide where shortcutid=930601 and shortcuttype=0");
		String second = queryOne("select pjguideid from cfg_pjguide where shortcutid=930602 and shortcuttype=1");
		// statuses joined by "_", each new entry last of its type
		assertEquals("2_5", queryOne("select stat from cfg_pjguide where pjguideid=?", first));
		assertEquals("先登记", queryOne("select description from cfg_pjguide where pjguideid=?", first));
		assertEquals("1", queryOne("select count(*) from cfg_pjguide where pjguideid=? and sequence="
				+ "(select sequence + 1 from cfg_pjguide where pjguideid=?)", second, first));

		// saving an entry again changes its statuses alone
		post(a, "pjguideid", first, "shortcuttype", "1", "shortcutid", "930602", "stat", "7", "type", "1", "description", "改");
		assertEquals("7|930601|先登记", queryOne("select stat || '|' || shortcutid || '|' || description from cfg_pjguide where pjguideid=?", first));

		r = post("/system/shortcut/getPjGuideListAction.do", "type", "1");
		int s = r.indexOf("<th>shortcutname</th><td>登记风险</td>"), g = r.indexOf("<th>shortcutname</th><td>立项向导</td>");
		assertTrue(r, s > 0 && g > s && r.contains("<th>newtype</th><td>2</td>"));
		r = post("/system/shortcut/getPjGuideInfoAction.do", "pjguideid", second, "type", "1");
		assertTrue(r, r.contains("<th>shortcutname</th><td>立项向导</td>") && r.contains("<th>description</th><td>立项三步</td>")
				&& r.contains("<th>stat</th><td>3</td>"));
		// the entry is named by its number
		r = post("/system/shortcut/getPjGuideInfoAction.do", "pjguideid", "x1", "type", "1");
		assertTrue(r, r.contains("<div id=\"errorMessage\">") && r.contains("Invalid numeric value: x1"));
	}

	/**
	 * A shortcut bound to a shipped url from the picker (任务, of type 1 projects) is offered for type 1 and not for 91 (a url's
	 * types are joined by '_'); put on the page of running projects alone and as the step of a guide, both are listed on a
	 * running project's summary, where the user's project role holds the url's function (项目计划 40201) and the status lets it.
	 */
	public void testShortcutAndGuideOnTheProjectSummary() throws Exception {
		login();
		String r = post("/system/shortcut/getUrlListAction.do", "searchObject", "1");
		assertTrue(r, r.contains("<tr><th>name</th><td>任务</td></tr><tr><th>urlid</th><td>2</td></tr>"));
		post("/system/shortcut/insertShortcutInfoAction.do", "shortcutid", "0", "shortcutname", "排任务", "shortcuttype", "1", "description", "甘特图", "urlid", "2");
		String sc = queryOne("select max(shortcutid) from cfg_shortcut where shortcutname='排任务'");
		assertTrue(post("/system/shortcut/getObjListAction.do", "shortcuttype", "0", "type", "1").contains("排任务"));
		assertFalse(post("/system/shortcut/getObjListAction.do", "shortcuttype", "0", "type", "91").contains("排任务"));
		post("/system/shortcut/insertGuideInfoAction.do", "guideid", "0", "guidename", "计划向导", "objtype", "1", "description", "d", "type", "0");
		String g = queryOne("select max(guideid) from cfg_guide where guidename='计划向导'");
		post("/system/shortcut/insertGuideInfoAction.do", "guideid", g, "guidename", "计划向导", "description", "d", "type", "1",
				"guidestepid1", "0", "shortcutid", sc, "stepname", "排进度", "descrip", "");
		String a = "/system/shortcut/insertPjGuideInfoAction.do";
		post(a, "pjguideid", "0", "shortcuttype", "0", "shortcutid", sc, "stat", "2", "type", "1", "description", "");
		post(a, "pjguideid", "0", "shortcuttype", "1", "shortcutid", g, "stat", "2", "type", "1", "description", "");

		String p = String.valueOf(ProjectTestCase.newProject("向导项目"));
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", p, "typeID", "1", "userstr", "2", "idstr", "1");
		post("/system/workflow/addDomainAction.do", "objectid", "1", "accessid", "2", "read", "40201");
		try {
			post("/wbs/execProcessAction.do", "projectID", p, "phaseID", "0", "processID", "1", "procType", "1");
			r = get("/wbs/project/summary/projectSummaryAction.do?typeID=1&projectID=" + p);
			assertTrue(r, r.contains("<tr><th>shortcutname</th><td>排任务</td></tr>")
					&& r.contains("<tr><th>url</th><td>/project/wbs/ganttLoadAction.do?themethod=loadEditGanttData&amp;taskId=0</td></tr>"));
			assertTrue(r, r.contains("<tr><th>urlName</th><td>计划向导: 排进度</td></tr>"));
		} finally {
			// the running project would count against the open projects of later tests
			exec("update pj_baseinfo set delflag=1 where projectid=?", p);
		}
	}

	/** Project guide entries move up and down within their type; a guide on the project page is not deleted, an unused one goes with its steps. */
	public void testEntriesMovedAndGuideDeleted() throws Exception {
		exec("insert into cfg_shortcut(shortcutid, shortcutname, description, shortcuttype) values (930621, '登记问题', 'd', 2)");
		exec("insert into cfg_guide(guideid, guidename, description) values (930622, '结项向导', 'd'), (930623, '变更向导', 'd')");
		exec("insert into cfg_guidestep(guidestepid, guideid, sequence, stepname, shortcutid, description) values (930624, 930623, 1, '提交', 0, 'd')");
		login();
		String a = "/system/shortcut/insertPjGuideInfoAction.do", t = "93";
		post(a, "pjguideid", "0", "shortcuttype", "0", "shortcutid", "930621", "stat", "2", "type", t, "description", "");
		post(a, "pjguideid", "0", "shortcuttype", "1", "shortcutid", "930622", "stat", "2", "type", t, "description", "");
		post(a, "pjguideid", "0", "shortcuttype", "1", "shortcutid", "930623", "stat", "2", "type", t, "description", "");
		String order = "select group_concat(shortcutid order by sequence) from cfg_pjguide where type=93";
		try {
			assertEquals("930621,930622,930623", queryOne(order));
			String last = queryOne("select pjguideid from cfg_pjguide where shortcutid=930623 and type=93");
			post("/system/shortcut/delPjGuideAction.do", "pjguideid", last, "objtype", "2", "type", t);
			assertEquals("930621,930623,930622", queryOne(order));
			String first = queryOne("select pjguideid from cfg_pjguide where shortcutid=930621 and type=93");
			post("/system/shortcut/delPjGuideAction.do", "pjguideid", first, "objtype", "3", "type", t);
			assertEquals("930623,930621,930622", queryOne(order));

			String page = post("/system/shortcut/delGuideAction.do", "guideid", "930622");
			assertTrue(page, page.contains("向导被引用,无法删除"));
			assertNotNull(queryOne("select guideid from cfg_guide where guideid=930622"));
			exec("delete from cfg_pjguide where shortcutid=930623 and type=93");
			post("/system/shortcut/delGuideAction.do", "guideid", "930623");
			assertNull(queryOne("select guideid from cfg_guide where guideid=930623"));
			assertNull(queryOne("select guidestepid from cfg_guidestep where guideid=930623"));
		} finally {
			exec("delete from cfg_pjguide where type=93");
			exec("delete from cfg_guidestep where guideid in (930622, 930623)");
			exec("delete from cfg_guide where guideid in (930622, 930623)");
			exec("delete from cfg_shortcut where shortcutid=930621");
		}
	}

	/** Deleting a project guide entry moves up the later entries of its own type, not those of another type. */
	public void testEntryDeletedWithinItsType() throws Exception {
		exec("insert into cfg_shortcut(shortcutid, shortcutname, description, shortcuttype) values (930631, '登记缺陷', 'd', 2)");
		login();
		String a = "/system/shortcut/insertPjGuideInfoAction.do";
		try {
			for (String t : new String[] { "96", "96", "97" })
				post(a, "pjguideid", "0", "shortcuttype", "0", "shortcutid", "930631", "stat", "2", "type", t, "description", "");
			post("/system/shortcut/delPjGuideAction.do", "pjguideid", queryOne("select pjguideid from cfg_pjguide where type=97"), "objtype", "1", "type", "97");
			assertNull(queryOne("select pjguideid from cfg_pjguide where type=97"));
			assertEquals("1,2", queryOne("select group_concat(sequence order by sequence) from cfg_pjguide where type=96"));
		} finally {
			exec("delete from cfg_pjguide where type in (96, 97)");
			exec("delete from cfg_shortcut where shortcutid=930631");
		}
	}
}
