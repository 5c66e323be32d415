package com.galnevia.web.action.mywork;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * Home-page panels of a department manager of its own (user 92810, role 92810): the managed
 * department's project lights, the week's hours, report quick links and the panel layout.
 */
public class HomePanelsTest extends OrgTestCase {

	/** Department 统计一部 and its sub-department, made through the structure page once. */
	private static String dept, subDept;

	/** Logs in as tsc_mgr, manager (principal role 2) of 统计一部. */
	private void loginManager() throws Exception {
		if (queryOne("select userid from org_userinfo where userid=92810") == null) {
			login();
			dept = addDept("1", "统计一部", "TSC1");
			subDept = addDept(dept, "统计一部甲组", "TSC2");
			exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
					+ " values(92810,'统计经理','tsc_mgr',?,'TSC_MGR',?,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("tsc_mgr"), dept);
			exec("insert into dpt_departmentaccess(departmentid,roleid,userid,accesstype) values(?,2,92810,1)", dept);
			exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(92810,'首页面板角色',1,0,0,0,0,'92810',0)");
			exec("insert into org_userroleinfo(userid,roleid,departmentid) values(92810,92810,?)", dept);
			exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(92810,92810,1)");
			setUp();
		}
		assertEquals("success", post("/loginAction.do", "loginName", "tsc_mgr", "password", "tsc_mgr").trim());
	}

	/** Projects of the managed department and its sub-department by light. */
	public void testDeptProjectStatistic() throws Exception {
		loginManager();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,departmentid,currentstatus,parentprojectid,projectstatusid,prioritytypeid) values"
				+ "(92810101,'统计红灯项目',0,1,0,?,1,0,1,1),(92810102,'统计黄灯项目',0,1,0,?,1,0,1,1),(92810103,'统计下级项目',0,1,0,?,1,0,1,1)", dept, dept, subDept);
		exec("insert into pj_indicatorinfo(projectid,scheduleindicator,costindicator,riskindicator,benefitindicator) values"
				+ "(92810101,2,0,0,0),(92810102,0,1,0,0),(92810103,2,0,0,0)");
		assertEquals("{success:true,msg:'',data:{pjcount:3,redcount:2,yellowcount:1,problemcount:0,riskcount:0,deptsStr:'统计一部'}}",
				post("/mywork/myDeptStatisticAction.do", "method", "getDeptPjStatistic").trim());
	}

	/** The managed department's people, those without a load row too (outer join to res_load). */
	public void testDeptResourcesCountMembersWithoutLoad() throws Exception {
		loginManager();
		String before = post("/mywork/myDeptStatisticAction.do", "method", "getDeptResStatistic").trim();
		exec("insert into org_userinfo(userid,username,loginname,password,attachdepartmentid,delflag,offlineusr,pwdlastdate) values(92819,'无负荷','tsc_nl','x',?,0,0,sysdate)", dept);
		try {
			String after = post("/mywork/myDeptStatisticAction.do", "method", "getDeptResStatistic").trim();
			assertTrue(after, after.startsWith("{success:true,") && after.endsWith(",deptsStr:'统计一部'}}"));
			assertEquals(after, userCount(before) + 1, userCount(after));
		} finally {
			exec("delete from org_userinfo where userid=92819");
		}
	}

	private static int userCount(String r) {
		return Integer.parseInt(r.replaceAll("(?s).*last1Week:\\{userCount:(\\d+),.*", "$1"));
	}

	/** Load rows count in the last week or the last four by the days between their end and the week's end. */
	public void testDeptResourceHoursOfTheLastWeeks() throws Exception {
		loginManager();
		exec("insert into org_userinfo(userid,username,loginname,password,attachdepartmentid,delflag,offlineusr,pwdlastdate) values(92818,'有负荷','tsc_ld','x',?,0,0,sysdate)", dept);
		exec("insert into res_load(userid,startdate,finishdate,calendarwork,timesheetwork) values(92818,sysdate-interval 7 day,sysdate-interval 3 day,40,30),(92818,sysdate-interval 24 day,sysdate-interval 20 day,40,40)");
		try {
			String r = post("/mywork/myDeptStatisticAction.do", "method", "getDeptResStatistic").trim();
			assertTrue(r, r.contains("last1Week:{userCount:") && r.contains(",calendarwork:40,timesheetwork:30,louwork:10,"));
			assertTrue(r, r.contains(",calendarwork:80,timesheetwork:70,louwork:10,"));
		} finally {
			exec("delete from res_load where userid=92818");
			exec("delete from org_userinfo where userid=92818");
		}
	}

	/** Submitted hours of the week, project and public work, and what is approved. */
	public void testWeekHours() throws Exception {
		loginManager();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(92810111,'工时展示项目',0,1,0),(92810112,'工时展示公共',0,1,2)");
		exec("insert into wk_timesheet(timesheetid,taskid,projectid,userid,timestartdate,timeenddate,submitstate,approvalstate) values"
				+ "(92810111,92810111,92810111,92810,date'2026-11-02',date'2026-11-08',1,1),(92810112,92810112,92810112,92810,date'2026-11-02',date'2026-11-08',1,0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,submitstate,approvalstate) values"
				+ "(92810111,92810111,8,2,1,1),(92810112,92810111,6,0,1,1),(92810113,92810112,4,0,1,0)");
		assertEquals("{success:true,msg:'',data:{totalTime:20,approveTime:16,approvePjTime:16,approvePubTime:0,forgetTime:22}}",
				post("/mywork/timeSheetShowAction.do", "method", "getMainpPageModualDate", "startDate", "2026-11-02", "endDate", "2026-11-08").trim());
		// 首页待审工时统计经 MariaDB 拒绝的 SQL 读公共项目(MainPageDAO:341, userid 不明确), 不留公共项目给后面的测试
		exec("delete from pj_baseinfo where projectid=92810112");
	}

	/** The week's hours saved with decimals (37.5) are read as saved: a week without hours leaves 37.5 to report. */
	public void testWeekHoursLeftOfAFractionalWeek() throws Exception {
		login();
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "7.5", "hourofweek", "37.5", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		String r = post("/mywork/timeSheetShowAction.do", "method", "getMainpPageModualDate", "startDate", "2031-01-06", "endDate", "2031-01-12").trim();
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		assertEquals("{success:true,msg:'',data:{totalTime:0,approveTime:0,approvePjTime:0,approvePubTime:0,forgetTime:37.5}}", r);
	}

	/** A week of 32.3 hours saved on the week page leaves 7.7 hours to report, to two decimals as the other figures (40 - 32.3 was 7.700000000000003). */
	public void testWeekHoursLeftToTheHundredth() throws Exception {
		login();
		String[] ga = ExcelTimeSheetActionTest.activity("余时" + System.currentTimeMillis() % 100000);
		String row = ga[0] + "_" + ga[1] + "_-1";
		try {
			post("/mywork/saveTimeSheetAction.do", "type", "1", "startDate", "2031-02-03", "endDate", "2031-02-09", "ptt", row, "rw_wcd_" + row, "40",
					"rw_gx_" + row + "_0", "8", "rw_gx_" + row + "_1", "8", "rw_gx_" + row + "_2", "8", "rw_gx_" + row + "_3", "8.3");
			assertEquals("{success:true,msg:'',data:{totalTime:32.3,approveTime:0,approvePjTime:0,approvePubTime:0,forgetTime:7.7}}",
					post("/mywork/timeSheetShowAction.do", "method", "getMainpPageModualDate", "startDate", "2031-02-03", "endDate", "2031-02-09").trim());
		} finally {
			ExcelTimeSheetActionTest.dropActivity(ga[0], ga[1]);
		}
	}

	/** Choosing quick links among the reports the role may open; a report without access is not offered. */
	public void testReportQuickLinks() throws Exception {
		loginManager();
		exec("insert into rpt_reginfo(rptid,name,isgroup,statusid,groupid,typeid,datatypeid,styletypeid) values(92810,'快连分组',1,1,0,1,1,1)");
		exec("insert into rpt_reginfo(rptid,name,isgroup,statusid,isquickrpt,groupid,typeid,datatypeid,styletypeid,url) values"
				+ "(92811,'快连工时报表',0,1,1,92810,1,1,1,'/rpt/a.jsp'),(92812,'快连进度报表',0,1,1,92810,1,1,1,'/rpt/b.jsp'),(92813,'快连无权报表',0,1,1,92810,1,1,1,'/rpt/c.jsp')");
		exec("insert into rpt_rptaccess(rptid,componentid,typeid) values(92811,92810,1),(92812,92810,1)");
		String r = post("/mywork/reportQuickLinkAction.do", "method", "toReportCfgPage");
		assertTrue(r, r.startsWith("{totalProperty:1,") && r.contains("name:'快连工时报表'") && r.contains("name:'快连进度报表'") && !r.contains("快连无权报表"));
		assertTrue(r, r.contains("_id:92811, _parent:92810") && r.contains("showInQk:false"));

		assertEquals("{success:true,msg:'',data:{}}", post("/mywork/reportQuickLinkAction.do", "method", "saveReportCfgPage", "idArr[]", "92811", "idArr[]", "92812").trim());
		assertEquals("2", queryOne("select count(*) from rpt_usersquickrpt where userid=92810 and rptid in (92811,92812)"));
		r = post("/mywork/reportQuickLinkAction.do", "method", "getMyReportList");
		assertTrue(r, r.contains("_id:92811") && r.contains("_id:92812") && !r.contains("showInQk:false"));

		r = post("/mywork/reportQuickLinkAction.do", "method", "saveReportCfgPage", "idArr[]", "x");
		assertTrue(r, r.startsWith("{success:false,"));
		assertEquals("2", queryOne("select count(*) from rpt_usersquickrpt where userid=92810"));
	}

	/** A quick link list that fails (a report of no group) answers its error as a row of its root list. */
	public void testMyReportListErrorRow() throws Exception {
		loginManager();
		exec("insert into rpt_reginfo(rptid,name,isgroup,statusid,isquickrpt,groupid,typeid,datatypeid,styletypeid,url) values(92819,'快连无组报表',0,1,1,0,1,1,1,'/rpt/e.jsp')");
		exec("insert into rpt_rptaccess(rptid,componentid,typeid) values(92819,92810,1)");
		try {
			String r = post("/mywork/reportQuickLinkAction.do", "method", "getMyReportList");
			assertTrue(r, r.startsWith("{successProperty:false,totalProperty:0,root:[{_errMessage:'") && r.trim().endsWith("'}]}"));
		} finally {
			exec("delete from rpt_rptaccess where rptid=92819");
			exec("delete from rpt_reginfo where rptid=92819");
		}
	}

	/** The manager's risks on the home page (getRiskAction), by project; a closed one is left out. */
	public void testMyOpenRisks() throws Exception {
		loginManager();
		int p = Integer.parseInt(queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo"));
		addProject(p, "首页风险甲", "HR" + p);
		addProject(p + 1, "首页风险乙", "HR" + (p + 1));
		int r = Integer.parseInt(queryOne("select nvl(max(riskid),0)+1000 from pj_riskinfo"));
		String ins = "insert into pj_riskinfo(riskid,projectid,title,risktype,riskstateid,riskprobabilityid,effect,identifydate,delflag,subscribeflag,"
				+ "principalid,identifyperson,closepersonid,aftereffectid,modifyperson) values(?,?,?,1,?,1,5,sysdate,0,0,92810,1,0,1,1)";
		exec(ins, r, p, "甲的识别风险", 1);
		exec(ins, r + 1, p, "甲的关闭风险", 6);
		exec(ins, r + 2, p + 1, "乙的跟踪风险", 2);
		String page = post("/mywork/getRiskAction.do", "type", "1");
		assertTrue(page, page.contains("甲的识别风险") && page.contains("乙的跟踪风险") && !page.contains("甲的关闭风险"));
		int a = page.indexOf("<th>projectName</th><td>首页风险甲</td></tr><tr><th>risklist</th>");
		int b = page.indexOf("<th>projectName</th><td>首页风险乙</td></tr><tr><th>risklist</th>");
		assertTrue(page, a > 0 && a < page.indexOf("甲的识别风险") && page.indexOf("甲的识别风险") < b && b < page.indexOf("乙的跟踪风险"));
	}

	/** The manager's home counts (getSystemListAction): his live alerts and his unread inbox mails. */
	public void testAlertAndUnreadMailCounts() throws Exception {
		loginManager();
		int a = Integer.parseInt(queryOne("select nvl(max(alertid),0)+1000 from pj_alert"));
		exec("insert into pj_alert(alertid,userid,delflag) values(?,92810,0),(?,92810,0),(?,92810,1)", a, a + 1, a + 2);
		int m = Integer.parseInt(queryOne("select nvl(max(mailid),0)+1000 from comm_mailbox"));
		exec("insert into comm_mailbox(mailid,userid,status,isread) values(?,92810,1,1),(?,92810,1,0),(?,92810,2,1)", m, m + 1, m + 2);
		String page = post("/mywork/getSystemListAction.do");
		assertTrue(page, page.contains("<tr><th>system</th><td>2</td></tr>") && page.contains("<tr><th>mail</th><td>1</td></tr>"));
	}

	/** Reports chosen for a home-page tab are kept once each, also when chosen again. */
	public void testReportsOfATab() throws Exception {
		login();
		String tag = queryOne("select nvl(max(tagid),0)+1000 from wk_mainpage");
		exec("insert into wk_mainpage(sequencekey,userid,tagid) values(?,1,?)", tag, tag);
		for (int i = 0; i < 2; i++) {
			String page = post("/mywork/addReportListAction.do", "mainPageID", tag, "reportID", "11", "reportID", "12");
			assertTrue(page, page.contains("<td id=\"mainPageID\">" + tag + "</td>") && page.contains("<td id=\"close\">close</td>"));
		}
		assertEquals("11,12", queryOne("select group_concat(reportid order by reportid) from wk_report where tagid=?", tag));
	}

	/**
	 * The shipped panels on the administrator's home page (his role holds 个人信息, 20101, which their access rows ask for), in his own
	 * order and on/off; the manager's role, without it, sees none; an unknown scope is refused.
	 */
	public void testPanelLayout() throws Exception {
		login();
		String a = "/mywork/myMainPageAction.do";
		try {
			assertEquals("{'success':true,'msg':'保存成功！'}", post(a, "method", "saveSettings", "scope", "user", "userID", "1", "objListLen", "2",
					"objList[0][id]", "1", "objList[0][isActive]", "0", "objList[0][serial]", "2",
					"objList[1][id]", "4", "objList[1][isActive]", "1", "objList[1][serial]", "1").trim());
			assertEquals("0", queryOne("select isactive from wk_usermodules where userid=1 and moduleid=1"));
			assertEquals("1", queryOne("select serial from wk_usermodules where userid=1 and moduleid=4"));

			String r = post(a, "method", "toMainPageConfig", "scope", "user", "userID", "1");
			assertTrue(r, r.contains("{'id':1,'name':'待办任务','url':'/project/mywork/task/mainPageTaskListAction.do?method=getTaskList','defSerial':1,'defIsActive':1,'userID':1,'serial':2,'isActive':0}")
					&& r.contains("'id':7,'name':'我的快捷链接',"));
			r = post(a, "method", "loadMainPage");
			assertTrue(r, r.contains("<td id=\"userModuleList\">") && r.contains("我的一周安排") && r.indexOf("工时汇总统计") < r.indexOf("待办任务"));
		} finally {
			post(a, "method", "saveSettings", "scope", "user", "userID", "1", "objListLen", "0");
		}
		assertEquals("{'success':false,'msg':'加载错误！参数错误！scope：x'}", post(a, "method", "toMainPageConfig", "scope", "x").trim());
		loginManager();
		String r = post(a, "method", "loadMainPage");
		assertTrue(r, r.contains("<td id=\"userModuleList\">") && !r.contains("待办任务"));
	}

	/** The system's default order and on/off of the shipped panels, as the administrator sets them. */
	public void testDefaultPanelLayout() throws Exception {
		login();
		String a = "/mywork/myMainPageAction.do";
		try {
			assertEquals("{'success':true,'msg':'保存成功！'}", post(a, "method", "saveSettings", "scope", "system", "objListLen", "2",
					"objList[0][id]", "1", "objList[0][isActive]", "1", "objList[0][defIsActive]", "0", "objList[0][defSerial]", "2",
					"objList[1][id]", "2", "objList[1][isActive]", "1", "objList[1][defIsActive]", "1", "objList[1][defSerial]", "1").trim());
			assertEquals("2:0 1:1", queryOne("select concat(a.serial,':',a.isactive,' ',b.serial,':',b.isactive) from wk_pagemodule a, wk_pagemodule b where a.id=1 and b.id=2"));
			String r = post(a, "method", "toMainPageConfig", "scope", "system");
			assertTrue(r, r.contains("scope:'system'") && r.indexOf("'id':2,'name':'我的一周安排'") < r.indexOf("'id':1,'name':'待办任务'")
					&& r.contains("'id':1,'name':'待办任务','url':'/project/mywork/task/mainPageTaskListAction.do?method=getTaskList','defSerial':2,'defIsActive':0"));
		} finally {
			post(a, "method", "saveSettings", "scope", "system", "objListLen", "2",
					"objList[0][id]", "1", "objList[0][isActive]", "1", "objList[0][defIsActive]", "1", "objList[0][defSerial]", "1",
					"objList[1][id]", "2", "objList[1][isActive]", "1", "objList[1][defIsActive]", "1", "objList[1][defSerial]", "2");
		}
	}

	/** The week panel answers its list, also while no work-item type is open (none is on a fresh start). */
	public void testWeekPanelOfNoItems() throws Exception {
		login();
		String r = get("/mywork/myWeekWorkItemAction.do?method=getWeekWorkItem");
		assertTrue(r, r.startsWith("{success:true,msg:'',data:["));
	}

	/** The home page's contract list shows a contract to a user whose contract role grants 合同收款 (70103) alone, typed 2 as the monitor list keeps contracts (so does its search by name). */
	public void testContractListOfAReceiptRole() throws Exception {
		login();
		String page = post("/finance/addContractInfoAction.do", "contractID", "0", "contractName", "首页收款合同", "contractCode", "HT-M9155",
				"contractTypeID", "1", "contractSortID", "1", "finstatus", "902", "partA", "甲方", "partB", "乙方", "enduser", "客户",
				"subscribeDate", "2026-01-05", "moneyTypeID", "1", "origialCapital", "100", "currencyRate", "1", "sumFee", "100",
				"description", "d", "remark", "r", "departmentID", "1", "parentContractID", "0", "roleID", "1", "userID1", "1");
		int i = page.indexOf("id=\"contractID\">");
		assertTrue(page, i > 0);
		String c = page.substring(i + 16, page.indexOf('<', i + 16));
		// the picker's search by name types its contracts as contracts too
		page = post("/mywork/searchContractAction.do", "mainPageID", "0", "contractName", "首页收款合同", "contractCode", "", "contractTypeID", "", "contractSortID", "",
				"finstatus", "", "partA", "", "partB", "", "startDate", "", "endDate", "", "moneyTypeID", "", "departmentName", "");
		assertTrue(page, page.replaceAll("</?tr>", "").contains("<th>objectName</th><td>首页收款合同</td><th>objectid</th><td>" + c + "</td><th>tagid</th><td>0</td><th>typeid</th><td>2</td>"));
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9155,'合同收款员',7,0,0,0,0,'9155',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9155,70103,2)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9155,'收款员','ct9155',?,'CT9155',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("ct9155"));
		exec("insert into fin_contractaccess(contractid,roleid,userid) values(?,9155,9155)", c);
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "ct9155", "password", "ct9155").trim());
			page = get("/mywork/getProjectListAction.do?type=2&selectvalue=1&mainPageID=0");
			assertTrue(page, page.replaceAll("</?tr>", "").contains("<th>objectName</th><td>首页收款合同</td><th>objectid</th><td>" + c + "</td><th>tagid</th><td>0</td><th>typeid</th><td>2</td>"));
		} finally {
			exec("delete from fin_contractaccess where contractid=?", c);
			exec("delete from fin_cbs_baseinfo where contractid=?", c);
			exec("delete from org_userinfo where userid=9155");
			exec("delete from org_roleaccess where roleid=9155");
			exec("delete from org_role where roleid=9155");
		}
	}

}
