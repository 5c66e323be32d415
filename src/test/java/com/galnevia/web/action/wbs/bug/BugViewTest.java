package com.galnevia.web.action.wbs.bug;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The defect list, its search and the search form of a project, with defects saved through the defect form (its
 * Oracle "delete obj_fileinfo/obj_charac where ..." without FROM runs translated). The menu of a problem taken in
 * from an Excel sheet.
 */
public class BugViewTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	/** Saves a new defect through the form with its number typed (缺陷编号是否可输 switched on for the save); returns its id. */
	private String bug(String code, String name, int severity) throws Exception {
		String id = String.valueOf(next("dmd_bug", "bugid"));
		typedNumbers("12402", "缺陷编号是否可输", "true");
		try {
			String page = post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", "0", "addnewid", id, "bugcode", code == null ? "" : code,
					"bugname", name, "description", "说明", "bugtype", "1", "status", "1", "severity", String.valueOf(severity), "priority", "1",
					"assignuserid", "1", "departid", "1", "variType", "0", "fromType", "project");
			assertTrue(page, page.contains("成功保存"));
		} finally {
			typedNumbers("12402", "缺陷编号是否可输", "false");
		}
		return id;
	}

	public void testListSearchAndForm() throws Exception {
		String first = bug("B" + projectid + "-1", "登录页面崩溃", 2);
		bug("B" + projectid + "-2", "报表导出乱码", 3);

		String page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("登录页面崩溃") && page.contains("报表导出乱码"));
		// sorted by status, a sort the list offers
		page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "sort", "statname");
		exec("delete from userpanel where objecttype=90");
		assertTrue(page, page.contains("成功查询2条记录"));

		page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchBug", "bugName", "乱码");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("报表导出乱码") && !page.contains("登录页面崩溃"));
		page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchBug", "bugcode", "B" + projectid + "-1");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("登录页面崩溃"));
		// the search lists all it finds on one page, and its page total says so
		for (int i = 3; i <= 21; i++) bug("B" + projectid + "-" + i, "缺陷" + i, 1);
		page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchBug", "bugcode", "B" + projectid + "-");
		assertTrue(page, page.contains("成功查询21条记录") && page.contains("<td id=\"pageTotal\">1</td>"));

		page = post("/wbs/bug/searchBugAction.do", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("id=\"projectName\">项目" + projectid + "<") && page.contains("id=\"traitList\""));

		// a defect's menu: what the user may do with it
		page = post("/wbs/bug/getBugMenuAction.do", "bugid", first, "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("id=\"bugid\">" + first + "<") && page.contains("<th>ownerLevel</th><td>2</td>"));

		// deleted by a user holding the delete right (function 120202, the administrator's role holds it), the defect is deleted
		post("/wbs/bug/delBugAction.do", "bugid", first, "projectID", projectid);
		assertEquals("1", queryOne("select delflag from dmd_bug where bugid=?", first));
	}

	/** A search with the number left empty lists a defect saved without a number, as the filter saved from it does. */
	public void testEmptyNumberSearchAndItsSavedFilterListTheSameDefects() throws Exception {
		String id = bug(null, "无编号缺陷", 2);
		try {
			String page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchBugfirst",
					"bugcode", "", "bugName", "", "severity", "2", "fileflag", "0", "identifyDate", "", "modifyDate", "");
			assertTrue(page, page.contains("无编号缺陷"));
			post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchBugfirst", "isFilter", "1",
					"filterid", "0", "filtername", "无编号", "filterdescription", "",
					"bugcode", "", "bugName", "", "severity", "2", "fileflag", "0", "identifyDate", "", "modifyDate", "");
			String filterid = queryOne("select filterid from userfilter where filtername='无编号' and objecttype=90");
			page = post("/wbs/bug/viewBugAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchByFilterid",
					"searchByFilterid", filterid);
			assertTrue(page, page.contains("无编号缺陷"));
		} finally {
			exec("delete from userfilter_last where objecttype=90");
			exec("delete from userfilter where filtername='无编号' and objecttype=90");
			exec("delete from userpanel where objecttype=90");
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/** A defect handed on to another handler tells him with a notice sent by the user who handed it on, not by its last editor. */
	public void testHandedOnDefectNoticeNamesWhoHandedItOn() throws Exception {
		String id = bug("B" + projectid + "-7", "转派缺陷", 1);
		exec("update dmd_bug set modifyperson=2 where bugid=?", id);
		exec("insert into cfg_msgschedule(title,isuse) values ('202',1)");
		try {
			post("/wbs/bug/changeAssignuserAction.do", "bugid", id, "assignuser", "3", "remark", "请处理", "objtype", "90");
			assertEquals("1,3", queryOne("select concat(createuserid,',',relatePerson) from pj_alert where trigertype=202 and relatedid=?", id));
		} finally {
			exec("delete from cfg_msgschedule where title='202'");
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=202 and relatedid=?)", id);
			exec("delete from pj_alert where trigertype=202 and relatedid=?", id);
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/** A remark added to a defect goes into its history with the remark, the adding user's name and the step 添加备注. */
	public void testRemarkAdded() throws Exception {
		String id = bug("B" + projectid + "-8", "备注缺陷", 1);
		try {
			String page = post("/wbs/bug/insertRemarkAction.do", "bugid", id, "remark", "已复现于测试环境");
			assertTrue(page, page.contains("成功保存") && page.contains("id=\"bugid\">" + id + "<"));
			assertEquals("4/已复现于测试环境/系统管理员", queryOne("select statid||'/'||remark||'/'||opuser from workprocess_rec"
					+ " where objectid=90 and instanceid=? and opname='添加备注'", id));
		} finally {
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/** A defect's edit form keeps the kind of change (variType) it was opened for. */
	public void testEditFormKeepsItsVariType() throws Exception {
		String id = bug("B" + projectid + "-5", "修改方式", 1);
		try {
			String page = post("/wbs/bug/getBugVOAction.do", "bugid", id, "variType", "0", "projectID", projectid);
			assertTrue(page, page.contains("id=\"variType\">0<"));
		} finally {
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/** The defect form of the flow pages (bugTsService): a defect with its project and rights; a new one is handed a number. */
	public void testFlowFormOfADefect() throws Exception {
		String id = bug("B" + projectid + "-6", "流程表单", 1);
		try {
			String page = post("/wbs/bug/getBugTsVOAction.do", "bugid", id);
			assertTrue(page, page.contains("<th>name</th><td>流程表单</td>") && page.contains("<th>bugcode</th><td>B" + projectid + "-6</td>")
					&& page.contains("<th>projectid</th><td>" + projectid + "</td>") && page.contains("<th>detailLevel</th><td>2</td>"));
			page = post("/wbs/bug/getBugTsVOAction.do", "bugid", "0");
			assertTrue(page, page.contains("<th>detailLevel</th><td>2</td>") && !page.contains("id=\"addnewid\">0<") && page.contains("id=\"addnewid\">"));
		} finally {
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/** Saved from my work (save=1), the form is shown once more in view mode instead of forwarding to itself without end. */
	public void testSavedFromMyWorkShowsTheForm() throws Exception {
		String page = post("/wbs/bug/getBugVOAction.do", "bugid", "0", "variType", "2", "fromType", "mywork", "save", "1", "flowid", "0", "stepid", "0");
		assertTrue(page, status == 200 && page.contains("id=\"variType\">0<"));
	}

	/** A new defect takes the number the form handed out; a number already in use is refused before anything is written. */
	public void testDuplicateNumberIsRefused() throws Exception {
		String taken = String.valueOf(next("dmd_bug", "bugid"));
		bug(taken, "已有缺陷", 1);
		String page = post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", "0", "addnewid", taken, "bugname", "重复编号",
				"description", "说明", "bugtype", "1", "status", "1", "variType", "0", "fromType", "project");
		assertTrue(page, page.contains("编号出现重复"));
		assertEquals(1, count("select count(*) from dmd_bug where projectid=?", projectid));
	}

	/** With defect numbers typed (缺陷编号是否可输 on the dictionary screen), one differing from a taken number only in case is kept. */
	public void testTypedNumberDifferingOnlyInCaseIsKept() throws Exception {
		bug("Q" + projectid + "-a", "已有缺陷", 1);
		String id = String.valueOf(next("dmd_bug", "bugid"));
		typedNumbers("12402", "缺陷编号是否可输", "true");
		try {
			for (String code : new String[] { "Q" + projectid + "-a", "Q" + projectid + "-A" })
				post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", "0", "addnewid", id, "bugcode", code, "bugname", "大小写",
						"description", "说明", "bugtype", "1", "status", "1", "variType", "0", "fromType", "project", "fileinfoid", "");
			assertEquals("Q" + projectid + "-A", queryOne("select bugcode from dmd_bug where bugid=?", id));
			assertEquals(2, count("select count(*) from dmd_bug where projectid=?", projectid));
		} finally {
			typedNumbers("12402", "缺陷编号是否可输", "false");
			exec("delete from workprocess_rec where objectid=90 and instanceid in (select bugid from dmd_bug where projectid=?)", projectid);
			exec("delete from dmd_bug where projectid=?", projectid);
		}
	}

	/** A new defect keeps the actual work time the form sent, beside its planned time. */
	public void testNewDefectKeepsItsActualWorkTime() throws Exception {
		String id = String.valueOf(next("dmd_bug", "bugid"));
		try {
			post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", "0", "addnewid", id, "bugname", "工时", "description", "说明",
					"bugtype", "1", "status", "1", "variType", "0", "fromType", "project", "planworktime", "5", "actualworktime", "3", "fileinfoid", "");
			assertEquals("3", queryOne("select actualworktime from dmd_bug where bugid=?", id));
		} finally {
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/**
	 * A defect saved with a characteristic keeps it, and an edit replaces it: the save clears the defect's characteristics
	 * ("delete obj_charac where ..." without FROM, which MariaDB refused) before writing the form's.
	 */
	public void testSavedDefectKeepsItsEditedCharacteristic() throws Exception {
		String id = String.valueOf(next("dmd_bug", "bugid"));
		try {
			String page = post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", "0", "addnewid", id, "bugname", "特性", "description", "说明",
					"bugtype", "1", "status", "1", "variType", "0", "fromType", "project", "charac_S_1", "火狐");
			assertTrue(page, page.contains("成功保存") && page.contains("id=\"bugid\">" + id + "<"));
			page = post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", id, "bugname", "特性", "description", "说明",
					"bugtype", "1", "status", "1", "variType", "0", "fromType", "project", "charac_S_1", "谷歌");
			assertTrue(page, page.contains("成功保存"));
			assertEquals("谷歌", queryOne("select group_concat(stringvalue) from obj_charac where modulename='BUG' and objectid=?", id));
		} finally {
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/** An edit with a workflow action moves the defect to the action's status. */
	public void testActionMovesTheDefect() throws Exception {
		String[] f = workflow("90");
		String id = String.valueOf(next("dmd_bug", "bugid"));
		post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", "0", "addnewid", id, "bugname", "动作", "description", "说明",
				"bugtype", f[2], "status", f[0], "variType", "0", "fromType", "project", "fileinfoid", "");
		post("/wbs/bug/insertBugAction.do", "projectid", projectid, "bugid", id, "bugname", "动作", "description", "说明",
				"bugtype", f[2], "status", f[0], "variType", f[3], "fromType", "project", "fileinfoid", "");
		assertEquals(f[1], queryOne("select status from dmd_bug where bugid=?", id));
	}

	/** A paging link carries the search word URL-encoded in the request's encoding (GBK, as pageUrl holds it) and comes back as a GET. */
	public void testPagingLinkKeepsAChineseSearchWord() throws Exception {
		String id = bug("B" + projectid + "-9", "翻页检索", 1);
		try {
			String page = get("/wbs/bug/viewBugAction.do?projectID=" + projectid + "&fromType=project&viewType=searchBug&bugName="
					+ java.net.URLEncoder.encode("翻页", "GBK"));
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("翻页检索"));
		} finally {
			exec("delete from workprocess_rec where objectid=90 and instanceid=?", id);
			exec("delete from dmd_bug where bugid=?", id);
		}
	}

	/**
	 * A problem taken in from an Excel sheet (importProblemAction, ProblemDAO.addProblemlist) names no owner, which the
	 * problem's menu (DemandAccessCtl.getProblemInfo) parses as a number; it starts at 0, no one, so the menu opens
	 * with the rights of a non-owner instead of failing with 'empty String'.
	 */
	public void testMenuOfAnImportedProblem() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("问题", 0);
		String[][] rows = { { "问题编号", "问题类别", "问题描述", "状态", "应对措施", "影响分析", "分配人", "要求解决时间", "严重等级", "备注", "处理意见", "处理人", "处理时间" },
				{ projectid + "-1", "技术问题", "接口不通", "新建", "联调", "延期", "系统管理员", "2026-12-20", "严重", "", "", "", "" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
		book.write();
		book.close();
		upload("/wbs/problem/importProblemAction.do", "problems.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
		String id = queryOne("select problemid from pj_problem where projectid=?", projectid);
		assertNotNull(id);
		String page = post("/wbs/bug/getBugMenuAction.do", "bugid", id, "objtype", "91", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("id=\"bugid\">" + id + "<") && page.contains("<th>ownerLevel</th><td>0</td>"));
	}
}
