package com.galnevia.web.action.wbs.communicate;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Communication plans of a project: meetings and reports planned (commType 0) and held (other
 * commType), saved through their forms, listed by kind, and the comparison trees that put each record
 * under its plan.
 */
public class CommPlanTest extends RecordTestSupport {

	private long base;

	private long id(int n) {
		return base + n;
	}

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	/** Saves meeting n through the meeting form: planned (type 0) or held (other type), held under the plan given. */
	private void meet(int n, String name, int type, long plan) throws Exception {
		String page = post("/wbs/communicate/addCommMeetAction.do", "projectID", projectid, "commType", String.valueOf(type), "commID", String.valueOf(id(n)),
				"meetOrg", "PMO", "meetHost", "张三", "meetName", name, "meetContent", "进度", "meetDate", "2026-12-01", "attendant", "全体",
				"attendantPerson", "李四", "relateCommID", String.valueOf(plan));
		assertFalse(page, page.contains("errorMessage\">"));
	}

	/** Saves report n through the report form, as meet does meetings. */
	private void report(int n, String name, int type, long plan) throws Exception {
		String page = post("/wbs/communicate/addCommReportAction.do", "projectID", projectid, "commType", String.valueOf(type), "commID", String.valueOf(id(n)),
				"supplyCorp", "项目组", "responsePerson", "王五", "fileName", name, "fileContent", "月度", "supplyDate", "2026-12-31", "receiveCorp", "客户",
				"receivePerson", "赵六", "relateReportCommID", String.valueOf(plan));
		assertFalse(page, page.contains("errorMessage\">"));
	}

	/**
	 * A meeting saved again without one of its attachments is changed and the attachment left out is gone: the save deletes
	 * the attachments not sent back ("delete obj_fileinfo where ..." without FROM, which MariaDB refused).
	 */
	public void testMeetingSavedAgainDropsTheAttachmentLeftOut() throws Exception {
		base = Math.max(next("pj_meetcommplan", "meetcommid"), next("obj_fileinfo", "fileinfoid"));
		meet(1, "周例会", 0, 0);
		exec("insert into obj_fileinfo(fileinfoid,originalfilename,relateobjecttype,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)"
				+ " values(?,'纪要.doc',201,?,0,?,'/x.doc',0,0),(?,'议程.doc',201,?,0,?,'/y.doc',0,0)", id(2), projectid, id(1), id(3), projectid, id(1));
		String page = post("/wbs/communicate/addCommMeetAction.do", "projectID", projectid, "commType", "0", "commID", String.valueOf(id(1)), "meetOrg", "PMO",
				"meetHost", "张三", "meetName", "周例会改", "meetContent", "进度", "meetDate", "2026-12-08", "attendant", "全体", "attendantPerson", "李四",
				"relateCommID", "0", "fileinfoid", String.valueOf(id(3)));
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("周例会改", queryOne("select meetname from pj_meetcommplan where meetcommid=?", id(1)));
		assertEquals("议程.doc", queryOne("select group_concat(originalfilename) from obj_fileinfo where relateobjecttype=201 and detailobjectid=?", id(1)));
	}

	/** Two attachments of the same name saved to one meeting, or to one report, are each stored as a file of their own. */
	public void testSameNamedAttachmentsKeptApart() throws Exception {
		base = Math.max(next("pj_meetcommplan", "meetcommid"), next("pj_reportcommplan", "reportcommid"));
		String[] form = { "projectID", projectid, "commType", "0", "commID", String.valueOf(id(1)), "meetOrg", "PMO", "meetHost", "张三",
				"meetName", "周例会", "meetContent", "进度", "meetDate", "2026-12-01", "attendant", "全体", "attendantPerson", "李四", "relateCommID", "0" };
		String page = upload("/wbs/communicate/addCommMeetAction.do", "fileTemp[0]", "纪要.txt", "text/plain", "第一版".getBytes("GBK"), form);
		assertFalse(page, page.contains("errorMessage\">"));
		String first = queryOne("select fileinfoid from obj_fileinfo where relateobjecttype=201 and detailobjectid=?", id(1));
		String[] again = java.util.Arrays.copyOf(form, form.length + 2);
		again[form.length] = "fileinfoid";
		again[form.length + 1] = first;
		page = upload("/wbs/communicate/addCommMeetAction.do", "fileTemp[0]", "纪要.txt", "text/plain", "第二版".getBytes("GBK"), again);
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals(2, count("select count(*) from obj_fileinfo where relateobjecttype=201 and detailobjectid=?", id(1)));
		assertEquals(2, count("select count(distinct parentpath) from obj_fileinfo where relateobjecttype=201 and detailobjectid=?", id(1)));
		// the same for a report
		String[] report = { "projectID", projectid, "commType", "0", "commID", String.valueOf(id(2)), "supplyCorp", "项目组", "responsePerson", "王五",
				"fileName", "月报", "fileContent", "月度", "supplyDate", "2026-12-31", "receiveCorp", "客户", "receivePerson", "赵六", "relateReportCommID", "0" };
		for (int n = 0; n < 2; n++) {
			page = upload("/wbs/communicate/addCommReportAction.do", "fileTemp[0]", "月报.txt", "text/plain", ("第" + n + "版").getBytes("GBK"), report);
			assertFalse(page, page.contains("errorMessage\">"));
			report = java.util.Arrays.copyOf(report, 24);
			report[22] = "fileinfoid";
			report[23] = queryOne("select max(fileinfoid) from obj_fileinfo where relateobjecttype=201 and detailobjectid=?", id(2));
		}
		assertEquals(2, count("select count(distinct parentpath) from obj_fileinfo where relateobjecttype=201 and detailobjectid=?", id(2)));
	}

	public void testListsAndComparisons() throws Exception {
		base = Math.max(next("pj_meetcommplan", "meetcommid"), next("pj_reportcommplan", "reportcommid"));
		meet(1, "周例会", 0, 0);
		meet(2, "评审会", 0, 0);
		meet(3, "周例会记录", 1, id(1));
		meet(7, "临时碰头会", 1, 0);
		report(4, "月报", 0, 0);
		report(5, "周报", 0, 0);
		report(6, "十二月月报", 1, id(4));

		String page = post("/wbs/communicate/getCommMeetListAction.do", "projectID", projectid, "commType", "0");
		assertTrue(page, page.contains("周例会") && page.contains("评审会") && !page.contains("周例会记录"));
		page = post("/wbs/communicate/getCommMeetListAction.do", "projectID", projectid, "commType", "1");
		assertTrue(page, page.contains("周例会记录") && page.contains("<th>relateCommID</th><td>" + id(1) + "</td>"));
		page = post("/wbs/communicate/getCommReportListAction.do", "projectID", projectid, "commType", "0");
		assertTrue(page, page.contains("月报") && page.contains("周报") && !page.contains("十二月月报"));
		page = post("/wbs/communicate/getCommReportListAction.do", "projectID", projectid, "commType", "1");
		assertTrue(page, page.contains("十二月月报") && !page.contains("<th>fileName</th><td>周报"));

		// the record held sits one level under its plan; the catch-all group closes the tree
		page = post("/wbs/communicate/compareMeetCommAction.do", "projectID", projectid);
		assertTrue(page, page.contains("NodeType id=\"" + id(3) + "\"&gt;&lt;Level&gt;1&lt;") && page.contains("评审会") && page.contains("例外沟通记录"));
		// a meeting held without a plan sits under the catch-all group
		assertTrue(page, page.contains("NodeType id=\"" + id(7) + "\"&gt;&lt;Level&gt;1&lt;"));
		page = post("/wbs/communicate/compareReportCommAction.do", "projectID", projectid);
		assertTrue(page, page.contains("NodeType id=\"" + id(6) + "\"&gt;&lt;Level&gt;1&lt;") && page.contains("周报"));
	}

	/** A meeting plan lists its own attachments only, not those of a change request with the same id in the project. */
	public void testMeetingPlanListsOnlyItsOwnFiles() throws Exception {
		base = Math.max(next("pj_meetcommplan", "meetcommid"), next("pj_change", "changeid"));
		meet(1, "周例会", 0, 0);
		exec("insert into obj_fileinfo(fileinfoid,originalfilename,relateobjecttype,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)"
				+ " values(?,'需求说明.doc',111,?,0,?,'/Change/x.doc',0,0)", id(1), projectid, id(1));
		String page = post("/wbs/communicate/getCommMeetInfoAction.do", "projectID", projectid, "commID", String.valueOf(id(1)), "commType", "0");
		assertTrue(page, page.contains("周例会") && !page.contains("需求说明.doc"));
	}

	/** A report plan opens with its fields; deleting takes the ticked meetings or reports and leaves the rest. */
	public void testReportDetailAndDeletes() throws Exception {
		base = Math.max(next("pj_meetcommplan", "meetcommid"), next("pj_reportcommplan", "reportcommid"));
		meet(1, "周例会", 0, 0);
		meet(2, "评审会", 0, 0);
		meet(3, "启动会", 0, 0);
		report(4, "月报", 0, 0);
		report(5, "周报", 0, 0);
		String page = post("/wbs/communicate/getCommReportInfoAction.do", "projectID", projectid, "commID", String.valueOf(id(4)), "commType", "0");
		assertTrue(page, page.contains("<th>fileName</th><td>月报</td>") && page.contains("<th>receivePerson</th><td>赵六</td>"));

		page = post("/wbs/communicate/deleteCommMeetAction.do", "projectID", projectid, "commType", "0", "commID", String.valueOf(id(1)),
				"commID", String.valueOf(id(3)));
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals(String.valueOf(id(2)), queryOne("select group_concat(meetcommid) from pj_meetcommplan where projectid=?", projectid));
		post("/wbs/communicate/deleteCommReportAction.do", "projectID", projectid, "commType", "1", "commID", String.valueOf(id(5)));
		assertEquals(String.valueOf(id(4)), queryOne("select group_concat(reportcommid) from pj_reportcommplan where projectid=?", projectid));
	}
}
