package com.galnevia.web.action.system.paramanager;

import java.util.ArrayList;
import java.util.List;

import com.galnevia.WebTestCase;

/**
 * Dictionary parameters (list, add two values, read back, bad dictionary id) and the system options.
 */
public class DictionaryAndOptionsTest extends WebTestCase {

	public void testDictionaryValues() throws Exception {
		login();
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("项目级别-102;"));
		page = post("/system/paramanager/updateParaAction.do", "ID", "102",
				"paraID", "-1000", "paraName", "一级", "paraValue", "1",
				"paraID", "-1000", "paraName", "二级", "paraValue", "2", "paraID", "-1000", "paraName", "", "paraValue", "");
		assertTrue(page, page.contains("更新数字字典成功"));
		// the grid's empty new row is not saved
		assertEquals("0", queryOne("select count(*) from cfg_dictionarypara where paratypename='PJ_LEVEL' and nvl(length(paraname),0)=0"));
		assertEquals("2", queryOne("select count(*) from cfg_dictionarypara where paratypename='PJ_LEVEL' and paraname in ('一级','二级') and delflag=0"));
		page = post("/system/paramanager/getDicParaListAction.do", "ID", "102");
		assertTrue(page, page.contains("二级"));

		page = post("/system/paramanager/updateParaAction.do", "ID", "x", "paraID", "-1000", "paraName", "三级", "paraValue", "3");
		assertTrue(page, page.contains("更新数字字典失败"));
	}

	/** The switch lists hold one value on several rows (autocode's four false, TIMESHEET's two, the ten FALSE timesheet columns): the screen is served them with its value check lifted. */
	public void testSwitchListsMayRepeatAValue() throws Exception {
		login();
		for (String id : new String[] { "124", "135", "1461" }) {
			String page = post("/system/paramanager/getDicParaListAction.do", "ID", id);
			assertTrue(page, page.matches("(?s).*<td id=\"unCheckValueDuplicate\">[^<]*\\[" + id + "\\s*\\][^<]*</td>.*"));
		}
	}

	/** A project priority added on the dictionary screen goes to PJ_PROPERTY_PRIORITY, the dictionary the project screens offer priorities from. */
	public void testProjectPriorityIsTheOneProjectsRead() throws Exception {
		login();
		post("/system/paramanager/updateParaAction.do", "ID", "101", "paraID", "-1000", "paraName", "特急", "paraValue", "97");
		String id = queryOne("select paraid from cfg_dictionarypara where paratypename='PJ_PROPERTY_PRIORITY' and paraname='特急' and delflag=0");
		assertNotNull(id);
		post("/system/paramanager/updateParaAction.do", "ID", "101", "paraID", id, "paraName", "", "paraValue", "");
		assertEquals("1", queryOne("select delflag from cfg_dictionarypara where paraid=?", id));
	}

	/** The dictionaries the code names are offered, and what is added shows where they are read: the user screen's ranks, the timesheet's 活动类型 column. */
	public void testNamedDictionariesAreFilledHere() throws Exception {
		login();
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("人员等级-107;自动管理设置-108;") && page.contains("活动类型-150;") && page.contains("文件状态-168;"));
		exec("insert into cfg_optiontable(optionid) values (920)");
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "107", "paraID", "-1000", "paraName", "等级甲", "paraValue", "7");
			post("/system/paramanager/updateParaAction.do", "ID", "150", "paraID", "-1000", "paraName", "活动甲", "paraValue", "7");
			page = post("/org/userManageAction.do");
			assertTrue(page, page.contains("<th>name</th><td>等级甲</td>"));
			page = post("/timesheet/getTimeSheetTypeAction.do");
			assertTrue(page, page.contains("[{\"name\":\"活动甲\",\"value\":7}]"));
		} finally {
			exec("delete from cfg_optiontable where optionid=920");
			exec("delete from cfg_dictionarypara where paraname in ('等级甲','活动甲')");
			reloadParameters();
		}
	}

	/** The option screen offers the timesheet's user-defined columns, and a chosen column takes its name and the values its dictionary is given here. */
	public void testUserDefinedTimesheetColumnIsFilledHere() throws Exception {
		login();
		String page = post("/system/operationoption/viewOperationOptionAction.do");
		assertTrue(page, page.contains("<th>paraid</th><td>146101</td></tr><tr><th>paraname</th><td>工时自定义列01</td>"));
		assertTrue(post("/system/paramanager/getParaListAction.do").contains("工时自定义列01-1462;"));
		exec("insert into cfg_optiontable(optionid) values (146101)");
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "1462", "paraID", "-1000", "paraName", "地点甲", "paraValue", "7");
			page = post("/timesheet/getTimeSheetTypeAction.do");
			assertTrue(page, page.contains("[{\"name\":\"地点甲\",\"value\":7}]</td></tr><tr><th>typeID</th><td>146101</td></tr><tr><th>typeName</th><td>工时自定义列01</td>"));
		} finally {
			exec("delete from cfg_optiontable where optionid=146101");
			exec("delete from cfg_dictionarypara where paraname='地点甲'");
			reloadParameters();
		}
	}

	/** The dictionaries the project screens read are offered too, and each value added shows on the screen that reads it. */
	public void testProjectScreenDictionariesAreFilledHere() throws Exception {
		login();
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("事故级别-111;") && page.contains("信息发布类型-112;") && page.contains("客户类型-113;") && page.contains("缺陷状况-114;")
				&& page.contains("工作产品状态-115;工作产品复杂度-116;") && page.contains("项目动态类型-117;") && page.contains("审计报告统计上下限-118;"));
		addProject(9579, "字典项目", "DIC9579");
		exec("update pj_baseinfo set effortmode=0 where projectid=9579");
		String[] values = { "111", "事故甲", "1", "112", "通知甲", "3", "113", "用户甲", "2", "114", "阶段甲", "1", "115", "状态甲", "2",
				"116", "复杂甲", "3", "117", "动态甲", "1", "118", "上限", "120", "118", "下限", "30" };
		String leaf = null;
		try {
			for (int i = 0; i < values.length; i += 3)
				post("/system/paramanager/updateParaAction.do", "ID", values[i], "paraID", "-1000", "paraName", values[i + 1], "paraValue", values[i + 2]);
			page = post("/wbs/accident/getAccidentInfoAction.do", "projectID", "9579", "accidentID", "0");
			assertTrue(page, page.contains("<th>name</th><td>事故甲</td>"));
			page = post("/wbs/mutualMessage/initAddMsgAction.do", "projectID", "9579");
			assertTrue(page, page.contains("<th>name</th><td>通知甲</td>"));
			post("/wbs/insertCustomerSatisfyAction.do", "projectID", "9579", "customerName", "王五", "customerType", "2", "duty", "处长", "departmentName", "财务部");
			page = post("/wbs/projectInformationAction.do", "projectID", "9579", "type", "3");
			assertTrue(page, page.contains("<th>customerType</th><td>用户甲</td>"));
			page = post("/wbs/qualityManagerReport/editSyndicTestAction.do", "action", "query", "projectID", "9579", "qtyreportid", "0");
			assertTrue(page, page.contains("<th>name</th><td>阶段甲</td>"));
			page = post("/wbs/matrix/scopeMatrixList.do", "projectID", "9579", "type", "0");
			assertTrue(page, page.contains("Complex=\"3,复杂甲\"") && page.contains("State=\"2,状态甲\""));
			exec("insert into pj_dynamic(iid,isuser,isusecontents,isusedate,isusestatus,idelflag,type,title) values(957901,'1','c',sysdate,'1','0','1','字典动态')");
			page = post("/vocation/pjdynamic/toUpdatePjdynamicAction.do", "submitFlag", "toDynamic");
			assertTrue(page, page.contains("<th>paraname</th><td>动态甲</td>"));
			// one important item passed scores 110: between 下限 and 上限 (2), not above both bounds left at 0 (3)
			post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", "2", "itemname", "字典审计项", "typeFlag", "3", "tiantiao", "1");
			leaf = queryOne("select supitemid from cfg_supitem where itemname='字典审计项'");
			post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "edit", "projectID", "9579", "supreportid", "0", "supervise", "1",
					"modifydate", "2035-07-14", "reportname", "字典审计", "bugrate", "0", "wrapmod", "1", "supitemid", leaf,
					"executerecord", "1", "auditrecord", "1", "supBugdescription", "");
			page = get("/wbs/projectAuditReport/getAuditReportAction.do?year=2035&mouth=7");
			assertTrue(page, page.contains("<th>process</th><td>2</td></tr><tr><th>projectname</th><td>字典项目<"));
		} finally {
			if (leaf != null) post("/system/auditItem/delAuditItemVOAction.do", "supitemID", leaf);
			exec("delete from pj_supreportitem where supreportid in (select supreportid from pj_supreport where projectid=9579)");
			exec("delete from pj_supreport where projectid=9579");
			exec("delete from pj_dynamic where iid=957901");
			exec("delete from pj_customersatisfy where projectid=9579");
			exec("delete from pj_baseinfo where projectid=9579");
			exec("delete from cfg_dictionarypara where paraname in ('事故甲','通知甲','用户甲','阶段甲','状态甲','复杂甲','动态甲')"
					+ " or (paratypename='PJ_AUDITREPORT_PROPORTION' and paraname in ('上限','下限'))");
			reloadParameters();
		}
	}

	/** The single-value settings the code reads as configuration are offered here: the latest reporting day (row 801101) set here shows on the timesheet approval screen. */
	public void testSingleValueSettingsAreChangedHere() throws Exception {
		login();
		String page = post("/system/paramanager/getParaListAction.do");
		assertTrue(page, page.contains("附件大小上限-145;") && page.contains("上传缓存区大小-146;") && page.contains("甘特图自动刷新间隔-147;")
				&& page.contains("密码策略-148;") && page.contains("报工日期范围-149;"));
		try {
			page = post("/system/paramanager/updateParaAction.do", "ID", "149", "paraID", "801101", "paraName", "最晚报工日期", "paraValue", "3");
			assertTrue(page, page.contains("更新数字字典成功"));
			page = get("/mywork/initApprovalTimeSheetAction.do?mode=0&startDate=2035-07-02&endDate=2035-07-08");
			assertTrue(page, page.contains("<td id=\"cd801101\">3</td>"));
		} finally {
			exec("update cfg_dictionarypara set paravalue='1' where paraid=801101");
			reloadParameters();
		}
	}

	public void testSystemOptions() throws Exception {
		login();
		String[] names = { "portfoliotMode", "taskMode", "mspMode", "trackMode", "effortMode", "pptype", "tracktype",
				"timeSheetMode", "timeSheetApprovalMode", "resourceMode", "feetrackmode", "costtrackmode", "admintrackmode",
				"convertflag", "timesheetcycle", "finmilstone", "mode", "idnumber", "laborCostMode", "laborCountMode",
				"materialCostMode", "commonCostMode", "equipmentCostMode", "actuallaborCostMode", "actuallaborCountMode",
				"actuallaborFeetMode", "actualmaterialCostMode", "actualcommonCostMode", "actualequipmentCostMode",
				"fileconfig", "milestonemode", "phasemutual", "projectfolderaccess" };
		List<String> params = new ArrayList<String>();
		for (String n : names) {
			params.add(n);
			params.add(n.equals("idnumber") ? "" : n.equals("mode") ? "1" : "0");
		}
		// 单级工时审批仍由项目经理审批(种子设置), 保存后工时审批照常
		params.add("singleTimeSheetApprovalMode");
		params.add("1");
		params.add("projectMode");
		params.add("1");
		params.add("phasemode");
		params.add("1");
		String page = post("/system/operationoption/saveOperationOptionAction.do", params.toArray(new String[0]));
		assertTrue(page, page.contains("成功保存/更新"));
		assertEquals("1", queryOne("select projectmode from cfg_system"));
		assertEquals("1", queryOne("select opvalue from cfg_system_config where systemid=21"));
		page = post("/system/operationoption/viewOperationOptionAction.do");
		assertTrue(page, page.contains("成功查询"));
	}
}
