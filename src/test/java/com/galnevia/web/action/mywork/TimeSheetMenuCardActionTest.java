package com.galnevia.web.action.mywork;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The timesheet's week card: with no dates given it shows the week that holds today.
 */
public class TimeSheetMenuCardActionTest extends MyWorkTestCase {

	/** Weeks that start on tomorrow's weekday: the week holding today began six days ago, on both week cards. */
	public void testCurrentWeekStartsOnOrBeforeToday() throws Exception {
		login();
		Calendar c = Calendar.getInstance();
		// Calendar counts Sunday as 1, the card Monday as 1: today's Calendar number is tomorrow's on the card
		String tomorrow = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5",
				"startdayofweek", tomorrow);
		String page = get("/mywork/timesheet/timeSheetMenuCardAction.do");
		String other = get("/mywork/timeSheetMenuCardSPAction.do");
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		c.add(Calendar.DATE, -6);
		String start = "<td id=\"startDate\">" + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "</td>";
		assertTrue(page, page.contains(start));
		assertTrue(other, other.contains(start));
	}
}
