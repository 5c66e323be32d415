package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.web.action.finance.FinanceTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 预算项与费用项的访客权限，在角色页授予的预算、费用功能（团队列表、项的访问）。未购买项目采购管理模块时授权被许可检查拒绝。
 */
public class BudgetFeeAccessTest extends FinanceTestCase {

	public void testVisitorAccessOfBudgetAndFeeItems() throws Exception {
		login();
		long id = Long.parseLong(queryOne("select nvl(max(id),0)+1 from budgetdetails_access")) + 700;
		for (String part : new String[] { "budgetManager", "feeManager" }) {
			String table = part.equals("budgetManager") ? "budgetdetails_access" : "feedetails_access";
			String page = get("/finance/" + part + "/addVisitorAccessControlAction.do?typeID=3&userstr=1&idstr=1&workItemID=" + id);
			assertTrue(page, page.contains("项目采购管理用户总数超过允许最大项目采购管理用户数"));
			assertEquals("0", queryOne("select count(*) from " + table + " where id=?", id));

			exec("insert into " + table + "(id,roleid,userid,accesstype,modifyperson,modifydate) values(?,1,1,1,1,sysdate)", id);
			page = get("/finance/" + part + "/getVisitorAccessControlAction.do?typeID=3&method=x&workItemID=" + id);
			assertTrue(page, page.contains("id=\"workItemID\">" + id));
			get("/finance/" + part + "/deleteVisitorAccessControlAction.do?typeID=3&userid=1&roleid=1&workItemID=" + id);
			assertEquals("0", queryOne("select count(*) from " + table + " where id=?", id));
		}
	}

	/**
	 * 在角色页上授给财务角色的预算（703xx）、费用（704xx）功能：角色列在它有功能的那一部分的团队列表上；保存预算项时
	 * 以有预算功能的角色授给某人，就为此人写入访问，列表中列出该项；只有费用功能的角色不授予预算项的访问。
	 */
	public void testRolesGivenBudgetAndFeeFunctionsOnTheRoleScreen() throws Exception {
		login();
		String team = role("预算团队", "70301", "70401"), fee = role("费用专员", "70401");
		try {
			// 角色页列出的是财务类（7）功能上的权限
			String page = get("/org/initRoleAction.do?roleTypeID=7&roleName=x&roleID=" + team);
			assertTrue(page, page.contains("<tr><th>70301</th><td>2</td></tr>") && page.contains("<tr><th>70401</th><td>2</td></tr>"));
			String budget = get("/finance/budgetManager/getteamBudgetListAction.do?type=7");
			assertTrue(budget, budget.contains("预算团队") && !budget.contains("费用专员"));
			String fees = get("/finance/feeManager/getteamfeeListAction.do?type=7");
			assertTrue(fees, fees.contains("预算团队") && fees.contains("费用专员"));

			saveBudget("BG-R", "roleID" + team, "roleID" + fee);
			saveBudget("BG-F", "roleID" + fee);
			assertEquals(team + ":1:2", queryOne("select group_concat(a.roleid||':'||a.userid||':'||a.accesstype) from budgetdetails_access a"
					+ " join budgetdetails b on b.id=a.id where b.code in ('BG-R','BG-F')"));
			String list = get("/finance/budgetManager/budgetManagerListDataAction.do?objectID=45&start=0&limit=1000");
			assertTrue(list, list.contains("code:'BG-R'") && !list.contains("code:'BG-F'"));
		} finally {
			for (String r : new String[] { team, fee }) get("/org/removeRoleAction.do?componentType=7&roleName=x&roleID=" + r);
		}
	}

	/** 经 saveBudgetManagerInfoAction 保存一个预算项，给定的角色字段都授给 admin。 */
	private static void saveBudget(String code, String... roleFields) throws Exception {
		List<String> f = new ArrayList<String>(Arrays.asList("code", "0", code, "name", "0", "budget " + code));
		for (String r : roleFields) f.addAll(Arrays.asList(r, "0", "1"));
		String r = saveItem("budgetManager", "45", "", f.toArray(new String[0]));
		assertTrue(r, r.startsWith("{'success':true"));
	}

	/** 经角色页（addRoleAction）新建一个命名的财务角色，对给定功能可读可写；返回角色号。 */
	private static String role(String name, String... components) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("roleID", "0", "roleName", name, "description", "",
				"roleTypeID", "7", "namedRole", "1"));
		for (String c : components) p.addAll(Arrays.asList("read", c, "write", c));
		String page = post("/org/addRoleAction.do", p.toArray(new String[0]));
		assertTrue(page, page.contains("<title>success</title>"));
		return queryOne("select roleid from org_role where rolename=? and delflag=0", name);
	}
}
