/*
 * Runs the same visitor access checks on the budget item and the fee item screens, each backed by
 * its own access table, then opens both team lists. A grant is expected to be refused with the
 * licence message and to write nothing. A row is therefore inserted by SQL to test reading and
 * deleting it.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 预算项与费用项的访客权限、团队列表。未购买项目采购管理模块时授权被许可检查拒绝。
 */
public class BudgetFeeAccessTest extends FinanceTestCase {

	public void testVisitorAccessOfBudgetAndFeeItems() throws Exception {
		login();
		// The ID is derived from budgetdetails_access only and then reused for feedetails_access.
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
		assertTrue(get("/finance/budgetManager/getteamBudgetListAction.do?type=3").contains("id=\"returnlist\""));
		assertTrue(get("/finance/feeManager/getteamfeeListAction.do?type=3").contains("id=\"returnlist\""));
	}
}
