package com.galnevia.web.action.wbs.projectweekview;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The project weekly view: the projects of the chosen filter that the user may see (type 1, a live status),
 * each with its latest weekly report, six to a page; indic narrows them to one indicator value.
 */
public class ProjectWeekViewTest extends ProjectTestCase {

	public void testWeekViewListsProjects() throws Exception {
		// sorts first by name, so it stays on the first page of six
		String tag = "000周视图" + System.nanoTime() % 100000;
		long a = newProject(tag + "甲");
		// what the project list reads: priority, indicator row, the user's access to the project
		exec("update pj_baseinfo set prioritytypeid=1 where projectid=?", a);
		exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) values(?,0,0,0,0)", a);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(a), "typeID", "1", "userstr", "2", "idstr", "1");

		String page = get("/wbs/projectweekview/projectWeekViewAction.do?searchByFilterid=385");
		assertTrue(page, page.contains("<th>PROJECTNAME</th><td>" + tag + "甲</td>"));
		assertTrue(page, page.contains("<th>RPTID</th><td>0</td>"));
		// indic picks the projects by the indicator of their weekly summary: none of this one's is 2
		page = get("/wbs/projectweekview/projectWeekViewAction.do?searchByFilterid=385&indic=2");
		assertTrue(page, page.contains("成功查询项目周报视图"));
		assertFalse(page, page.contains(tag));
		// with a weekly report of the week, the row carries the remark saved on the weekly remark screen
		long rpt = a + 9000000;
		post("/wbs/weeksummarize/weekRemarkAction.do", "projectID", String.valueOf(a), "event", "save", "startDate", "2026-12-14",
				"endDate", "2026-12-20", "remark", "周视图备注", "delayDays", "0", "weekProgress", "1");
		exec("insert into std_rpt_cover(rptid,rpttype,startdate,enddate) values(?,'周报',date'2026-12-14',date'2026-12-20')", rpt);
		exec("insert into std_rpt_pjinfo(rptid,projectid) values(?,?)", rpt, a);
		try {
			page = get("/wbs/projectweekview/projectWeekViewAction.do?searchByFilterid=385");
			assertTrue(page, page.contains("<th>REMARK</th><td>周视图备注</td>"));
		} finally {
			exec("delete from std_rpt_pjinfo where rptid=?", rpt);
			exec("delete from std_rpt_cover where rptid=?", rpt);
			exec("delete from pj_weeksumarize where projectid=?", a);
		}
	}

	public void testWeekViewMenuOffersTheUsersFilters() throws Exception {
		exec("insert into userfilter(userid,filterid,objecttype,filtername) values(1,93011,1,'周视图甲'),(2,93012,1,'他人的')");
		try {
			String page = get("/wbs/projectweekview/projectWeekViewMenuAction.do?src=a;b");
			assertTrue(page, page.contains("<th>FILTERNAME</th><td>周视图甲</td>"));
			assertFalse(page, page.contains("他人的"));
		} finally {
			exec("delete from userfilter where filterid in (93011,93012)");
		}
	}
}
