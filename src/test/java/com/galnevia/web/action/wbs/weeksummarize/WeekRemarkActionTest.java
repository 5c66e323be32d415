package com.galnevia.web.action.wbs.weeksummarize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Weekly remarks of a project (progress light and remark per week) and a progress message left on
 * the project summary, whose progress tracking pane names the project's current status.
 */
public class WeekRemarkActionTest extends RecordTestSupport {

	public void testWeeklyRemarksAndProgressMessage() throws Exception {
		String page = post("/wbs/weeksummarize/weekRemarkAction.do", "projectID", projectid, "event", "save", "startDate", "2026-12-14",
				"endDate", "2026-12-20", "remark", "按计划推进", "delayDays", "0", "weekProgress", "1");
		assertTrue(page, page.contains("按计划推进") && page.contains("INDICATORVALUE"));
		post("/wbs/weeksummarize/weekRemarkAction.do", "projectID", projectid, "event", "save", "startDate", "2026-12-07",
				"endDate", "2026-12-13", "remark", "启动", "delayDays", "0", "weekProgress", "1");
		assertEquals(2, count("select count(*) from pj_weeksumarize where projectid=?", projectid));
		// a step back (delayDays -7) from the week of 2026-12-14 shows the week before with its remark
		page = post("/wbs/weeksummarize/weekRemarkAction.do", "projectID", projectid, "startDate", "2026-12-14", "endDate", "2026-12-20", "delayDays", "-7");
		assertTrue(page, page.contains("启动"));

		page = post("/wbs/weeksummarize/weekRemarkAction.do", "projectID", projectid, "event", "update", "startDate", "2026-12-14",
				"endDate", "2026-12-20", "remark", "接口延期", "delayDays", "0", "weekProgress", "2");
		assertTrue(page, page.contains("接口延期"));
		assertEquals("2", queryOne("select indicatorvalue from pj_weeksumarize where projectid=? and startdate=date '2026-12-14'", projectid));

		String reply = post("/wbs/projectSummary/projectSummaryActionNew.do", "projectID", projectid, "themethod", "addprogressmsg",
				"typeID", "1", "msgcontent", "联调完成", "progressMenu1value", "", "progressMenu2value", "", "progressMenu3value", "",
				"progressMenu4value", "", "fileListLen", "0");
		Matcher m = Pattern.compile("\\{'success':true,'msgid':'(\\d+)'\\}").matcher(reply.trim());
		assertTrue(reply, m.matches());
		assertTrue(queryOne("select msgcontent from msg_interact where msgid=?", m.group(1)).contains("联调完成"));

		exec("update pj_baseinfo set currentstatus=2 where projectid=?", projectid);
		page = post("/wbs/projectSummary/projectSummaryActionNew.do", "projectID", projectid, "themethod", "getProjectSummaryInfo", "typeID", "1");
		assertTrue(page, page.contains("<th>currentstatus</th><td>执行中</td>"));
	}
}
