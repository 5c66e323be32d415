package com.galnevia.web.action.finance;

/**
 * 合同基本信息表单、合同树与删除。
 */
public class ContractFormTest extends FinanceTestCase {

	public void testAddShowTreeAndDeleteContracts() throws Exception {
		login();
		String c1 = addContract("合同甲", "HT-A1", "0");
		String c2 = addContract("合同乙", "HT-A2", c1, "charac_C_88601", "3", "charac_C_88601", "7");
		assertEquals("a checkbox characteristic keeps both values", "3_7", queryOne("select characvalueid from fin_contractcharac where contractid=?", c2));
		assertEquals("1500", queryOne("select sumfee from fin_cbs_baseinfo where contractid=?", c1));
		assertEquals(c1, queryOne("select parentcontractid from fin_cbs_baseinfo where contractid=?", c2));
		assertEquals("1", queryOne("select userid from fin_contractaccess where contractid=? and roleid=1", c2));

		String page = get("/finance/getContractInfoAction.do?flag=x&contractID=" + c1);
		assertTrue(page, page.contains("HT-A1") && page.contains("总部"));
		page = get("/finance/contractTreeAction.do?contractType=1&flag=0&searchByFilterid=117");
		assertTrue(page, page.contains("id=\"xmlStr\"") && page.contains("HT-A1") && page.contains("HT-A2"));

		page = get("/finance/deleteContractAction.do?contractID=" + c1);
		assertTrue(page, page.contains("合同下有子合同,不能删除"));
		assertEquals("succ", get("/finance/deleteContractAction.do?contractID=" + c2).trim());
		assertNull(queryOne("select contractid from fin_cbs_baseinfo where contractid=?", c2));
		assertNotNull(queryOne("select contractid from fin_cbs_baseinfo where contractid=?", c1));
	}

	/** 按最终用户保存的过滤器，在合同树中只列出该最终用户的合同。 */
	public void testSavedFilterKeepsTheEndUser() throws Exception {
		login();
		addContract("合同戊", "HT-E1", "0", "enduser", "客户一");
		addContract("合同己", "HT-E2", "0", "enduser", "客户二");
		post("/finance/searchContractAction.do", "isFilter", "1", "filterid", "0", "filtername", "客户二的合同", "filterdescription", "",
				"contractName", "", "contractCode", "", "partA", "", "partB", "", "enduser", "客户二", "moneyTypeID", "", "departmentName", "",
				"sumFeeflag", "0", "subscribeDateflag", "0");
		String id = queryOne("select filterid from userfilter where objecttype=2 and filtername='客户二的合同'");
		String page = get("/finance/contractTreeAction.do?contractType=1&flag=0&searchByFilterid=" + id);
		assertTrue(page, page.contains("HT-E2") && !page.contains("HT-E1"));
	}

	/** 没有签署日期的合同，编辑表单原样再存：与新建一样签署日期存为空，编辑照常保存。 */
	public void testEditOfAContractWithoutSigningDateIsSaved() throws Exception {
		login();
		String c = addContract("合同庚", "HT-G1", "0", "subscribeDate", "");
		String page = post("/finance/addContractInfoAction.do", "contractID", c, "contractName", "合同庚改", "contractCode", "HT-G1",
				"contractTypeID", "1", "contractSortID", "1", "finstatus", "902", "subscribeDate", "", "moneyTypeID", "1",
				"origialCapital", "1,500", "currencyRate", "1", "sumFee", "1,500", "departmentID", "1", "parentContractID", "0");
		assertFalse(page, page.contains("errorMessage"));
		assertEquals("合同庚改", queryOne("select contractname from fin_cbs_baseinfo where contractid=?", c));
		assertNull(queryOne("select subscribedate from fin_cbs_baseinfo where contractid=?", c));
	}

	/** 合同号必须是数字：别的值不删任何合同。 */
	public void testDeleteWithBadIdDeletesNothing() throws Exception {
		login();
		String c = addContract("合同丙", "HT-A3", "0");
		String count = queryOne("select count(*) from fin_cbs_baseinfo");
		String page = get("/finance/deleteContractAction.do?contractID=" + c + "%20or%201=1");
		assertTrue(page, page.contains("For input string"));
		assertEquals(count, queryOne("select count(*) from fin_cbs_baseinfo"));
	}

	/** 合同编号区分大小写：只差大小写的编号是另一个编号，两份合同都能新建。 */
	public void testCodeDifferingOnlyInCaseIsAnother() throws Exception {
		login();
		String a = addContract("大小写甲", "HT-Case1", "0");
		try {
			String b = addContract("大小写乙", "ht-case1", "0");
			get("/finance/deleteContractAction.do?contractID=" + b);
		} finally {
			get("/finance/deleteContractAction.do?contractID=" + a);
		}
	}

	/** 新合同登记的命名角色，权限变动消息（157）指向这份新合同。 */
	public void testRoleMessageNamesTheNewContract() throws Exception {
		login();
		post("/system/msgConfig/addMsgConfigAction.do", "title", "157", "msgScheduleID", "0", "content", "角色", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			String c = addContract("合同丁", "HT-A4", "0");
			assertEquals("1", queryOne("select count(*) from pj_alert where trigertype=157 and relatedid=1 and contractid=?", c));
		} finally {
			exec("delete from pj_alert where trigertype=157");
			exec("delete from cfg_msgschedule where title='157'");
		}
	}

	/** A user whose contract role grants 合同收款 (70103) alone sees the contract in the contract tree. */
	public void testReceiptRoleSeesItsContract() throws Exception {
		login();
		String c = addContract("收款合同", "HT-R9154", "0");
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9154,'合同收款员',7,0,0,0,0,'9154',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9154,70103,2)");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(9154,'收款员','ct9154',?,'CT9154',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("ct9154"));
		exec("insert into fin_contractaccess(contractid,roleid,userid) values(?,9154,9154)", c);
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "ct9154", "password", "ct9154").trim());
			String page = get("/finance/contractTreeAction.do?contractType=1&flag=0&searchByFilterid=117");
			assertTrue(page, page.contains("id=\"xmlStr\"") && page.contains("HT-R9154"));
		} finally {
			exec("delete from fin_contractaccess where userid=9154");
			exec("delete from org_userinfo where userid=9154");
			exec("delete from org_roleaccess where roleid=9154");
			exec("delete from org_role where roleid=9154");
		}
	}

	/** 合同树中合同编号的单元格落在表头声明的 contractcode 列下。 */
	public void testContractCodeFillsItsColumn() throws Exception {
		login();
		addContract("编号列合同", "HT-COL1", "0");
		String page = get("/finance/contractTreeAction.do?contractType=1&flag=0&searchByFilterid=117");
		assertTrue(page, page.contains("col id=\"contractcode\"") && page.contains("colid=\"contractcode\"&gt;HT-COL1&lt;"));
	}

	/** 合同查询记为用户的查询结果过滤器（先删去旧的 "delete userfilter where ..."），合同树按它只列出查到的合同。 */
	public void testSearchListsTheMatchedContracts() throws Exception {
		login();
		addContract("查询合同", "HT-Q1", "0");
		addContract("查询合同二", "HT-Q2", "0");
		for (String code : new String[] { "HT-Q2", "HT-Q1" }) {
			String page = post("/finance/searchContractAction.do", "contractName", "", "contractCode", code, "partA", "", "partB", "", "enduser", "",
					"moneyTypeID", "", "departmentName", "", "sumFeeflag", "0", "subscribeDateflag", "0");
			assertTrue(page, page.contains("<title>success"));
		}
		String id = queryOne("select filterid from userfilter where objecttype=2 and userid=1 and filtercond3='search'");
		String page = get("/finance/contractTreeAction.do?contractType=1&flag=0&searchByFilterid=" + id);
		assertTrue(page, page.contains("HT-Q1") && !page.contains("HT-Q2"));
	}
}
