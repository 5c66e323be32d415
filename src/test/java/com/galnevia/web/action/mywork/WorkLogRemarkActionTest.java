package com.galnevia.web.action.mywork;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The weekly work remark: open the week, write it, and another user reads it.
 */
public class WorkLogRemarkActionTest extends MyWorkTestCase {

	public void testWriteAndViewRemark() throws Exception {
		login();
		// a Monday of its own (weeks from 2001-01-01), so that the week has no remark yet
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long monday = df.parse("2001-01-01").getTime() + (System.currentTimeMillis() / 1000 % 3000) * 7 * 86400000L + 3600000L;
		String start = df.format(new Date(monday));
		String end = df.format(new Date(monday + 6 * 86400000L));

		String page = get("/mywork/initWorkLogAction.do?startDate=" + start + "&endDate=" + end);
		assertTrue(page, page.contains("<td id=\"flag\">-1</td>") && page.contains("<td id=\"suerName\">系统管理员</td>"));
		// the page sends the remark URI-encoded once more
		page = post("/mywork/updateWorkLogAction.do", "startDate", start, "endDate", end, "flag", "-1", "remark", URLEncoder.encode("完成接口设计", "UTF-8"));
		assertEquals("更新工作日志成功", page.trim());
		assertEquals("完成接口设计", queryOne("select remark from comm_notebook where userid=1 and startdate=?", start));

		page = get("/mywork/initWorkLogAction.do?startDate=" + start + "&endDate=" + end);
		assertTrue(page, page.contains("<td id=\"flag\">1</td>") && page.contains("完成接口设计"));
		page = get("/mywork/initUserWorkLogAction.do?userID=1&userName=admin&startDate=" + start + "&endDate=" + end);
		assertTrue(page, page.contains("完成接口设计"));
	}

	/** A remark too long for its column answers the failure once, not a second time after it. */
	public void testFailedRemarkAnswersItsErrorOnce() throws Exception {
		login();
		char[] remark = new char[2100];
		java.util.Arrays.fill(remark, 'a');
		String page = post("/mywork/updateWorkLogAction.do", "startDate", "2000-01-03", "endDate", "2000-01-09", "flag", "-1", "remark", new String(remark));
		assertTrue(page, page.contains("too long") && page.indexOf("too long") == page.lastIndexOf("too long"));
	}
}
