package com.galnevia.web.action.wbs.change;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Change requests of a project: a number from the new form, saving with the page's rights string
 * (quanxian) leaving extended attributes read-only, the list and one request; turning a request
 * into a task and deleting it need project rights (40201 and the request's delete level) that a
 * plain project does not grant, and the code refuses them. With editable extended attributes the
 * save writes them too.
 */
public class ChangeActionTest extends RecordTestSupport {

	/**
	 * Saved with editable extended attributes (quanxian x_x_2), a change request keeps the form's: the save clears the
	 * request's attributes ("delete obj_charac where ..." without FROM, which MariaDB refused) before writing them.
	 */
	public void testSavedWithEditableAttributesKeepsThem() throws Exception {
		String form = post("/wbs/change/getChangeVOAction.do", "projectID", projectid, "changeID", "0", "fromType", "project", "variType", "0");
		String id = form.replaceAll("(?s).*id=\"changeID\">(\\d+)<.*", "$1");
		String page = post("/wbs/change/insertChangeAction.do", "changeID", id, "projectID", projectid, "changeName", "带属性的变更", "description", "说明",
				"changeStatus", "1", "identifyperson", "1", "principal", "1", "planstartdate", "2026-12-01", "planenddate", "2026-12-20", "variType", "0",
				"newadd", "1", "fromType", "project", "quanxian", "2_2_2", "charac_S_1", "客户提出", "actualstartdate", "", "actualenddate", "",
				"reqstartdate", "", "reqenddate", "", "completedate", "", "identifydate", "", "planWorkLoad", "", "actualWorkLoad", "", "actualcost", "");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("带属性的变更", queryOne("select changename from pj_change where changeid=?", id));
		assertEquals("客户提出", queryOne("select group_concat(stringvalue) from obj_charac where modulename='CHANGE' and objectid=?", id));
	}

	/** Saves a new change request of the project through the form; returns its id. */
	public static String save(String projectid, String name, String status) throws Exception {
		return save(projectid, name, status, "");
	}

	/** The same with a number typed on the form (kept only where the dictionary lets numbers be typed). */
	public static String save(String projectid, String name, String status, String number) throws Exception {
		String form = post("/wbs/change/getChangeVOAction.do", "projectID", projectid, "changeID", "0", "fromType", "project", "variType", "0");
		Matcher m = Pattern.compile("id=\"changeID\">(\\d+)<").matcher(form);
		assertTrue(form, m.find());
		List<String> p = new ArrayList<String>();
		for (String empty : new String[] { "actualWorkLoad", "actualcost", "actualenddate", "actualstartdate", "budgetType", "changeReason",
				"changephase", "changepriority", "changetype", "completedate", "currentPage", "departmentID", "evaluation", "flowid",
				"functioncode", "identifydate", "importChange", "improvement", "message", "newowner", "newprincipal", "owner", "pageUrl",
				"planWorkLoad", "remark", "reqenddate", "reqstartdate", "severity", "stepid" }) {
			p.add(empty);
			p.add("");
		}
		String[] fields = { "changeID", m.group(1), "projectID", projectid, "changeName", name, "changeNumber", number, "description", "说明",
				"changeStatus", status, "identifyperson", "1", "principal", "1", "planstartdate", "2026-12-01", "planenddate", "2026-12-20",
				"variType", "0", "newadd", "1", "fromType", "project", "quanxian", "2_2_1" };
		for (String f : fields) p.add(f);
		post("/wbs/change/insertChangeAction.do", p.toArray(new String[0]));
		return m.group(1);
	}

	/** With request numbers typed (新需求/变更编号是否可输 on the dictionary screen), one differing from a taken number only in case is kept, one left without a number is found. */
	public void testTypedNumberDifferingOnlyInCaseIsKept() throws Exception {
		typedNumbers("12404", "新需求/变更编号是否可输", "true");
		try {
			String[] codes = { "CR" + projectid + "-a", "CR" + projectid + "-A", "CR" + projectid + "-a" };
			String[] ids = { save(projectid, "甲", "1", codes[0]), save(projectid, "乙", "1", codes[1]), save(projectid, "丙", "1", codes[2]) };
			assertEquals(codes[0], queryOne("select changenumber from pj_change where changeid=?", ids[0]));
			assertEquals(codes[1], queryOne("select changenumber from pj_change where changeid=?", ids[1]));
			assertEquals(0, count("select count(*) from pj_change where changeid=?", ids[2]));
			// one saved with no number is found by a search by its name
			save(projectid, "无号" + projectid, "1", "");
			String page = post("/wbs/change/requestViewChangeAction.do", "viewType", "searchChangefirst", "budgetType", "6", "changeName", "无号" + projectid);
			assertTrue(page, page.contains("成功查询1条记录"));
		} finally {
			typedNumbers("12404", "新需求/变更编号是否可输", "false");
		}
	}

	public void testRaiseListAndTheRightsChecks() throws Exception {
		String first = save(projectid, "增加导出功能", "1");
		save(projectid, "调整报表格式", "2");
		assertEquals(2, count("select count(*) from pj_change where projectid=? and delflag=0", projectid));
		assertEquals("增加导出功能", queryOne("select changename from pj_change where changeid=?", first));
		assertEquals(first, queryOne("select changenumber from pj_change where changeid=?", first));

		String page = post("/wbs/change/viewChangeAction.do", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("调整报表格式"));
		// sorted by status, a sort the list offers
		page = post("/wbs/change/viewChangeAction.do", "projectID", projectid, "fromType", "project", "sort", "statname");
		exec("delete from userpanel where objecttype=21");
		assertTrue(page, page.contains("成功查询2条记录"));
		page = post("/wbs/change/getChangeVOAction.do", "projectID", projectid, "changeID", first, "fromType", "project", "variType", "0");
		assertTrue(page, page.contains("增加导出功能"));

		// the administrator holds the project's plan right (40201): the change becomes a task of the plan
		page = post("/wbs/change/insertTaskInfoAction.do", "projectID", projectid, "changeID", first, "taskName", "实现导出",
				"planstartdate", "2026-12-01", "planenddate", "2026-12-10", "from", "change");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("实现导出:2", queryOne("select taskname||':'||original from tk_baseinfo where projectid=? and originalid=?", projectid, first));
		page = post("/wbs/change/delChangeAction.do", "projectID", projectid, "changeID", first, "fromType", "project");
		assertTrue(page, page.contains("没有权限删除"));
		assertEquals(2, count("select count(*) from pj_change where projectid=? and delflag=0", projectid));
	}

	/** Saved from the form with attachments (insertChange2Action) by its owner, a request is deleted from the flow list with its flow instance. */
	public void testSavedFromTheUploadFormAndDeletedWithItsFlow() throws Exception {
		String form = post("/wbs/change/getChangeVOAction.do", "projectID", projectid, "changeID", "0", "fromType", "project", "variType", "0");
		Matcher m = Pattern.compile("id=\"changeID\">(\\d+)<").matcher(form);
		assertTrue(form, m.find());
		String id = m.group(1);
		List<String> p = new ArrayList<String>();
		for (String empty : new String[] { "actualWorkLoad", "actualcost", "actualenddate", "actualstartdate", "budgetType", "changeNumber",
				"changeReason", "changephase", "changepriority", "changetype", "completedate", "currentPage", "departmentID", "evaluation", "flowid",
				"functioncode", "identifydate", "importChange", "improvement", "newowner", "newprincipal", "pageUrl", "planWorkLoad", "remark",
				"reqenddate", "reqstartdate", "severity", "stepid" }) {
			p.add(empty);
			p.add("");
		}
		for (String f : new String[] { "changeID", id, "projectID", projectid, "changeName", "附件变更", "description", "说明", "changeStatus", "1",
				"identifyperson", "1", "principal", "1", "owner", "1", "planstartdate", "2026-12-01", "planenddate", "2026-12-20", "variType", "0",
				"newadd", "0", "fromType", "project", "quanxian", "2_2_1" }) p.add(f);
		String page = post("/wbs/change/insertChange2Action.do", p.toArray(new String[0]));
		assertTrue(page, page.contains("成功保存"));
		assertEquals("附件变更/1/1/20", queryOne("select changename||'/'||changestatus||'/'||owner||'/'||planworktime from pj_change where changeid=? and projectid=?", id, projectid));

		String wfid = queryOne("select nvl(max(wfid),0)+1000 from obj_workflow");
		exec("insert into obj_workflow(wfid,objecttype,objectid,flowid,status,delflag) values(?,11,?,1,1,0)", wfid, id);
		page = post("/wbs/change/delChangeTsAction.do", "changeID", id, "projectID", projectid, "fromType", "project");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("1", queryOne("select delflag from pj_change where changeid=?", id));
		assertEquals(0, count("select count(*) from obj_workflow where objecttype=11 and objectid=?", id));
	}

	/** The dealers set per status for a request: a status left at 0 is skipped, a fixed one is marked, a second save replaces the first. */
	public void testDealersPerStatusSaved() throws Exception {
		String change = save(projectid, "指定处理人", "1");
		String page = post("/wbs/change/saveDmdwpAction.do", "objectid", change, "objecttype", "11", "principalid_3", "1", "fixflag_3", "on",
				"principalid_4", "0", "principalid_5", "2");
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("3:1:1,5:2:0", queryOne("select group_concat(statid||':'||principalid||':'||fixflag order by statid) from dmdwp_instance"
				+ " where objecttype=11 and objectid=?", change));
		post("/wbs/change/saveDmdwpAction.do", "objectid", change, "objecttype", "11", "principalid_5", "1");
		assertEquals("5:1:0", queryOne("select group_concat(statid||':'||principalid||':'||fixflag) from dmdwp_instance where objecttype=11 and objectid=?", change));
	}

	/** A status whose dealer is left on the blank option is skipped, and the dealers chosen for the others are saved. */
	public void testDealerLeftBlankSkipped() throws Exception {
		String change = save(projectid, "空处理人", "1");
		post("/wbs/change/saveDmdwpAction.do", "objectid", change, "objecttype", "11", "principalid_3", "", "principalid_5", "2");
		assertEquals("5:2:0", queryOne("select group_concat(statid||':'||principalid||':'||fixflag) from dmdwp_instance where objecttype=11 and objectid=?", change));
	}

	/**
	 * The transform page names its source as the project conversion does (from=change, from=maintain): the task is made
	 * from the change, linked to it (original 2, originalid), listed with it and named as the task's source; "change" was read as a number and the
	 * conversion stopped.
	 */
	public void testChangeNamedAsItsSourceBecomesATask() throws Exception {
		String change = save(projectid, "导出报表", "1");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", projectid);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			String page = post("/wbs/change/insertTaskInfoAction.do", "projectID", projectid, "changeID", change, "taskName", "编写导出",
					"planstartdate", "2027-03-01", "planenddate", "2027-03-12", "from", "change");
			assertTrue(page, page.contains("<title>success</title>"));
			String task = queryOne("select taskid from tk_baseinfo where projectid=? and taskname='编写导出' and original=2 and originalid=?", projectid, change);
			assertEquals(task, queryOne("select transformid from pj_change where changeid=?", change));
			// the task's source, read back from the task: the change, named as a requirement
			page = post("/wbs/change/getOriginalVOAction.do", "projectID", projectid, "taskid", task);
			assertTrue(page, page.contains("<th>objName</th><td>导出报表</td>") && page.contains("<th>objTypeName</th><td>需求</td>"));
			page = post("/wbs/change/getTransformAction.do", "changeID", change, "fromType", "project", "pageUrl", "");
			assertTrue(page, page.contains("编写导出"));
			// cancelled, the task is no longer the request's (ids: object_4 for a task)
			post("/wbs/change/delTransformAction.do", "changeID", change, "fromType", "project", "pageUrl", "", "ids", task + "_4");
			assertEquals("0/0", queryOne("select original||'/'||originalid from tk_baseinfo where taskid=?", task));
			page = post("/wbs/change/getTransformAction.do", "changeID", change, "fromType", "project", "pageUrl", "");
			assertFalse(page, page.contains("编写导出"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_baseinfo where projectid=?", projectid);
		}
	}

	/** Chosen together, requests are listed as the tasks they would become: their project, names, numbers and planned dates. */
	public void testRequestsChosenForTasksAreListedAsTasks() throws Exception {
		String a = save(projectid, "批量甲", "1"), b = save(projectid, "批量乙", "1");
		String page = post("/wbs/change/getTransformSAction.do", "changeID", a, "changeID", b, "objtype", "2");
		for (String id : new String[] { a, b }) {
			int i = page.indexOf("<th>objid</th><td>" + id + "</td>");
			assertTrue(page, i > 0);
			String vo = page.substring(page.lastIndexOf("<table", i), page.indexOf("</table>", i));
			String name = queryOne("select changename from pj_change where changeid=?", id);
			assertTrue(vo, vo.contains("<th>taskname</th><td>" + name + "</td>") && vo.contains("<th>objname</th><td>" + name + "</td>")
					&& vo.contains("<th>objcode</th><td>" + queryOne("select changenumber from pj_change where changeid=?", id) + "</td>")
					&& vo.contains("<th>projectcode</th><td>" + queryOne("select projectcode from pj_baseinfo where projectid=?", projectid) + "</td>")
					&& vo.contains("<th>taskstartdate</th><td>Tue Dec 01 00:00:00") && vo.contains("<th>taskenddate</th><td>Sun Dec 20 00:00:00"));
		}
	}

	/** A search of the request list and of the follow list goes on with the view type and pageUrl the list hands on, and keeps its planned workload and a '+' of its name. */
	public void testRequestSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		exec("update pj_change set planworkload=8 where changeid=?", save(projectid, "续+查" + projectid + "甲", "1"));
		exec("update pj_change set planworkload=16 where changeid=?", save(projectid, "续+查" + projectid + "乙", "1"));
		List<String> form = new ArrayList<String>(java.util.Arrays.asList("viewType", "searchChangefirst", "budgetType", "6", "changeName", "续+查" + projectid, "planWorkLoad", "8"));
		for (String empty : "changeNumber principalName fileflag planstartdate planenddate projectName date3 date4 date5 date6 date9 date10 date11 date12 grpname ownerName departmentName identifyPersonName identifyDate modifyPersonName modifyDate".split(" ")) {
			form.add(empty);
			form.add("");
		}
		for (String list : new String[] { "/wbs/change/requestViewChangeAction.do", "/wbs/change/requestViewChangeFollowAction.do" }) {
			String page = post(list, form.toArray(new String[0]));
			assertTrue(page, page.contains("成功查询1条记录"));
			page = post(list, handedOn(page, "budgetType", "6", "currentPage", "1"));
			assertTrue(list + page, page.contains("成功查询1条记录") && page.contains("续+查" + projectid + "甲") && !page.contains("续+查" + projectid + "乙"));
		}
	}

	/** The project's change list hands on a searched name holding '+' as it was searched (C++), as the request list does. */
	public void testProjectSearchHandsOnItsNameAsSearched() throws Exception {
		save(projectid, "C++接口", "1");
		save(projectid, "C接口", "1");
		List<String> form = new ArrayList<String>(java.util.Arrays.asList("projectID", projectid, "fromType", "project", "budgetType", "6", "viewType", "searchChangefirst", "changeName", "C++"));
		for (String empty : "changeNumber principalName fileflag planstartdate planenddate planWorkLoad date3 date4 date5 date6 date9 date10 date11 date12 grpname ownerName departmentName identifyPersonName identifyDate modifyPersonName modifyDate".split(" ")) {
			form.add(empty);
			form.add("");
		}
		String page = post("/wbs/change/viewChangeAction.do", form.toArray(new String[0]));
		assertTrue(page, page.contains("成功查询1条记录"));
		page = post("/wbs/change/viewChangeAction.do", handedOn(page, "projectID", projectid, "fromType", "project", "budgetType", "6", "currentPage", "1"));
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("C++接口"));
	}

	/**
	 * The follow list shows a task made from a request at its percent, as the task's own subtasks and a project made from one are shown (50 for half done),
	 * and its status node at the work days of its span; the task and its row in its own subtree show their planned duration in days as well (minutes over the
	 * system's hours a day), not in hours.
	 */
	public void testFollowListShowsTheTaskPercent() throws Exception {
		String change = save(projectid, "跟踪" + projectid, "1");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", projectid);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			post("/wbs/change/insertTaskInfoAction.do", "projectID", projectid, "changeID", change, "taskName", "跟踪任务",
					"planstartdate", "2027-03-01", "planenddate", "2027-03-12", "from", "change");
			exec("update tk_baseinfo set completepercent=0.5, planduration=10*(select hoursofday*60 from cfg_system) where projectid=? and taskname='跟踪任务'", projectid);
			String task = queryOne("select taskid from tk_baseinfo where projectid=? and taskname='跟踪任务'", projectid);
			String page = post("/wbs/change/requestViewChangeFollowAction.do", "viewType", "searchChangefirst", "budgetType", "6", "changeName", "跟踪" + projectid, "tid", task);
			assertTrue(page, page.contains("跟踪任务&lt;/Name&gt;") && page.contains("&lt;CompletePercent&gt;50.0&lt;/CompletePercent&gt;"));
			// the status node spans the task's 2027-03-01..12: ten work days, both ends counted once
			assertTrue(page, page.contains("&lt;Finish&gt;2027-03-12&lt;/Finish&gt;&lt;Duration&gt;10&lt;/Duration&gt;"));
			// the status node, the task and the task's row under it: ten days each
			assertEquals(page, 3, page.split("&lt;Duration&gt;10&lt;/Duration&gt;", -1).length - 1);
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_baseinfo where projectid=?", projectid);
		}
	}

	/**
	 * A task made from a request in a planned project takes the next top-level sequence key in the four-digit form the
	 * plan's tasks have (0001 after a Gantt save or template import), as the task request conversion makes it; the key
	 * was written without its zeros ("2"), so the task fell out of the top level and a second conversion got the same key.
	 */
	public void testTaskFromRequestTakesTheNextFourDigitKey() throws Exception {
		String change = save(projectid, "键" + projectid, "1");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", projectid);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname = 'taskid'");
		exec("insert into tk_baseinfo(taskid, projectid, parenttaskid, mspwbsid, wbscode, sequencekey, taskname, delflag, timesheetflag)"
				+ " select uidvalue, ?, 0, 1, '1', '0001', '计划任务', 0, 0 from uidgenerator where uidname = 'taskid'", projectid);
		try {
			post("/wbs/change/insertTaskInfoAction.do", "projectID", projectid, "changeID", change, "taskName", "转换任务",
					"planstartdate", "2027-03-01", "planenddate", "2027-03-12", "from", "change");
			assertEquals("0002", queryOne("select sequencekey from tk_baseinfo where projectid=? and taskname='转换任务'", projectid));
			assertEquals("2", queryOne("select wbscode from tk_baseinfo where projectid=? and taskname='转换任务'", projectid));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_baseinfo where projectid=?", projectid);
		}
	}

	/**
	 * The transform page sums the work of what was made from a request in hours, as the project made from one holds its
	 * work (planwork) and the follow list shows a task's (planworkload / 60); the task's stored minutes were summed, so
	 * 8 planned hours showed as 480.
	 */
	public void testTransformPlanSumsTaskWorkInHours() throws Exception {
		String change = save(projectid, "工时" + projectid, "1");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", projectid);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		String made = String.valueOf(Long.parseLong(projectid) + 1);
		try {
			post("/wbs/change/insertTaskInfoAction.do", "projectID", projectid, "changeID", change, "taskName", "工时任务",
					"planstartdate", "2027-03-01", "planenddate", "2027-03-12", "from", "change");
			exec("update tk_baseinfo set planworkload=480, actualworkload=120 where projectid=? and taskname='工时任务'", projectid);
			String page = post("/wbs/change/getTransformAction.do", "changeID", change, "fromType", "project", "pageUrl", "");
			assertTrue(page, page.contains("<th>planworkload</th><td>8</td>") && page.contains("<th>actualworkload</th><td>2</td>"));
			// a project made from the request (the next project id) adds the 16 hours it plans (planwork)
			exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,delflag,planwork,original,originalid)"
					+ " values(?,?,'工时项目',1,0,?,0,16,2,?)", made, "P" + made, made, change);
			page = post("/wbs/change/getTransformAction.do", "changeID", change, "fromType", "project", "pageUrl", "");
			assertTrue(page, page.contains("<th>planworkload</th><td>24</td>"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_baseinfo where projectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", made);
		}
	}

	/**
	 * Saving a request through its form with the analysis section editable keeps the assessor and response that the edit
	 * screen (updateChangeAction) wrote; the form sends neither, and the save wrote them empty.
	 */
	public void testFormSaveKeepsTheAssessorOfTheEditScreen() throws Exception {
		String change = save(projectid, "评估" + projectid, "1");
		post("/wbs/change/updateChangeAction.do", "changeID", change, "projectID", projectid, "changeNumber", change, "changeName", "评估" + projectid,
				"changeStatus", "1", "identifydate", "2027-01-05", "completedate", "2027-04-01", "assessperson", "王评估", "changeresponse", "需调整接口");
		String page = post("/wbs/change/insertChangeAction.do", "changeID", change, "projectID", projectid, "changeNumber", "", "changeName",
				"评估" + projectid, "changeStatus", "1", "planstartdate", "", "planenddate", "", "actualstartdate", "", "actualenddate", "",
				"completedate", "2027-04-01", "variType", "0", "newadd", "0", "fromType", "project", "quanxian", "2_2_1_2_2");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("王评估", queryOne("select assessperson from pj_change where changeid=?", change));
		assertEquals("需调整接口", queryOne("select changeresponse from pj_change where changeid=?", change));
	}

	/** My requests (mywork/getRequestAction, type 2) list a request assigned to me on their first page of 20. */
	public void testMyRequestsListTheAssignedRequest() throws Exception {
		save(projectid, "指派" + projectid, "1");
		String page = post("/mywork/getRequestAction.do", "type", "2");
		assertTrue(page, page.contains("<title>success</title>") && page.contains("指派" + projectid));
	}
}
