package com.galnevia.web.action.finance;

/**
 * 合同工作项的编号检查、合同类型的缺省状态和批量删除。
 * （合同工作项的列表、表单与保存要读工作项配置，见 README。）
 */
public class ContractWorkItemTest extends FinanceTestCase {

	public void testCodeCheckDefaultStatusAndDelete() throws Exception {
		login();
		String c1 = addContract("工作项合同一", "HT-W1", "0");
		String c2 = addContract("工作项合同二", "HT-W2", "0");
		String c3 = addContract("工作项合同三", "HT-W3", "0");

		// 编号已被别的合同占用时回 0，未占用回 1
		assertEquals("0", get("/finance/checkContractInfoAction.do?contractid=0&contractcode=HT-W1").trim());
		assertEquals("1", get("/finance/checkContractInfoAction.do?contractid=0&contractcode=HT-W9").trim());
		assertEquals("1", get("/finance/checkContractInfoAction.do?contractid=" + c1 + "&contractcode=HT-W1").trim());
		assertEquals("902", get("/finance/getContractDefStatusAction.do?contractType=901").trim());

		String r = post("/finance/delContractAction.do", "objectID", "9", "fromType", "", "workItemID[]", c1, "workItemID[]", c2);
		assertEquals("{'success':true}", r.trim());
		assertEquals("0", queryOne("select count(*) from fin_cbs_baseinfo where contractid in (?,?)", c1, c2));
		assertEquals("0", queryOne("select count(*) from fin_contractaccess where contractid in (?,?)", c1, c2));
		assertNotNull(queryOne("select contractid from fin_cbs_baseinfo where contractid=?", c3));

		// 有子合同的合同不删（子合同不能挂到下一个合同的序列码下）
		String c5 = addContract("工作项子合同", "HT-W5", c3);
		r = post("/finance/delContractAction.do", "objectID", "9", "fromType", "", "workItemID[]", c3);
		assertTrue(r, r.contains("合同下有子合同"));
		assertEquals("1", queryOne("select count(*) from fin_cbs_baseinfo b where contractid=? and sequencekey like "
				+ "(select sequencekey from fin_cbs_baseinfo where contractid=?) || '%'", c5, c3));
	}
}
