package com.galnevia.web.action.wbs.maintain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Maintenance requests of a project: a new number from the form, saving, the list and deleting.
 * The page's rights string (quanxian) here leaves attachments and extended attributes read-only.
 */
public class MaintenanActionTest extends RecordTestSupport {

	private String save(String name, String type) throws Exception {
		return save(projectid, name, type, "");
	}

	private String save(String pj, String name, String type, String reqStart) throws Exception {
		String form = post("/wbs/maintain/getMaintenanVOAction.do", "projectID", pj, "maintainID", "0",
				"fromType", "request", "variType", "0");
		Matcher m = Pattern.compile("id=\"maintainID\">(\\d+)<").matcher(form);
		assertTrue(form, m.find());
		String id = m.group(1);
		String page = post("/wbs/maintain/insertMaintenanAction.do", "projectID", pj, "maintainID", id, "reqstartdate", reqStart,
				"maintainName", name, "description", "说明", "maintaintype", type, "status", "1", "assignuserid", "1",
				"owner", "1", "severity", "", "priority", "", "departmentID", "", "quanxian", "2_1_1_2_2_2_2",
				"variType", "0", "newadd", "1", "fromType", "request", "planstartdate", "", "planenddate", "");
		assertTrue(page, page.contains(name));
		return id;
	}

	/**
	 * The dictionary screen lets the administrator have request numbers typed (维护编号是否可输, generated as shipped): the typed number
	 * is then kept, one differing from a taken number only in case is written too, the taken number itself is refused.
	 */
	public void testTypedNumberWhenTheDictionaryAllowsIt() throws Exception {
		assertTrue(post("/system/paramanager/getParaListAction.do").contains("编号是否可输-124;"));
		String[] ids = new String[3];
		String[] codes = { "WX" + projectid + "-a", "WX" + projectid + "-A", "WX" + projectid + "-a" };
		typedNumbers("12401", "维护编号是否可输", "true");
		try {
			for (int i = 0; i < 3; i++) {
				String form = post("/wbs/maintain/getMaintenanVOAction.do", "projectID", projectid, "maintainID", "0", "fromType", "request", "variType", "0");
				Matcher m = Pattern.compile("id=\"maintainID\">(\\d+)<").matcher(form);
				assertTrue(form, m.find());
				ids[i] = m.group(1);
				post("/wbs/maintain/insertMaintenanAction.do", "projectID", projectid, "maintainID", ids[i], "maintaincode", codes[i], "maintainName", "编号" + i,
						"description", "说明", "maintaintype", "1", "status", "1", "assignuserid", "1", "owner", "1", "quanxian", "2_1_1_2_2_2_2",
						"variType", "0", "newadd", "1", "fromType", "request");
			}
			assertEquals(codes[0], queryOne("select maintaincode from pj_maintain where maintainid=?", ids[0]));
			assertEquals(codes[1], queryOne("select maintaincode from pj_maintain where maintainid=?", ids[1]));
			assertEquals(0, count("select count(*) from pj_maintain where maintainid=?", ids[2]));
		} finally {
			typedNumbers("12401", "维护编号是否可输", "false");
		}
	}

	public void testSaveListAndDeleteMaintenance() throws Exception {
		String first = save("接口超时", "1");
		String second = save("报表错位", "2");
		assertEquals(2, count("select count(*) from pj_maintain where projectid=? and delflag=0", projectid));
		assertEquals("接口超时", queryOne("select name from pj_maintain where maintainid=?", first));

		String page = post("/wbs/maintain/viewMaintenanAction.do", "projectID", projectid, "fromType", "project");
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("报表错位"));
		// sorted by status, a sort the list offers
		page = post("/wbs/maintain/viewMaintenanAction.do", "projectID", projectid, "fromType", "project", "sort", "statname");
		exec("delete from userpanel where objecttype=22");
		assertTrue(page, page.contains("成功查询2条记录"));

		// nothing was made from it yet, so its own plan dates stand
		exec("update pj_maintain set planstartdate=to_date('2026-12-07','yyyy-MM-dd') where maintainid=?", first);
		page = post("/wbs/maintain/getMaintenanVOAction.do", "projectID", projectid, "maintainID", first, "fromType", "request", "variType", "0");
		assertTrue(page, page.contains("<th>planstartdate</th><td>2026-12-07<"));

		page = post("/wbs/maintain/delMaintenanAction.do", "projectID", projectid, "fromType", "project", "maintainID", first);
		assertTrue(page, page.contains("成功删除"));
		assertEquals(0, count("select count(*) from pj_maintain where maintainid=?", first));
		assertTrue(post("/wbs/maintain/viewMaintenanAction.do", "projectID", projectid, "fromType", "project").contains("成功查询1条记录"));

		// another user's request is refused and stays
		String owner = queryOne("select owner from pj_maintain where maintainid=?", second);
		exec("update pj_maintain set owner=0 where maintainid=?", second);
		page = post("/wbs/maintain/delMaintenanAction.do", "projectID", projectid, "fromType", "project", "maintainID", second);
		assertTrue(page, page.contains("没有权限删除"));
		assertEquals(1, count("select count(*) from pj_maintain where maintainid=?", second));
		exec("update pj_maintain set owner=? where maintainid=?", owner, second);

		// requests picked in both lists of the page go in one delete
		String third = save("权限缺失", "1");
		post("/wbs/maintain/delMaintenanAction.do", "projectID", projectid, "fromType", "project", "maintainID", second, "maintainID1", third);
		assertEquals(0, count("select count(*) from pj_maintain where maintainid in (?,?)", second, third));
	}

	/** A request made into a task shows the task's planned and actual work in hours as the task holds them (438 and 90 minutes). */
	public void testRequestMadeIntoATaskShowsItsWork() throws Exception {
		String id = save("导出超时", "1");
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='taskid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname='taskid'");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,taskname,planstartdate,planenddate,planworkload,actualworkload,completepercent,"
				+ "delflag,original,originalid) values(?,?,0,'修复导出',to_date('2026-12-07','yyyy-MM-dd'),to_date('2026-12-09','yyyy-MM-dd'),438,90,0,0,1,?)",
				task, projectid, id);
		try {
			String page = post("/wbs/maintain/getMaintenanVOAction.do", "projectID", projectid, "maintainID", id, "fromType", "request", "variType", "0");
			assertTrue(page, page.contains("<th>planworktime</th><td>7.3<") && page.contains("<th>actualworktime</th><td>1.5<"));
		} finally {
			exec("delete from tk_baseinfo where taskid=?", task);
		}
	}

	/** A quote in the name, description, assessment or remark is saved as typed, on the new request and on its edit. */
	public void testQuoteInNameAndDescription() throws Exception {
		String id = save("O'Brien接口", "1");
		assertEquals("O'Brien接口", queryOne("select name from pj_maintain where maintainid=?", id));
		post("/wbs/maintain/insertMaintenanAction.do", "projectID", projectid, "maintainID", id, "maintainName", "O'Brien接口",
				"description", "Bob's 说明", "maintaintype", "1", "status", "1", "assignuserid", "1", "owner", "1",
				"assessdesc", "It's 评估", "remark", "Bob's 备注",
				"quanxian", "2_1_1_2_2_2_2_2", "variType", "0", "newadd", "0", "fromType", "request");
		assertEquals("Bob's 说明", queryOne("select description from pj_maintain where maintainid=?", id));
		assertEquals("It's 评估", queryOne("select assessdesc from pj_maintain where maintainid=?", id));
	}

	/** An edit with a workflow action moves the request to the action's status. */
	public void testActionMovesTheRequest() throws Exception {
		String[] f = workflow("12");
		String id = save("状态流转", f[2]);
		post("/wbs/maintain/insertMaintenanAction.do", "projectID", projectid, "maintainID", id, "maintainName", "状态流转", "description", "说明", "maintaintype", f[2],
				"status", f[0], "quanxian", "2_1_1_2_2_2_2_2", "variType", f[3], "newadd", "0", "fromType", "request");
		assertEquals(f[1], queryOne("select status from pj_maintain where maintainid=?", id));
	}

	/** Deleting from a search resumes it: the search word, GBK-encoded in pageUrl, reaches the list it forwards to. */
	public void testDeleteFromASearchKeepsItsChineseWord() throws Exception {
		String id = save("接口超时", "1");
		String page = post("/wbs/maintain/requestViewMaintenanAction.do", "viewType", "searchMaintenancefirst", "maintainName", "接口");
		Matcher m = Pattern.compile("id=\"pageUrl\">([^<]*)<").matcher(page);
		assertTrue(page, m.find() && m.group(1).contains("maintainName=%BD%D3%BF%DA"));
		page = post("/wbs/maintain/delMaintenanAction.do", "projectID", projectid, "fromType", "request", "maintainID", id, "pageUrl", m.group(1));
		assertEquals(0, count("select count(*) from pj_maintain where maintainid=?", id));
		assertTrue(page, page.contains("＆maintainName=%BD%D3%BF%DA＆"));
	}

	/** The request search by earliest start (requestViewMaintenanAction, the search list) finds the requests after the date. */
	public void testRequestSearchByStartDate() throws Exception {
		save("0", "早" + projectid, "1", "2026-11-02");
		save("0", "晚" + projectid, "1", "2026-12-07");
		String page = post("/wbs/maintain/requestViewMaintenanAction.do", "viewType", "searchMaintenancefirst", "budgetType", "6",
				"fileflag", "0", "maintainName", projectid, "planstartdate", "2", "date9", "2026-12-01");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("晚" + projectid));
		// both searches list all they find on one page, and their page total says so
		for (int i = 0; i < 21; i++) { save("0", "多" + projectid, "1", ""); save("多" + projectid, "1"); }
		page = post("/wbs/maintain/requestViewMaintenanAction.do", "viewType", "searchMaintenancefirst", "budgetType", "6", "fileflag", "0", "maintainName", "多" + projectid);
		assertTrue(page, page.contains("成功查询21条记录") && page.contains("<td id=\"pageTotal\">1</td>"));
		page = post("/wbs/maintain/viewMaintenanAction.do", "projectID", projectid, "fromType", "project", "viewType", "searchMaintenancefirst", "budgetType", "6", "fileflag", "0", "maintainName", "多" + projectid);
		assertTrue(page, page.contains("成功查询21条记录") && page.contains("<td id=\"pageTotal\">1</td>"));
	}

	/** A search of the request list goes on with the view type and pageUrl the list hands on, and keeps its search word. */
	public void testRequestSearchGoesOnWithWhatTheListHandsOn() throws Exception {
		save("0", "续查" + projectid, "1", "");
		save("0", "他项" + projectid, "1", "");
		String[] form = { "viewType", "searchMaintenancefirst", "budgetType", "6", "maintainName", "续查" + projectid, "maintaincode", "",
				"transformtypeName", "", "assignuserName", "", "fileflag", "0", "planstartdate", "", "planenddate", "", "planWorkLoad", "",
				"projectName", "", "date3", "", "date4", "", "date5", "", "date6", "", "date9", "", "date10", "", "date11", "", "date12", "",
				"ownerName", "", "departmentName", "", "identifyPersonName", "", "identifyDate", "", "modifyPersonName", "", "modifyDate", "" };
		String page = post("/wbs/maintain/requestViewMaintenanAction.do", form);
		assertTrue(page, page.contains("成功查询1条记录"));
		page = post("/wbs/maintain/requestViewMaintenanAction.do", handedOn(page, "budgetType", "6", "currentPage", "1"));
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("续查" + projectid) && !page.contains("他项" + projectid));
	}

	/** The analysis takes the requests a user may see by the maintenance right (42531), not by the change rights. */
	public void testAnalyseTakesTheRequestsOfTheMaintenanceRight() throws Exception {
		String id = save("日志丢失", "1");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9794,'维护查看',1,0,0,0,0,'9794',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9794,42531,1)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9794,'维护查看人','mv9794',?,'MV9794',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("mv9794"));
		exec("insert into org_userroleinfo(roleid,departmentid,userid) values(9794,1,9794)");
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,9794,9794)", projectid);
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "mv9794", "password", "mv9794").trim());
			String page = post("/wbs/maintain/searchAnalyseAction.do", "projectID", "0", "budgetType", "3");
			assertTrue(page, page.contains("<td id=\"maintainids\">" + id + "</td>"));
		} finally {
			exec("delete from pj_projectaccess where userid=9794");
			exec("delete from org_userroleinfo where userid=9794");
			exec("delete from org_user_login where userid=9794");
			exec("delete from org_userinfo where userid=9794");
			exec("delete from org_roleaccess where roleid=9794");
			exec("delete from org_role where roleid=9794");
		}
	}
}
