package com.galnevia.web.action.system.tasks;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Task requests: the lists of one's open and closed requests, the search with its choices, one
 * request with its attachments, and its menu (action of its type, flow).
 */
public class TaskRequestListTest extends OldFlowTestCase {

	public void testRequestLists() throws Exception {
		exec("insert into ts_tstype(tstypeid, tscode, tsname, tsaction, staction, remark, flag) values (930501, 'TS9305', '设备报修', '/mywork/repair.do', '', '', 0)");
		exec("insert into workprocess(objectid, classid, classname, description, defaultstatid, delflag) values (930501, 930511, '设备报修', '', 930521, 0)");
		exec("insert into workprocess_stat(objectid, statid, statname, description, flag, delflag) values "
				+ "(930501, 930521, '待处理', '', 1, 0), (930501, 930522, '已关闭', '', 2, 0)");
		exec("insert into ts_baseinfo(tsid, tscode, tsname, tstype, tsstat, owner, projectid, departmentid, remark, delflag) values "
				+ "(930531, 'TS93-1', '打印机卡纸', 930511, 930521, '1', 0, 1, '三楼', 0), (930532, 'TS93-2', '投影仪不亮', 930511, 930521, '1', 0, 1, '', 0), "
				+ "(930533, 'TS93-3', '网线松动', 930511, 930522, '1', 0, 1, '', 0), (930534, 'TS93-4', '他人工单', 930511, 930521, '2', 0, 1, '', 0)");
		exec("insert into ts_file(fileinfoid, tsid, originalfilename, parentpath) values (930541, 930531, '卡纸照片.jpg', 'ts/930531/a.jpg'), (930542, 930531, '型号.txt', 'ts/930531/b.txt')");
		login();
		String a = "/system/tasks/requestTsViewAction.do";

		// my open requests (402), my closed ones (404)
		String r = post(a, "budgetType", "402");
		assertTrue(r, r.contains("<th>tscode</th><td>TS93-1</td>") && r.contains("<th>tscode</th><td>TS93-2</td>")
				&& r.contains("<th>tsstatname</th><td>待处理</td>") && r.contains("<th>tstypename</th><td>设备报修</td>"));
		assertFalse(r, r.contains("TS93-3") || r.contains("TS93-4"));
		r = post(a, "budgetType", "404");
		assertTrue(r, r.contains("<th>tscode</th><td>TS93-3</td>") && r.contains("<th>tsstatname</th><td>已关闭</td>"));
		assertFalse(r, r.contains("TS93-1") || r.contains("TS93-4"));

		// the search page's types and statuses, then a search by name and status
		r = post("/system/tasks/searchTsInfoAction.do");
		assertTrue(r, r.contains("<th>classname</th><td>设备报修</td>") && r.contains("<th>statusName</th><td>待处理</td>")
				&& r.contains("<th>statname</th><td>已关闭</td>"));
		r = post(a, "viewType", "searchTs", "budgetType", "6", "tsname", "打印", "tstype", "930511", "tsstat", "930521");
		assertTrue(r, r.contains("<th>tscode</th><td>TS93-1</td>") && r.contains("<td id=\"viewType\">searchTs</td>"));
		assertFalse(r, r.contains("TS93-2") || r.contains("TS93-3"));
		// types and statuses are taken as lists of ids
		r = post(a, "viewType", "searchTs", "budgetType", "6", "tstype", "设备");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!For input string: \"设备\"</div>"));

		// one request with its attachments, and its menu
		r = post("/system/tasks/getTsInfoAction.do", "tsID", "930531", "fromType", "list");
		assertTrue(r, r.contains("<th>tsname</th><td>打印机卡纸</td>") && r.contains("<th>ownerName</th><td>系统管理员</td>")
				&& r.contains("<th>departmentname</th><td>总部</td>") && r.contains("<th>remark</th><td>三楼</td>"));
		assertTrue(r, r.contains("<th>originalFileName</th><td>卡纸照片.jpg</td>") && r.contains("<th>originalFileName</th><td>型号.txt</td>"));
		r = post("/system/tasks/getTsMenuAction.do", "tsID", "930531");
		assertTrue(r, r.contains("<td id=\"tsaction\">/mywork/repair.do</td>") && r.contains("<td id=\"objecttype\">930501</td>")
				&& r.contains("<td id=\"flowid\">0</td>"));
	}

	/** A request saved by testInsertTsInfoAction carries its name, creator and creation day, so the search by creator and by day finds it and shows its name. */
	public void testSavedRequestFoundByCreatorAndDay() throws Exception {
		exec("insert into workprocess(objectid, classid, classname, description, defaultstatid, delflag) values (937101, 937111, '外借', '', 937121, 0)");
		exec("insert into workprocess_stat(objectid, statid, statname, description, flag, delflag) values (937101, 937121, '待处理', '', 1, 0)");
		login();
		try {
			String r = post("/system/tasks/testInsertTsInfoAction.do", "tsID", "0", "tscode", "TS97-1", "tsname", "借投影仪", "remark", "",
					"owner", "1", "projectID", "0", "departmentID", "1", "tstypeID", "937101");
			assertTrue(r, r.contains("<title>success</title>"));
			assertEquals("1", queryOne("select createperson from ts_baseinfo where tscode='TS97-1'"));
			r = post("/system/tasks/requestTsViewAction.do", "viewType", "searchTs", "budgetType", "6", "tstype", "937111",
					"identifyPersonName", "系统管理员", "identifyDate", "3", "date3", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			assertTrue(r, r.contains("<th>tscode</th><td>TS97-1</td>") && r.contains("<th>tsname</th><td>借投影仪</td>"));
		} finally {
			exec("delete from ts_baseinfo where tscode='TS97-1'");
			exec("delete from workprocess_stat where objectid=937101");
			exec("delete from workprocess where objectid=937101");
		}
	}

	/** A search goes on with the view type and pageUrl the list hands on, and keeps its conditions, a '+' of its name too. */
	public void testSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		exec("insert into ts_baseinfo(tsid, tscode, tsname, tstype, tsstat, owner, projectid, departmentid, remark, delflag) values "
				+ "(937331, 'TS973-1', '打印+卡纸', 937311, 937321, '1', 0, 1, '', 0), (937332, 'TS973-2', '投影仪不亮', 937311, 937321, '1', 0, 1, '', 0)");
		login();
		try {
			String r = post("/system/tasks/requestTsViewAction.do", "viewType", "searchTsfirst", "budgetType", "6", "tscode", "", "tsname", "打印+",
					"tstype", "937311", "remark", "", "projectName", "", "date3", "", "date4", "", "date5", "", "date6", "", "ownerName", "",
					"identifyPersonName", "", "identifyDate", "", "modifyPersonName", "", "modifyDate", "");
			assertTrue(r, r.contains("成功查询1条记录"));
			r = post("/system/tasks/requestTsViewAction.do", handedOn(r, "budgetType", "6"));
			assertTrue(r, r.contains("成功查询1条记录") && r.contains("TS973-1") && !r.contains("TS973-2"));
		} finally {
			exec("delete from ts_baseinfo where tstype=937311");
		}
	}

	/** The search lists all its requests on one page, and its page total says one page. */
	public void testSearchAllOnOnePage() throws Exception {
		exec("insert into workprocess(objectid, classid, classname, description, defaultstatid, delflag) values (937201, 937211, '领用', '', 937221, 0)");
		exec("insert into workprocess_stat(objectid, statid, statname, description, flag, delflag) values (937201, 937221, '待处理', '', 1, 0)");
		login();
		try {
			for (int i = 0; i < 21; i++)
				post("/system/tasks/testInsertTsInfoAction.do", "tsID", "0", "tscode", "TS98-" + i, "tsname", "领笔", "remark", "",
						"owner", "1", "projectID", "0", "departmentID", "1", "tstypeID", "937201");
			String r = post("/system/tasks/requestTsViewAction.do", "viewType", "searchTs", "budgetType", "6", "tstype", "937211");
			assertTrue(r, r.contains("成功查询21条记录") && r.contains("<td id=\"pageTotal\">1</td>"));
		} finally {
			exec("delete from ts_baseinfo where tstype=937211");
			exec("delete from workprocess_stat where objectid=937201");
			exec("delete from workprocess where objectid=937201");
		}
	}

	/** A request of type 500, the first the type counter gives, waiting on my flow step is among those I have to handle (403). */
	public void testRequestOfTypeFiveHundredWaitingOnMyStep() throws Exception {
		login();
		if (queryOne("select tstypeid from ts_tstype where tstypeid=500") == null)
			exec("update uidgenerator set uidvalue=499 where uidname='tstypeid'");
		post("/system/tasks/insertTsTypeAction.do", "tstypeid", "0", "tscode", "TS5H", "tsname", "报修", "remark", "", "tsaction", "", "staction", "");
		String type = queryOne("select tstypeid from ts_tstype where tscode='TS5H'");
		post("/system/tasks/updateTsTypeFlagAction.do", "tstypeid", type, "flag", "0");
		post("/system/workflow/addStatusAction.do", "name", "待处理", "description", "", "statid", "-1", "objectid", type,
				"firperson", "0", "lastperson", "0", "startwfperson", "0");
		post("/system/workflow/addTypeAction.do", "name", "报修", "description", "", "classid", "0", "objectid", type,
				"defaultstatid", queryOne("select statid from workprocess_stat where objectid=?", type));
		post("/system/tasks/testInsertTsInfoAction.do", "tsID", "0", "tscode", "TS5H-1", "tsname", "打印机卡纸", "remark", "",
				"owner", "0", "projectID", "0", "departmentID", "1", "tstypeID", type);
		int flowid = newFlow("报修审批");
		exec("update cfg_workflow set objecttype=? where flowid=?", type, flowid);
		int step = addStep(flowid, "审核", "A1");
		route(flowid, 1, 1, step);
		route(flowid, step, 4, 10001);
		handler(flowid, step, 1);
		post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid);
		post(WS + "/startWorkFlowAction.do", "flowid", "" + flowid, "objectID", queryOne("select tsid from ts_baseinfo where tscode='TS5H-1'"), "objecttype", type);
		String r = post("/system/tasks/requestTsViewAction.do", "budgetType", "403");
		assertTrue(type + ": " + r, r.contains("<th>tscode</th><td>TS5H-1</td>"));
	}

	/** The flow view of one request (getTsWorkFLowAction) shows the request with its attachments. */
	public void testFlowViewShowsTheRequest() throws Exception {
		exec("insert into ts_baseinfo(tsid, tscode, tsname, tstype, tsstat, owner, projectid, departmentid, remark, delflag) values (987531, 'TS987-1', '交换机掉线', 987511, 987521, '1', 0, 1, '二楼机房', 0)");
		exec("insert into ts_file(fileinfoid, tsid, originalfilename, parentpath) values (987541, 987531, '端口照片.jpg', 'ts/987531/a.jpg')");
		login();
		String r = post("/system/tasks/getTsWorkFLowAction.do", "tsID", "987531");
		assertTrue(r, r.contains("<th>tsname</th><td>交换机掉线</td>") && r.contains("<th>originalFileName</th><td>端口照片.jpg</td>"));
	}
}
