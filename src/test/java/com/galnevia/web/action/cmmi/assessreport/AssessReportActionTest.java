package com.galnevia.web.action.cmmi.assessreport;

import com.galnevia.WebTestCase;

/**
 * Review reports (assessReportService): a report with its members, the project's report list, a
 * defect found in the review, and a report deleted.
 */
public class AssessReportActionTest extends WebTestCase {

	public void testReportMembersAndDefects() throws Exception {
		addProject(9895, "评审项目", "REV1");
		login();
		String r = post("/cmmi/assessreport/insertassreportAction.do", "projectID", "9895", "productname", "评审产品", "producttype", "1", "productauthor", "甲",
				"productscale", "10", "scaleunit", "1", "assesstype", "1", "assessresult", "1", "assesspropose", "通过", "duration", "2", "assessaddress", "会议室",
				"teamleader", "1", "checkperson", "1", "meetingrecorder", "1", "otherperson", "", "teamworkload", "4", "planworkload", "5", "totalworkload", "9",
				"prepareworkload", "1", "planbug", "3", "actualproblem", "2", "actualbug", "1", "actualfinish", "2026-03-05", "remark", "", "startdate", "2026-03-01",
				"teamfindbug", "0", "username", "1", "rolename", "1", "taskassignment", "审查", "workload", "2", "findproblem", "1",
				"username", "1", "rolename", "2", "taskassignment", "记录", "workload", "1", "findproblem", "0");
		assertTrue(r, r.contains("<div id=\"successMessage\">成功保存</div>"));
		String id = queryOne("select assessreportid from cmmi_assessreport where projectid=9895");
		assertTrue(r, r.contains("<td id=\"assessreportid\">" + id + "</td>"));
		assertEquals("2", queryOne("select count(*) from cmmi_reportmember where assessreportid=?", id));
		assertEquals("会议室", queryOne("select assessaddress from cmmi_assessreport where assessreportid=?", id));

		r = get("/cmmi/assessreport/getassessreportListAction.do?projectID=9895&pageNo=1");
		assertTrue(r, r.contains("<div id=\"successMessage\">成功查询1条记录</div>") && r.contains("<th>productname</th><td>评审产品</td>"));

		r = post("/cmmi/assessreport/insertassreportbugAction.do", "projectID", "9895", "assessreportid", id, "bugtype", "1", "buglocation", "第3页",
				"remark", "描述", "bugpropose", "修改建议", "checklist", "检查单");
		assertTrue(r, r.contains("<title>success</title>"));
		assertEquals("第3页", queryOne("select buglocation from cmmi_assessreportbug where assessreportid=?", id));

		// a project id that is not a number is refused (the action parses it before its try)
		post("/cmmi/assessreport/getassessreportListAction.do", "projectID", "x");
		assertEquals(500, status);
	}

	public void testDefectAnalysisCountsTheEnteredTypeAndState() throws Exception {
		addProject(9896, "评审分析", "REV2");
		login();
		post("/cmmi/assessreport/insertassreportAction.do", "projectID", "9896", "productname", "评审产品", "producttype", "1", "productscale", "10", "scaleunit", "1",
				"assesstype", "1", "assessresult", "1", "duration", "2", "teamworkload", "4", "planworkload", "5", "totalworkload", "9", "prepareworkload", "1",
				"planbug", "3", "actualproblem", "2", "actualbug", "1", "actualfinish", "2026-03-05", "startdate", "2026-03-01", "teamfindbug", "0");
		String id = queryOne("select assessreportid from cmmi_assessreport where projectid=9896");
		post("/cmmi/assessreport/insertassreportbugAction.do", "projectID", "9896", "assessreportid", id, "bugtype", "1", "bugserious", "2", "state", "1");
		post("/cmmi/assessreport/insertassreportbugAction.do", "projectID", "9896", "assessreportid", id, "bugtype", "1", "bugserious", "3", "state", "0");
		// the analysis counts defects by the 程序BUG种类 named 缺陷 and the BUG状态 named 已解决, entered on the dictionary screen
		assertTrue(post("/system/paramanager/updateParaAction.do", "ID", "105", "paraID", "-1000", "paraName", "缺陷", "paraValue", "1").contains("更新数字字典成功"));
		assertTrue(post("/system/paramanager/updateParaAction.do", "ID", "106", "paraID", "-1000", "paraName", "已解决", "paraValue", "1").contains("更新数字字典成功"));
		String r = get("/cmmi/assessreport/getreportanalyseAction.do?projectID=9896");
		assertTrue(r, r.contains("<tr><th>actualbug</th><td>1</td></tr><tr><th>actualfindbug</th><td>1</td></tr><tr><th>bugserious</th><td>2</td></tr>"));
		// each severity counts its own defects
		assertTrue(r, r.contains("<tr><th>actualbug</th><td>0</td></tr><tr><th>actualfindbug</th><td>1</td></tr><tr><th>bugserious</th><td>3</td></tr>"));
		// the report's defects per hour of its total workload (2 / 9), beside its size per hour (10 / 9)
		assertTrue(r, r.contains("<th>bugunit</th><td>0.22</td>") && r.contains("<th>productunit</th><td>1.11</td>"));
	}

	/**
	 * A report opens with its members; its defects are listed and one opens and is edited.
	 */
	public void testReportOpensAndDefectIsEdited() throws Exception {
		addProject(9898, "评审编辑", "REV3");
		login();
		post("/cmmi/assessreport/insertassreportAction.do", "projectID", "9898", "productname", "编辑产品", "producttype", "1", "productscale", "10", "scaleunit", "1",
				"assesstype", "1", "assessresult", "1", "duration", "2", "teamworkload", "4", "planworkload", "5", "totalworkload", "9", "prepareworkload", "1",
				"planbug", "3", "actualproblem", "2", "actualbug", "1", "actualfinish", "2026-03-05", "startdate", "2026-03-01", "teamfindbug", "0",
				"username", "1", "rolename", "1", "taskassignment", "审查", "workload", "2", "findproblem", "1");
		String id = queryOne("select assessreportid from cmmi_assessreport where projectid=9898");
		String r = get("/cmmi/assessreport/getassportVOAction.do?projectID=9898&assessreportid=" + id);
		assertTrue(r, r.contains("<th>productname</th><td>编辑产品</td>") && r.contains("<th>taskassignment</th><td>审查</td>"));

		post("/cmmi/assessreport/insertassreportbugAction.do", "projectID", "9898", "assessreportid", id, "bugtype", "1", "buglocation", "第3页", "findperson", "甲");
		String bug = queryOne("select bugid from cmmi_assessreportbug where assessreportid=?", id);
		r = get("/cmmi/assessreport/getassreportbuglist.do?projectID=9898&assessreportid=" + id);
		assertTrue(r, r.contains("<th>bugid</th><td>" + bug + "</td>") && r.contains("<th>findperson</th><td>甲</td>"));

		r = post("/cmmi/assessreport/updateassreportbugAction.do", "projectID", "9898", "assessreportid", id, "bugID", bug, "bugtype", "2", "buglocation", "第5页",
				"remark", "", "bugpropose", "", "checklist", "", "bugserious", "3", "bugcategory", "1", "findperson", "乙", "modifyperson", "", "checkperson", "",
				"planworkload", "1.5", "expire", "2026-04-01", "actualworkload", "2", "state", "1");
		assertTrue(r, r.contains("<title>success</title>"));
		assertEquals("第5页|3|1|2026-04-01", queryOne("select concat_ws('|', buglocation, bugserious, state, to_char(expire, 'yyyy-mm-dd')) from cmmi_assessreportbug where bugid=?", bug));
		r = get("/cmmi/assessreport/getassreportbugAction.do?projectID=9898&assessreportid=" + id + "&bugID=" + bug);
		assertTrue(r, r.contains("<th>buglocation</th><td>第5页</td>") && r.contains("<th>findperson</th><td>乙</td>"));
	}

	/** A deleted report is gone with its members. */
	public void testReportDeletedWithItsMembers() throws Exception {
		addProject(9899, "评审删除", "REV4");
		login();
		post("/cmmi/assessreport/insertassreportAction.do", "projectID", "9899", "productname", "删除产品", "producttype", "1", "productscale", "10", "scaleunit", "1",
				"assesstype", "1", "assessresult", "1", "duration", "2", "teamworkload", "4", "planworkload", "5", "totalworkload", "9", "prepareworkload", "1",
				"planbug", "3", "actualproblem", "2", "actualbug", "1", "actualfinish", "2026-03-05", "startdate", "2026-03-01", "teamfindbug", "0",
				"username", "1", "rolename", "1", "taskassignment", "审查", "workload", "2", "findproblem", "1");
		String id = queryOne("select assessreportid from cmmi_assessreport where projectid=9899");
		assertEquals("1", queryOne("select count(*) from cmmi_reportmember where assessreportid=?", id));
		String r = post("/cmmi/assessreport/delassportVOAction.do", "projectID", "9899", "assessreportid", id);
		assertTrue(r, r.contains("<td id=\"projectID\">9899</td>"));
		assertEquals("0|0", queryOne("select concat((select count(*) from cmmi_assessreport where assessreportid=?), '|', "
				+ "(select count(*) from cmmi_reportmember where assessreportid=?))", id, id));
	}
}
