package com.galnevia.web.action.finance;

import com.galnevia.WebTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 财务类测试的公共步骤：经合同表单新建合同；写入别的模块负责的前提数据（如项目）。
 */
public abstract class FinanceTestCase extends WebTestCase {

	/** 经 addContractInfoAction 新建合同（系统管理员角色登记为 admin），返回合同号；more 中的字段先于默认值。 */
	protected String addContract(String name, String code, String parent, String... more) throws Exception {
		String[] fields = { "contractID", "0", "contractName", name,
				"contractCode", code, "contractTypeID", "1", "contractSortID", "1", "finstatus", "902", "partA", "甲方",
				"partB", "乙方", "enduser", "客户", "subscribeDate", "2026-01-05", "moneyTypeID", "1",
				"origialCapital", "1,500", "currencyRate", "1", "sumFee", "1,500", "description", "d", "remark", "r",
				"departmentID", "1", "parentContractID", parent, "roleID", "1", "userID1", "1" };
		String page = post("/finance/addContractInfoAction.do", java.util.stream.Stream.concat(java.util.Arrays.stream(more),
				java.util.Arrays.stream(fields)).toArray(String[]::new));
		int i = page.indexOf("id=\"contractID\">");
		assertTrue(page, i > 0);
		return page.substring(i + 16, page.indexOf('<', i + 16));
	}

	/**
	 * 经 save<Part>InfoAction（part 为 budgetManager 或 feeManager）在项目 projectID（可空）上保存一项；fields 为字段、类型、值三个一组；
	 * 返回回复。
	 */
	protected static String saveItem(String part, String objectID, String projectID, String... fields) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("objectID", objectID, "workItemID", "0", "fromType", "", "projectID", projectID,
				"fileListLen", "0", "fieldLen", "" + fields.length / 3));
		for (int i = 0; i < fields.length / 3; i++)
			p.addAll(Arrays.asList("fieldList[" + i + "][fieldID]", fields[3 * i], "fieldList[" + i + "][fieldType]", fields[3 * i + 1],
					"fieldList[" + i + "][systype]", "1", "fieldList[" + i + "][fieldValue]", fields[3 * i + 2]));
		String page = "budgetManager".equals(part) ? "saveBudgetManagerInfoAction" : "saveFeeManagerInfoAction";
		return post("/finance/" + part + "/" + page + ".do", p.toArray(new String[0]));
	}

	/** 一个项目（项目模块的数据），返回新项目号。 */
	protected static long addProject(String name) throws Exception {
		long id = Long.parseLong(queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo"));
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,delflag) values(?,?,?,1,0)", id, name, "PJ" + id);
		return id;
	}
}
