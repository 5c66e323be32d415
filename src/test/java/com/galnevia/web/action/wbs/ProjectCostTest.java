package com.galnevia.web.action.wbs;

/**
 * Cost accounts of a project: the account tree offered to it, and the accounts it takes up.
 */
public class ProjectCostTest extends ProjectTestCase {

	public void testChooseTheProjectsCostAccounts() throws Exception {
		long id = newProject("成本科目项目");
		String pid = String.valueOf(id);
		String page = post("/wbs/getFinanceAccountAction.do", "projectID", pid, "typeID", "0", "wbsType", "true");
		assertTrue(page, page.contains("人工成本") && page.contains("开发人工") && page.contains("差旅费"));

		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable><TableData>"
				+ "<RowData><NodeData nodeid=\"1\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData>"
				+ "<RowData><NodeData nodeid=\"3\"/><CheckData><Check colid=\"CHECK1\" value=\"5\"/></CheckData></RowData>"
				+ "</TableData></TreeTable>";
		page = postBody("/wbs/updateFinanceAccountAction.do?projectID=" + pid + "&typeID=0&wbsType=true", "text/xml", xml);
		assertEquals("success", page.trim());
		assertEquals("2", queryOne("select count(*) from pj_financerefence where projectid=? and isused=5", id));
		assertEquals("1,3", queryOne("select group_concat(financetypeid order by financetypeid) from pj_financerefence where projectid=?", id));
	}

	/** Cost statistics of a project sum its budget rows; the department view lists the department. */
	public void testCostStatistics() throws Exception {
		long id = newProject("成本统计项目");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag)"
				+ " values(?,0,'0',2,2026,1,1000,200,0),(?,0,'0',3,2026,2,500,0,0)", id, id);
		String page = post("/wbs/showCostTreeAction.do", "projectID", String.valueOf(id), "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
		assertTrue(page, page.contains("colid=\"jihua\"&gt;1500.0&lt;") && page.contains("colid=\"shiji\"&gt;200.0&lt;"));

		page = post("/org/showDeptCostTreeAction.do", "deptID", "1", "fiscalYear", "2026", "ifAllFiscal", "1", "costType", "0");
		assertTrue(page, page.contains("&lt;name&gt;总部&lt;/name&gt;"));
	}
}
