/*
 * Drives the project calendar actions with HTTP posts and checks the cfg_calendar and
 * cfg_calendaritem tables by direct queries. The first add for a project sends an empty calendarid
 * so the action creates the calendar. Later adds send that calendar's id, read back by project id,
 * so their items join it. Delete, update and copy then take the calendar and item ids read back
 * after the adds. Each test makes its own projects, so rows are found by project id and not by
 * fixed keys.
 */
package com.galnevia.web.action.wbs;

/**
 * The project work calendar: holidays and extra working days of one project.
 */
public class ProjectCalendarTest extends ProjectTestCase {

	/**
	 * Adds a holiday range (type 1) and an extra working day (type 2) to one calendar, checks that
	 * the listing page shows both remarks, then deletes the second item and expects one to remain.
	 */
	public void testAddListAndDeleteCalendarItems() throws Exception {
		long id = newProject("日历项目");
		String pid = String.valueOf(id);
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-05-01", "endDate", "2026-05-03", "calendarType", "1",
				"calendarid", "", "remark", "劳动节");
		// The add above sent no calendarid, so the new calendar's id is read back by project; this
		// expects a single calendar row for the project.
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", id);
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-05-09", "endDate", "2026-05-09", "calendarType", "2",
				"calendarid", cal, "remark", "调休上班");
		// Two rows, not four: the three-day range 05-01 to 05-03 is stored as one item.
		assertEquals("2", queryOne("select count(*) from cfg_calendaritem where calendarid=?", cal));

		String page = post("/wbs/getProjectCalendarAction.do", "projectID", pid);
		assertTrue(page, page.contains("劳动节") && page.contains("调休上班"));

		// Picks the item by its remark, since both items share the calendar id.
		String item = queryOne("select itemid from cfg_calendaritem where calendarid=? and remark='调休上班'", cal);
		post("/wbs/delProjectCalendarAction.do", "projectID", pid, "calendarid", cal, "itemid", item);
		// The calendar still holds the holiday item, so one row is left.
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
		// The other project's calendar was added first; the query is scoped by project id so it
		// finds this project's calendar and not that one.
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", id);
		String item = queryOne("select itemid from cfg_calendaritem where calendarid=?", cal);
		post("/wbs/delProjectCalendarAction.do", "projectID", String.valueOf(id), "calendarid", cal, "itemid", item);
		// Sent with an empty calendarid again. If the emptied calendar had stayed, this add would
		// make a second calendar and the count below would be 2.
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(id), "startDate", "2026-06-08", "endDate", "2026-06-08",
				"calendarType", "2", "calendarid", "", "remark", "补班");
		assertEquals("1", queryOne("select count(*) from cfg_calendar where projectid=?", id));
		// The other project still has its calendar joined to one item, so the delete touched only
		// this project's calendar.
		assertEquals("1", queryOne("select count(*) from cfg_calendar a, cfg_calendaritem b where a.calendarid=b.calendarid and a.projectid=?", other));
	}

	/**
	 * 10-05 to 10-10 shares 10-05 to 10-07 with the stored 10-01 to 10-07 range, so the add must
	 * be refused with the overlap message and the item count must stay at 1.
	 */
	public void testOverlappingItemIsRefused() throws Exception {
		long id = newProject("日历重叠项目");
		String pid = String.valueOf(id);
		post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-10-01", "endDate", "2026-10-07", "calendarType", "1",
				"calendarid", "", "remark", "国庆");
		String cal = queryOne("select calendarid from cfg_calendar where projectid=?", id);
		String page = post("/wbs/addProjectCalendarAction.do", "projectID", pid, "startDate", "2026-10-05", "endDate", "2026-10-10",
				"calendarType", "1", "calendarid", cal, "remark", "重叠");
		assertTrue(page, page.contains("起始/结束时间不可与原有项目日历重叠"));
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
		// The update names the item by itemid alone and moves its end date from 01-03 to 01-02
		// while renaming it.
		post("/wbs/updateProjectCalendarAction.do", "projectID", String.valueOf(from), "startDate", "2026-01-01", "endDate", "2026-01-02",
				"calendarType", "1", "itemid", item, "remark", "元旦假期");
		assertEquals("元旦假期", queryOne("select remark from cfg_calendaritem where itemid=?", item));
		// Formats the stored end date as yyyy-mm-dd so it can be compared as a string.
		assertEquals("2026-01-02", queryOne("select to_char(enddate,'yyyy-mm-dd') from cfg_calendaritem where itemid=?", item));

		// The copy names the target project and the source calendar; the target has no calendar
		// yet.
		post("/wbs/copyProjectCalendarAction.do", "projectID", String.valueOf(to), "calendarid", cal);
		// The copy made a calendar of the target's own, found here by the target's project id.
		String copy = queryOne("select calendarid from cfg_calendar where projectid=?", to);
		assertNotNull(copy);
		assertEquals("元旦假期", queryOne("select remark from cfg_calendaritem where calendarid=?", copy));
		// the copied items take ids of their own: an item added later does not share one with them
		post("/wbs/addProjectCalendarAction.do", "projectID", String.valueOf(from), "startDate", "2026-02-01", "endDate", "2026-02-02",
				"calendarType", "1", "calendarid", cal, "remark", "春节");
		// A count of 1 means no copied item holds the id the later add gave its item.
		assertEquals("1", queryOne("select count(*) from cfg_calendaritem where itemid=(select itemid from cfg_calendaritem where remark='春节' and calendarid=?)", cal));
	}
}
