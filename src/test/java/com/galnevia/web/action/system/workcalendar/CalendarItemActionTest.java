package com.galnevia.web.action.system.workcalendar;

import com.galnevia.WebTestCase;

/**
 * Work calendars: system calendar items (add, overlap refused, list, delete) and a project's own calendar days.
 */
public class CalendarItemActionTest extends WebTestCase {

	public void testSystemCalendarItems() throws Exception {
		login();
		int y = 2100 + (int) (System.currentTimeMillis() % 800);
		post("/system/workcalendar/addCalendarItemAction.do", "startDate", y + "-10-01", "endDate", y + "-10-07", "remark", "国庆", "calendarType", "1");
		post("/system/workcalendar/addCalendarItemAction.do", "startDate", y + "-12-26", "endDate", y + "-12-26", "remark", "补班", "calendarType", "2");
		String first = queryOne("select itemid from cfg_calendaritem where startdate=? and delflag=0", y + "-10-01");
		assertNotNull(queryOne("select itemid from cfg_calendaritem where startdate=? and delflag=0", y + "-12-26"));
		String page = post("/system/workcalendar/addCalendarItemAction.do", "startDate", y + "-10-03", "endDate", y + "-10-04", "remark", "x", "calendarType", "1");
		assertTrue(page, page.contains("插入的时间段有重叠"));
		page = post("/system/workcalendar/addCalendarItemAction.do", "startDate", y + "-10-07", "endDate", y + "-10-08", "remark", "x", "calendarType", "1");
		assertTrue(page, page.contains("插入的时间段有重叠"));
		page = post("/system/workcalendar/viewCalendarItemAction.do");
		assertTrue(page, page.contains("补班"));
		post("/system/workcalendar/delCalendarItemAction.do", "radiobutton", first);
		assertNull(queryOne("select itemid from cfg_calendaritem where itemid=? and delflag=0", first));
	}

	public void testProjectCalendarDays() throws Exception {
		login();
		String page = post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", "9001", "codetype", "UTF-8",
				"citems", "[{\"dateL\":1790000000000,\"isWorkday\":false},{\"dateL\":1790086400000,\"isWorkday\":true}]");
		assertEquals("{\"success\":true}", page.trim());
		assertEquals("2", queryOne("select count(*) from wbs_calendar where projectid=9001"));
		page = post("/system/workCalendarAction.do", "themethod", "getCalItemsByPID", "projectID", "9001");
		assertTrue(page, page.contains("\"isWorkday\":false") && page.contains("\"isWorkday\":true"));
		page = post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", "9001", "codetype", "NOPE", "citems", "[]");
		assertTrue(page, page.contains("未知的错误信息!NOPE"));
	}

	/** A saved day turned into a working day is stored so, and a day dropped and added back takes its new kind. */
	public void testChangedDayIsStored() throws Exception {
		login();
		long day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-09-21").getTime();
		String sql = "select workflag from wbs_calendar where projectid=9003 and delflag=0 and caldate='2026-09-21'";
		for (String kind : new String[] { "false", "true" })
			post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", "9003", "codetype", "UTF-8",
					"citems", "[{\"dateL\":" + day + ",\"isWorkday\":" + kind + "}]");
		assertEquals("1", queryOne(sql));
		post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", "9003", "codetype", "UTF-8", "citems", "[]");
		post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", "9003", "codetype", "UTF-8",
				"citems", "[{\"dateL\":" + day + ",\"isWorkday\":false}]");
		assertEquals("0", queryOne(sql));
	}

	/** A calendar item is edited in place (its own old span is no overlap); moved onto another item it is refused. */
	public void testCalendarItemEdited() throws Exception {
		login();
		int y = 2100 + (int) ((System.currentTimeMillis() / 7) % 800);
		post("/system/workcalendar/addCalendarItemAction.do", "startDate", y + "-05-01", "endDate", y + "-05-05", "remark", "劳动节", "calendarType", "1");
		post("/system/workcalendar/addCalendarItemAction.do", "startDate", y + "-06-10", "endDate", y + "-06-12", "remark", "端午", "calendarType", "1");
		String item = queryOne("select itemid from cfg_calendaritem where startdate=? and delflag=0", y + "-05-01");
		String page = post("/system/workcalendar/updateCalendarItemAction.do", "itemId", item, "startDate", y + "-05-02", "endDate", y + "-05-04",
				"remark", "调休", "calendarType", "2");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals(y + "-05-02|" + y + "-05-04|2|调休", queryOne("select concat_ws('|',date_format(startdate,'%Y-%m-%d'),date_format(enddate,'%Y-%m-%d'),"
				+ "calendartype,remark) from cfg_calendaritem where itemid=?", item));
		page = post("/system/workcalendar/updateCalendarItemAction.do", "itemId", item, "startDate", y + "-06-01", "endDate", y + "-06-10",
				"remark", "x", "calendarType", "1");
		assertTrue(page, page.contains("更新的时间段有重叠"));
		assertEquals("调休", queryOne("select remark from cfg_calendaritem where itemid=?", item));
		exec("delete from cfg_calendaritem where startdate in (?,?)", y + "-05-02", y + "-06-10");
	}
}
