package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 预算项与费用项的访客权限、团队列表。未购买项目采购管理模块时授权被许可检查拒绝。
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
		// a named role of type 3 holding a budget (703) and a fee (704) function is on both team lists
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9703,'预算团队',3,1,0,0,0,'9703',0),(9704,'预算专员',3,1,0,0,0,'9704',0)");
		exec("insert into org_functioncomponent(componentid,componentname,componenttype,parentcomponentid,islock,delflag,sequencekey) values(70399,'预算',0,0,0,0,'70399'),(70499,'费用',0,0,0,0,'70499')");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9703,70399,1),(9703,70499,1),(9704,70399,1)");
		try {
			assertTrue(get("/finance/budgetManager/getteamBudgetListAction.do?type=3").contains("预算团队"));
			String fee = get("/finance/feeManager/getteamfeeListAction.do?type=3");
			assertTrue(fee, fee.contains("预算团队") && !fee.contains("预算专员"));
		} finally {
			exec("delete from org_roleaccess where roleid in (9703,9704)");
			exec("delete from org_functioncomponent where componentid in (70399,70499)");
			exec("delete from org_role where roleid in (9703,9704)");
		}
	}
}
