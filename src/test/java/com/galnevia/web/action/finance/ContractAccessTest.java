package com.galnevia.web.action.finance;

/**
 * 合同与项目的关联、访客权限。
 */
public class ContractAccessTest extends FinanceTestCase {

	public void testRelateProjectsAndVisitorRules() throws Exception {
		login();
		String c = addContract("关联合同", "HT-R1", "0");
		String page = get("/finance/addContractAccessAction.do?contractID=" + c + "&projectID=101");
		assertTrue(page, page.contains("<title>success"));
		get("/finance/addContractAccessAction.do?contractID=" + c + "&projectID=102");
		assertEquals("2", queryOne("select count(*) from fin_cbs_wbs_relation where contractid=?", c));

		// tracking rows tied to a phase of the unlinked project lose the tie; those on the other project keep it
		exec("insert into pj_phase(phaseid,projectid) values(979401,101),(979402,102)");
		exec("insert into fin_cbs_track(eventid,contractid,relmilestone,delflag) values(979401,?,979401,0),(979402,?,979402,0)", c, c);
		try {
			get("/finance/deleteContractAccessAction.do?contractID=" + c + "&projectID=101");
			assertEquals("102", queryOne("select projectid from fin_cbs_wbs_relation where contractid=?", c));
			assertEquals("979402", queryOne("select group_concat(relmilestone) from fin_cbs_track where contractid=?", c));
		} finally {
			exec("delete from pj_phase where phaseid in (979401,979402)");
		}

		// 未购买项目采购管理模块时，访客授权被许可检查拒绝
		page = get("/finance/visitoraccesscontrol/addVisitorAccessControlAction.do?typeID=2&userstr=1&idstr=1&contractID=" + c);
		assertTrue(page, page.contains("项目采购管理用户总数超过允许最大项目采购管理用户数"));

		// 合同表单登记的角色可以在访客页删除
		assertEquals("1", queryOne("select count(*) from fin_contractaccess where contractid=?", c));
		page = get("/finance/visitoraccesscontrol/deleteVisitorAccessControlAction.do?userid=1&roleid=1&contractID=" + c);
		assertTrue(page, page.contains("id=\"contractID\">" + c));
		assertEquals("0", queryOne("select count(*) from fin_contractaccess where contractid=?", c));

		page = get("/finance/contractMenuAction.do?contractID=" + c);
		assertTrue(page, page.contains("id=\"domainlist\""));
	}

	public void testToolbarFromMainPage() throws Exception {
		login();
		String c = addContract("待办合同", "HT-R2", "0");
		String page = get("/finance/visitoraccesscontrol/getcontractaccesstoolbarAction.do?channel=mainpage&flowid=1&stepid=1&contractID=" + c);
		assertTrue(page, page.contains("<title>success"));
	}

	/** A project's contract list shows the contracts linked to it, and not another project's. */
	public void testProjectContractList() throws Exception {
		login();
		String c = addContract("项目合同", "HT-R3", "0");
		String other = addContract("他项目合同", "HT-R4", "0");
		long p = addProject("合同项目"), q = addProject("他合同项目");
		get("/finance/addContractAccessAction.do?contractID=" + c + "&projectID=" + p);
		get("/finance/addContractAccessAction.do?contractID=" + other + "&projectID=" + q);
		String page = get("/finance/projectContractListAction.do?projectID=" + p).replace("&lt;", "<").replace("&gt;", ">");
		assertTrue(page, page.contains("<name>项目合同</name><NodeData nodeid=\"" + c + "&amp;amp;项目合同\"") && page.contains("<Cell colid=\"contractcode\">HT-R3</Cell>"));
		assertFalse(page, page.contains("HT-R4"));
	}

	/** A contract's project list shows the projects linked to it, and not another contract's. */
	public void testContractProjectList() throws Exception {
		login();
		String c = addContract("多项目合同", "HT-R5", "0");
		String other = addContract("单项目合同", "HT-R6", "0");
		long p = addProject("关联项目甲"), q = addProject("关联项目乙"), r = addProject("关联项目丙");
		get("/finance/addContractAccessAction.do?contractID=" + c + "&projectID=" + p);
		get("/finance/addContractAccessAction.do?contractID=" + c + "&projectID=" + q);
		get("/finance/addContractAccessAction.do?contractID=" + other + "&projectID=" + r);
		String page = get("/finance/getContractAccessListAction.do?flag=contract&contractID=" + c);
		assertTrue(page, page.contains("<th>projectID</th><td>" + p + "</td></tr><tr><th>projectName</th><td>关联项目甲</td>")
				&& page.contains("<th>projectID</th><td>" + q + "</td></tr><tr><th>projectName</th><td>关联项目乙</td>"));
		assertFalse(page, page.contains("关联项目丙"));
	}
}
