package com.galnevia.web.action.wbs.problem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The problem log of a project as far as it runs here: a new problem's form with its number,
 * problems taken in from an Excel sheet (with a process record) and a process record added, their status kept from deletion,
 * the project's problem list and the Excel export; problems saved from the form.
 */
public class ProblemActionTest extends RecordTestSupport {

	public void testNewFormImportListAndExport() throws Exception {
		String page = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1");
		assertTrue(page, page.contains("id=\"addnewid\">") && page.contains("项目" + projectid));

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("问题", 0);
		String[][] rows = { { "问题编号", "问题类别", "问题描述", "状态", "应对措施", "影响分析", "分配人", "要求解决时间", "严重等级", "备注", "处理意见", "处理人", "处理时间" },
				{ projectid + "-1", "技术问题", "接口不通", "新建", "联调", "延期", "系统管理员", "2026-12-20", "严重", "", "已联系对方", "系统管理员", "2026-12-16" },
				{ projectid + "-2", "管理问题", "人手不足", "处理中", "加人", "", "系统管理员", "2026-12-25", "一般", "", "", "", "" },
				// a last row without number, type and description: one more process record of the problem above
				{ "", "", "", "", "", "", "", "", "", "", "已催办", "系统管理员", "2026-12-18" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
		book.write();
		book.close();
		upload("/wbs/problem/importProblemAction.do", "problems.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
		assertEquals(200, status);
		assertEquals(2, count("select count(*) from pj_problem where projectid=?", projectid));
		assertEquals("已催办", queryOne("select r.remark from pj_problemprocess r, pj_problem p where r.problemid=p.problemid and p.problemcode=?", projectid + "-2"));
		String first = queryOne("select problemid from pj_problem where projectid=? and problemcode=?", projectid, projectid + "-1");
		assertEquals("2", queryOne("select seriousrank from pj_problem where problemid=?", first));
		assertEquals("已联系对方", queryOne("select remark from pj_problemprocess where problemid=?", first));
		page = post("/wbs/bug/changeOwnerAction.do", "bugid", first, "objtype", "91", "owner", "1", "remark", "接手");
		assertTrue(page, page.contains("成功保存") && page.contains("id=\"problemID\">" + first + "<"));
		post("/wbs/problem/addProblemProcessAction.do", "projectID", projectid, "problemID", first, "reContent", "已复核");
		assertEquals(1, count("select count(*) from pj_problemprocess where problemid=? and remark='已复核'", first));

		// problem numbers are unique: the same sheet again is refused as a whole
		upload("/wbs/problem/importProblemAction.do", "problems.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
		assertEquals(200, status);
		assertEquals(2, count("select count(*) from pj_problem where projectid=?", projectid));

		page = post("/wbs/problem/getProblemListAction.do", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("接口不通") && page.contains("人手不足"));

		// an imported problem holds its status: that problem status cannot be deleted
		exec("insert into workprocess_stat(objectid,statid,statname,delflag,flag) values(91,1,'新建问题',0,0)");
		try {
			page = post("/system/workflow/deleteStatusAction.do", "objectid", "91", "statids", "1");
			assertTrue(page, page.contains("此状态正在使用中"));
		} finally {
			exec("delete from workprocess_stat where objectid=91 and statname='新建问题'");
		}

		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/wbs/problem/exportProbleminfoAction.do?projectID=" + projectid).openConnection();
		InputStream in = c.getInputStream();
		Sheet out = Workbook.getWorkbook(in).getSheet(0);
		in.close();
		assertEquals("问题编号", out.getCell(0, 0).getContents());
		StringBuilder all = new StringBuilder();
		for (int r = 1; r < out.getRows(); r++)
			for (int col = 0; col < out.getColumns(); col++) all.append(out.getCell(col, r).getContents()).append('|');
		assertTrue(all.toString(), all.indexOf(projectid + "-1|技术问题|接口不通|新建") >= 0 && all.indexOf("已联系对方") >= 0 && all.indexOf("人手不足") >= 0);
	}

	/** A process record taken in from the sheet keeps the sheet's process date, as the export writes it; dates typed in Excel (date cells) are read from the cell's date. */
	public void testImportedProcessKeepsItsDate() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("问题", 0);
		String[] row = { projectid + "-9", "技术问题", "接口不通", "新建", "", "", "系统管理员", "2026-12-20", "严重", "", "已联系对方", "系统管理员", "2026-11-03" };
		for (int c = 0; c < row.length; c++) {
			sheet.addCell(new Label(c, 0, "h" + c));
			sheet.addCell(row[c].matches("\\d{4}-\\d\\d-\\d\\d") ? new DateTime(c, 1, java.sql.Date.valueOf(row[c]), new WritableCellFormat(DateFormats.FORMAT1))
					: new Label(c, 1, row[c]));
		}
		book.write();
		book.close();
		upload("/wbs/problem/importProblemAction.do", "problems.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
		assertEquals("2026-11-03", queryOne("select to_char(r.processdate,'yyyy-mm-dd') from pj_problemprocess r, pj_problem p where r.problemid=p.problemid and p.problemcode=?", projectid + "-9"));
		assertEquals("2026-12-20", queryOne("select to_char(principaldate,'yyyy-mm-dd') from pj_problem where problemcode=?", projectid + "-9"));
	}

	/** A problem type and a severity named on the dictionary screen are offered on the form and taken in by name from a sheet. */
	public void testTypeAndSeverityComeFromTheDictionaryScreen() throws Exception {
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("问题分类-141;问题严重等级-142;"));
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "141", "paraID", "-1000", "paraName", "需求问题", "paraValue", "7");
			post("/system/paramanager/updateParaAction.do", "ID", "142", "paraID", "-1000", "paraName", "轻微", "paraValue", "8");
			page = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1");
			assertTrue(page, page.contains("<th>name</th><td>需求问题</td>"));
			importRow(new String[] { projectid + "-D", "需求问题", "口径不一", "新建", "", "", "系统管理员", "2026-12-20", "轻微", "", "", "", "" });
			assertEquals("7 8", queryOne("select concat(concat(probletype,' '),seriousrank) from pj_problem where problemcode=?", projectid + "-D"));
		} finally {
			exec("delete from cfg_dictionarypara where paraname in ('需求问题','轻微')");
			reloadParameters();
		}
	}

	/** An exported problem with a process record imports again (after the original is gone): the export writes the process date as the import reads it. */
	public void testExportedProcessImportsAgain() throws Exception {
		int id = Integer.parseInt(projectid) * 10 + 1;
		exec("insert into pj_problem(problemid,problemcode,projectid,description,status,owner,principalid,delflag,identifyperson,seriousrank,probletype)"
				+ " values(?,?,?,'证书过期',2,1,1,0,1,3,2)", id, projectid + "-E", projectid);
		exec("insert into pj_problemprocess(problemid,problemprocessid,processpersonid,processdate,remark) values(?,?,1,to_date('2025-04-05','yyyy-mm-dd'),'已续期')", id, id);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		InputStream in = new URL(BASE + "/wbs/problem/exportProbleminfoAction.do?projectID=" + projectid).openConnection().getInputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) file.write(b, 0, n);
		in.close();
		exec("delete from pj_problemprocess where problemid=?", id);
		exec("delete from pj_problem where problemid=?", id);
		upload("/wbs/problem/importProblemAction.do", "problems.xls", file.toByteArray(), "projectID", projectid, "type", "1");
		assertEquals("2025-04-05", queryOne("select to_char(r.processdate,'yyyy-mm-dd') from pj_problemprocess r, pj_problem p where r.problemid=p.problemid and p.problemcode=?", projectid + "-E"));
	}

	/** A search text holding a '*' finds its problems: the count is made from the list's own filter; all 21 are on one page. */
	public void testSearchTextWithAStarFindsItsProblems() throws Exception {
		for (int i = 0; i < 21; i++)
			exec("insert into pj_problem(problemid,problemcode,projectid,description,status,owner,principalid,delflag,identifyperson,seriousrank)"
					+ " values(?,?,?,'接口A*B不通',1,1,1,0,1,1)", Integer.parseInt(projectid) * 100 + i, projectid + "-S" + i, projectid);
		String page = post("/wbs/problem/getProblemListAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchProblem",
				"description", "A*B", "currentPage", "1");
		assertTrue(page, page.contains("成功查询21条记录") && page.contains("<td id=\"pageTotal\">1</td>"));
	}

	/** A search goes on with the view type and pageUrl the list hands on, and keeps its problem number with owner and project left empty. */
	public void testSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		for (int i = 0; i < 2; i++)
			exec("insert into pj_problem(problemid,problemcode,projectid,description,status,owner,principalid,delflag,identifyperson,seriousrank)"
					+ " values(?,?,?,'接口不通',1,1,1,0,1,1)", Integer.parseInt(projectid) * 100 + i, projectid + "-C" + i, projectid);
		List<String> next = new ArrayList<String>(Arrays.asList("projectID", projectid, "fromType", "project", "viewType", "searchProblem", "problemcode", projectid + "-C0"));
		for (String empty : "description problemType status seriousrank principalName principalDate date1 date2 date3 date4 date5 date6 ownerName projectName identifyPersonName identifyDate modifyPersonName modifyDate".split(" "))
			next.addAll(Arrays.asList(empty, ""));
		for (int request = 0; request < 2; request++) {
			String page = post("/wbs/problem/getProblemListAction.do", next.toArray(new String[0]));
			assertTrue(page, page.contains("成功查询1条记录") && page.contains("<td>" + projectid + "-C0</td>"));
			next = new ArrayList<String>(Arrays.asList(handedOn(page, "projectID", projectid, "fromType", "project", "currentPage", "1")));
		}
	}

	/** The list's next page, asked without fromType as its pageUrl hands it on, keeps the project origin of the first. */
	public void testNextPageKeepsTheOriginOfTheFirst() throws Exception {
		exec("insert into pj_problem(problemid,problemcode,projectid,description,status,owner,principalid,delflag,identifyperson,seriousrank)"
				+ " values(?,?,?,'接口不通',1,1,1,0,1,1)", Integer.parseInt(projectid) * 100, projectid + "-F0", projectid);
		post("/wbs/problem/getProblemListAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchProblem", "problemcode", projectid + "-F0");
		String page = post("/wbs/problem/getProblemListAction.do", "projectID", projectid, "currentPage", "1", "viewType", "searchProblem", "problemcode", projectid + "-F0");
		assertTrue(page, page.contains("<td>" + projectid + "-F0</td>"));
	}

	/** The first list asked in a new session without fromType lists the user's problems outside projects. */
	public void testFirstListWithoutFromTypeListsProblems() throws Exception {
		exec("insert into pj_problem(problemid,problemcode,projectid,description,status,owner,principalid,delflag,identifyperson,seriousrank)"
				+ " values(?,?,0,'接口不通',1,1,1,0,1,1)", Integer.parseInt(projectid) * 100, projectid + "-N0");
		try {
			String page = post("/wbs/problem/getProblemListAction.do", "currentPage", "1", "viewType", "searchProblem", "problemcode", projectid + "-N0");
			assertTrue(page, page.contains("<td>" + projectid + "-N0</td>"));
		} finally {
			exec("delete from pj_problem where problemid=?", Integer.parseInt(projectid) * 100);
		}
	}

	/** The problem list's message counts the problems found, not the pages they fill. */
	public void testListCountsItsProblems() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("问题", 0);
		String[][] rows = { { "h" }, { projectid + "-1", "技术问题", "接口不通", "新建", "", "", "系统管理员", "2026-12-20", "严重", "", "", "", "" },
				{ projectid + "-2", "管理问题", "人手不足", "新建", "", "", "系统管理员", "2026-12-25", "一般", "", "", "", "" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
		book.write();
		book.close();
		upload("/wbs/problem/importProblemAction.do", "problems.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
		String page = post("/wbs/problem/getProblemListAction.do", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("接口不通") && page.contains("人手不足") && page.contains("成功查询2条记录"));
		// sorted by status, a sort the list offers
		page = post("/wbs/problem/getProblemListAction.do", "projectID", projectid, "fromType", "project", "sort", "statname");
		exec("delete from userpanel where objecttype=91");
		assertTrue(page, page.contains("成功查询2条记录"));
	}

	/** A process record by a user notified of the problem's alert restarts the alert's clock while the alert's rule is on. */
	public void testProcessByNotifiedUserRestartsAlert() throws Exception {
		post("/wbs/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "roleID", "2", "userID", "1");
		post("/system/msgConfig/addMsgConfigAction.do", "title", "12", "msgScheduleID", "0", "content", "{{问题}}", "isUse", "1", "timeTriger", "1",
				"mailflag", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0", "notifyRole1", "2");
		try {
			String id = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1")
					.replaceAll("(?s).*id=\"addnewid\">(\\d+)<.*", "$1");
			post("/wbs/problem/addProblemInfoAction.do", "projectID", projectid, "projectid", projectid, "problemID", "0", "addnewid", id,
					"problemType", "0", "status", "1", "principalID", "1", "owner", "1", "description", "接口不通", "fileinfoid", "");
			assertEquals(1, exec("update pj_alert set createdate=to_date('2020-01-01','yyyy-mm-dd') where trigertype=12 and modulename='问题' and relatedid=?", id));
			post("/wbs/problem/addProblemProcessAction.do", "projectID", projectid, "problemID", id, "reContent", "已处理");
			assertEquals("1", queryOne("select count(*) from pj_alert where trigertype=12 and relatedid=? and createdate>to_date('2020-01-02','yyyy-mm-dd')", id));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=12)");
			exec("delete from pj_alert where trigertype=12");
			exec("delete from cfg_msgnotifyrole where title='12'");
			exec("delete from cfg_msgschedule where title='12'");
		}
	}

	/** A file whose name holds an apostrophe is attached to a new problem. */
	public void testFileNamedWithApostropheIsAttached() throws Exception {
		String id = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1")
				.replaceAll("(?s).*id=\"addnewid\">(\\d+)<.*", "$1");
		upload("/wbs/problem/addProblemInfoAction.do", "fileTemp[0]", "O'Brien.txt", "text/plain", "x".getBytes("GBK"), "projectID", projectid,
				"projectid", projectid, "problemID", "0", "addnewid", id, "problemType", "0", "status", "1", "principalID", "1", "owner", "1",
				"description", "接口不通", "fileinfoid", "");
		assertEquals("O'Brien.txt", queryOne("select originalfilename from obj_fileinfo where relateobjecttype=91 and detailobjectid=?", id));
	}

	/** A second file of the same name added to a problem is kept beside the first, not over it. */
	public void testSecondFileOfTheSameNameKeepsTheFirst() throws Exception {
		String id = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1")
				.replaceAll("(?s).*id=\"addnewid\">(\\d+)<.*", "$1");
		upload("/wbs/problem/addProblemInfoAction.do", "fileTemp[0]", "notes.txt", "text/plain", "1".getBytes("GBK"), "projectID", projectid,
				"projectid", projectid, "problemID", "0", "addnewid", id, "problemType", "0", "status", "1", "principalID", "1", "owner", "1",
				"description", "接口不通", "fileinfoid", "");
		String first = queryOne("select fileinfoid from obj_fileinfo where relateobjecttype=91 and detailobjectid=?", id);
		upload("/wbs/problem/addProblemInfoAction.do", "fileTemp[0]", "notes.txt", "text/plain", "2".getBytes("GBK"), "projectID", projectid,
				"projectid", projectid, "problemID", id, "problemcode", id, "addnewid", id, "problemType", "0", "status", "1", "principalID", "1",
				"owner", "1", "description", "接口不通", "fileinfoid", first);
		assertEquals("2", queryOne("select count(distinct parentpath) from obj_fileinfo where relateobjecttype=91 and detailobjectid=?", id));
	}

	/** Closing a problem whose earlier status change was alerted (rule 57) leaves the alert of its closing. */
	public void testClosingAfterAnAlertedChangeIsAlerted() throws Exception {
		post("/system/msgConfig/addMsgConfigAction.do", "title", "57", "msgScheduleID", "0", "content", "{{问题}}", "isUse", "1", "timeTriger", "1",
				"notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0", "notifyRole1", "2");
		try {
			String id = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1")
					.replaceAll("(?s).*id=\"addnewid\">(\\d+)<.*", "$1");
			for (String[] s : new String[][] { { "0", "1" }, { id, "2" }, { id, "4" } })
				post("/wbs/problem/addProblemInfoAction.do", "projectID", projectid, "projectid", projectid, "problemID", s[0], "addnewid", id,
						"problemcode", id, "problemType", "0", "status", s[1], "principalID", "1", "owner", "1", "description", "接口不通", "fileinfoid", "");
			assertEquals("已关闭", queryOne("select max(v.variablevalue) from pj_alert a join pj_msgvariable v on v.alertid=a.alertid where a.trigertype=57"
					+ " and a.modulename='问题' and a.relatedid=? and v.variablename='问题状态'", id));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=57)");
			exec("delete from pj_alert where trigertype=57");
			exec("delete from cfg_msgnotifyrole where title='57'");
			exec("delete from cfg_msgschedule where title='57'");
		}
	}

	/**
	 * A problem saved from the form keeps its characteristic, and an edit replaces it: the save clears the problem's attachments
	 * and characteristics ("delete obj_fileinfo/obj_charac where ..." without FROM, which MariaDB refused) before writing the form's.
	 */
	public void testSavedProblemKeepsItsEditedCharacteristic() throws Exception {
		String id = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", "1")
				.replaceAll("(?s).*id=\"addnewid\">(\\d+)<.*", "$1");
		for (String[] s : new String[][] { { "0", "联调环境" }, { id, "生产环境" } }) {
			String page = post("/wbs/problem/addProblemInfoAction.do", "projectID", projectid, "projectid", projectid, "problemID", s[0], "addnewid", id,
					"problemcode", id, "problemType", "0", "status", "1", "principalID", "1", "owner", "1", "description", "接口不通", "charac_S_1", s[1]);
			assertTrue(page, page.contains("成功保存"));
		}
		assertEquals("接口不通", queryOne("select description from pj_problem where problemid=?", id));
		assertEquals("生产环境", queryOne("select group_concat(stringvalue) from obj_charac where modulename='QUETION' and objectid=?", id));
	}

	/** An edit with a workflow action moves the problem to the action's status. */
	public void testActionMovesTheProblem() throws Exception {
		String[] f = workflow("91");
		String id = post("/wbs/problem/getProblemInfoAction.do", "projectID", projectid, "problemID", "0", "typeID", f[2])
				.replaceAll("(?s).*id=\"addnewid\">(\\d+)<.*", "$1");
		post("/wbs/problem/addProblemInfoAction.do", "projectID", projectid, "projectid", projectid, "problemID", "0", "addnewid", id,
				"problemType", f[2], "status", f[0], "principalID", "1", "owner", "1", "description", "接口不通", "fileinfoid", "");
		post("/wbs/problem/addProblemInfoAction.do", "projectID", projectid, "projectid", projectid, "problemID", id, "problemcode", id,
				"problemType", f[2], "status", f[0], "principalID", "1", "owner", "1", "description", "接口不通", "fileinfoid", "", "variType", f[3]);
		assertEquals(f[1], queryOne("select status from pj_problem where problemid=?", id));
	}

	/** A problem imported with a principal's name goes to the live user of that name, not to a deleted user who had it. */
	public void testImportTakesTheLiveUserOfTheName() throws Exception {
		String live = liveNamesake("重名分配人", "DUPPROB");
		importRow(new String[] { projectid + "-8", "技术问题", "重名问题", "新建", "", "", "重名分配人", "2026-12-20", "严重", "", "", "", "" });
		assertEquals(live, queryOne("select principalid from pj_problem where projectid=? and problemcode=?", projectid, projectid + "-8"));
	}

	/** Problem numbers are compared as written: a sheet's number differing only in letter case from a problem's is taken in. */
	public void testNumberDifferingOnlyInCaseIsImported() throws Exception {
		exec("insert into pj_problem(problemid,problemcode,projectid,description,status,owner,principalid,delflag,identifyperson,seriousrank,probletype)"
				+ " values(?,?,?,'已有问题',2,1,1,0,1,3,2)", Integer.parseInt(projectid) * 10 + 2, projectid + "-c", projectid);
		importRow(new String[] { projectid + "-C", "技术问题", "大写编号", "新建", "", "", "系统管理员", "2026-12-20", "严重", "", "", "", "" });
		assertEquals("大写编号", queryOne("select description from pj_problem where projectid=? and problemcode=?", projectid, projectid + "-C"));
	}

	/** Imports one problem row (under a heading row) through the problem Excel import. */
	private void importRow(String[] row) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(buf);
		WritableSheet sheet = book.createSheet("问题", 0);
		for (int c = 0; c < row.length; c++) {
			sheet.addCell(new Label(c, 0, "h" + c));
			sheet.addCell(new Label(c, 1, row[c]));
		}
		book.write();
		book.close();
		upload("/wbs/problem/importProblemAction.do", "problems.xls", buf.toByteArray(), "projectID", projectid, "type", "1");
	}
}
