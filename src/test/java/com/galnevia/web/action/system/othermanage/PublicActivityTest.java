package com.galnevia.web.action.system.othermanage;

import com.galnevia.WebTestCase;

/**
 * Non-project ("public") activities: a group with two activities, the tree, an activity deleted, and the
 * group that cannot be deleted while it still holds one.
 */
public class PublicActivityTest extends WebTestCase {

	public void testGroupAndActivities() throws Exception {
		login();
		String n = "培训" + System.currentTimeMillis() % 100000;
		post("/system/othermanage/insertPjAction.do", "projectname", n, "remark", "r");
		String pj = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2", n);
		post("/system/othermanage/insertTkAction.do", "taskname", n + "课程A", "description", "d", "projectid", pj);
		post("/system/othermanage/insertTkAction.do", "taskname", n + "课程B", "description", "d", "projectid", pj);
		String a = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", pj, n + "课程A");
		String b = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", pj, n + "课程B");
		String tree = post("/system/othermanage/getTreeAction.do");
		assertTrue(tree, tree.contains(n + "课程A") && tree.contains(n + "课程B"));

		// an activity with hours booked on it stays
		exec("insert into wk_timesheet(timesheetid,userid,projectid,taskid,delflag) values(999001,1,?,?,0)", pj, b);
		try {
			assertTrue(post("/system/othermanage/delAction.do", "pid", pj + "-" + b).contains("该公共活动被使用中"));
		} finally {
			exec("delete from wk_timesheet where timesheetid=999001");
		}
		post("/system/othermanage/delAction.do", "pid", pj + "-" + b);
		assertEquals("1", queryOne("select delflag from tk_baseinfo where taskid=?", b));
		String page = post("/system/othermanage/delAction.do", "pid", pj + "-top");
		assertTrue(page, page.contains("该分组下还有公共活动，不能删除"));
		post("/system/othermanage/delAction.do", "pid", pj + "-" + a);
		post("/system/othermanage/delAction.do", "pid", pj + "-top");
		assertEquals("1", queryOne("select delflag from pj_baseinfo where projectid=?", pj));
	}

	public void testGroupIsOfferedInTheTimesheet() throws Exception {
		login();
		String list = "/mywork/searchProject4DelExcelTimesheetAction.do";
		int before = post(list, "type", "3").split("<th>timesheetmode</th>").length;
		String n = "会议" + System.currentTimeMillis() % 100000;
		post("/system/othermanage/insertPjAction.do", "projectname", n, "remark", "r");
		String pj = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2", n);
		try {
			assertEquals(before + 1, post(list, "type", "3").split("<th>timesheetmode</th>").length);
		} finally {
			post("/system/othermanage/delAction.do", "pid", pj + "-top");
		}
	}

	/** A public activity group and an activity are renamed in place, as the activity tree then shows. */
	public void testGroupAndActivityRenamed() throws Exception {
		login();
		String n = "会议" + System.currentTimeMillis() % 100000;
		post("/system/othermanage/insertPjAction.do", "projectname", n, "remark", "r");
		String pj = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2", n);
		post("/system/othermanage/insertTkAction.do", "taskname", n + "周会", "description", "d", "projectid", pj);
		String tk = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", pj, n + "周会");
		assertEquals("{success:true}", post("/system/othermanage/updatePjAction.do", "projectid", pj, "projectname", n + "新", "remark", "r2", "isAjax", "true").trim());
		assertEquals(n + "新|r2", queryOne("select concat_ws('|',projectname,remark) from pj_baseinfo where projectid=?", pj));
		assertEquals("{success:true}", post("/system/othermanage/updateTkAction.do", "projectid", pj, "taskid", tk, "taskname", n + "例会",
				"description", "d2", "isAjax", "true").trim());
		assertEquals(n + "例会|d2", queryOne("select concat_ws('|',taskname,description) from tk_baseinfo where taskid=?", tk));
		String tree = post("/system/othermanage/pubActivityTreeAction.do", "method", "treeData");
		assertTrue(tree, tree.contains("\"name\":\"" + n + "新\",\"desc\":\"r2\"") && tree.contains("\"name\":\"" + n + "例会\",\"desc\":\"d2\""));
		post("/system/othermanage/delAction.do", "pid", pj + "-" + tk);
		post("/system/othermanage/delAction.do", "pid", pj + "-top");
	}
}
