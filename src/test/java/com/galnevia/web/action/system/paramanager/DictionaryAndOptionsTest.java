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
				"paraID", "-1000", "paraName", "二级", "paraValue", "2");
		assertTrue(page, page.contains("更新数字字典成功"));
		assertEquals("2", queryOne("select count(*) from cfg_dictionarypara where paratypename='PJ_LEVEL' and paraname in ('一级','二级') and delflag=0"));
		page = post("/system/paramanager/getDicParaListAction.do", "ID", "102");
		assertTrue(page, page.contains("二级"));

		page = post("/system/paramanager/updateParaAction.do", "ID", "x", "paraID", "-1000", "paraName", "三级", "paraValue", "3");
		assertTrue(page, page.contains("更新数字字典失败"));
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
