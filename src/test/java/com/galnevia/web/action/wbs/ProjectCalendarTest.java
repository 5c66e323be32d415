package com.galnevia.web.action.wbs;

/**
 * The project work calendar: holidays and extra working days of one project.
 */
public class ProjectCalendarTest extends ProjectTestCase {

	public void testAddListAndDeleteCalendarItems() throws Exception {
		long id = newProject("日历项目");
		String pid = String.valueOf(id);
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-05-01", "endDate", "2026-05-03", "calendarType", "1",
				"calendarid", "", "remark", "劳动节");
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", id);
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-05-09", "endDate", "2026-05-09", "calendarType", "2",
				"calendarid", cal, "remark", "调休上班");
		assertEquals("2", queryOne("select count(*) from cfg_calendaritem where calendarid=?", cal));

		String page = post("/wbs/getProjectCalendarAction.do", "projectID", pid);
		assertTrue(page, page.contains("劳动节") && page.contains("调休上班"));

		String item = queryOne("select itemid from cfg_calendaritem where calendarid=? and remark='调休上班'", cal);
		post("/wbs/delProjectCalendarAction.do", "projectID", pid, "calendarid", cal, "itemid", item);
		assertEquals("1", queryOne("select count(*) from cfg_calendaritem where calendarid=?", cal));
	}

	/** Deleting a project's last calendar item removes its calendar; another project's stays. */
	public void testDeletingTheLastItemRemovesTheCalendar() throws Exception {
		long id = newProject("日历删空项目");
		long other = newProject("日历保留项目");
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(other), "startDate", "2026-06-01", "endDate", "2026-06-01",
				"calendarType", "1", "calendarid", "", "remark", "端午");
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(id), "startDate", "2026-06-01", "endDate", "2026-06-01",
				"calendarType", "1", "calendarid", "", "remark", "端午");
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", id);
		String item = queryOne("select itemid from cfg_calendaritem where calendarid=?", cal);
		post("/wbs/delProjectCalendarAction.do", "projectID", String.valueOf(id), "calendarid", cal, "itemid", item);
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(id), "startDate", "2026-06-08", "endDate", "2026-06-08",
				"calendarType", "2", "calendarid", "", "remark", "补班");
		assertEquals("1", queryOne("select count(*) from cfg_calendar where projectid=?", id));
		assertEquals("1", queryOne("select count(*) from cfg_calendar a, cfg_calendaritem b where a.calendarid=b.calendarid and a.projectid=?", other));
	}

	public void testOverlappingItemIsRefused() throws Exception {
		long id = newProject("日历重叠项目");
		String pid = String.valueOf(id);
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-10-01", "endDate", "2026-10-07", "calendarType", "1",
				"calendarid", "", "remark", "国庆");
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", id);
		String page = post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-10-05", "endDate", "2026-10-10",
				"calendarType", "1", "calendarid", cal, "remark", "重叠");
		assertTrue(page, page.contains("起始/结束时间不可与原有项目日历重叠"));
		page = post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-09-30", "endDate", "2026-10-10",
				"calendarType", "1", "calendarid", cal, "remark", "包住");
		assertTrue("a span around an item overlaps it too: " + page, page.contains("起始/结束时间不可与原有项目日历重叠"));
		assertEquals("1", queryOne("select count(*) from cfg_calendaritem where calendarid=?", cal));
	}

	/** An item is changed in place; another project's calendar is copied into a new calendar. */
	public void testUpdateAndCopyCalendar() throws Exception {
		long from = newProject("日历模板项目");
		long to = newProject("日历复制项目");
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(from), "startDate", "2026-01-01", "endDate", "2026-01-03",
				"calendarType", "1", "calendarid", "", "remark", "元旦");
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", from);
		String item = queryOne("select itemid from cfg_calendaritem where calendarid=?", cal);
		post("/wbs/updateProjectCalendarAction.do", "projectID", String.valueOf(from), "startDate", "2026-01-01", "endDate", "2026-01-02",
				"calendarType", "1", "itemid", item, "remark", "元旦假期");
		assertEquals("元旦假期", queryOne("select remark from cfg_calendaritem where itemid=?", item));
		assertEquals("2026-01-02", queryOne("select to_char(enddate,'yyyy-mm-dd') from cfg_calendaritem where itemid=?", item));

		post("/wbs/copyProjectCalendarAction.do", "projectID", String.valueOf(to), "calendarid", cal);
		String copy = queryOne("select calendarid from cfg_calendar where projectid=?", to);
		assertNotNull(copy);
		assertEquals("元旦假期", queryOne("select remark from cfg_calendaritem where calendarid=?", copy));
		// the copied items take ids of their own: an item added later does not share one with them
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(from), "startDate", "2026-02-01", "endDate", "2026-02-02",
				"calendarType", "1", "calendarid", cal, "remark", "春节");
		assertEquals("1", queryOne("select count(*) from cfg_calendaritem where itemid=(select itemid from cfg_calendaritem where remark='春节' and calendarid=?)", cal));
	}

	/**
	 * A calendar copied into a project that has its own stands beside it (copyProjectCalendarAction writes a second
	 * cfg_calendar row of the project, as the calendar list reads them all): the plan tree takes the items of both.
	 */
	public void testPlanTreeReadsBothCalendarsOfTheProject() throws Exception {
		long from = newProject("日历来源项目");
		long id = newProject("双日历项目");
		String pid = String.valueOf(id);
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(from), "startDate", "2026-03-02", "endDate", "2026-03-02",
				"calendarType", "1", "calendarid", "", "remark", "来源");
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-05-01", "endDate", "2026-05-03", "calendarType", "1",
				"calendarid", "", "remark", "劳动节");
		post("/wbs/copyProjectCalendarAction.do", "projectID", pid, "calendarid", queryOne("select calendarid from cfg_calendar where projectid=?", from));
		assertEquals("2", queryOne("select count(*) from cfg_calendar where projectid=?", id));
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", id);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			String page = get("/task/initTaskTreeAction.do?projectID=" + pid);
			assertTrue(page, page.contains("<title>success</title>") && page.contains("2026-05-01 00:00:00") && page.contains("2026-03-02 00:00:00"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from pj_projectaccess where projectid=?", id);
		}
	}
}
