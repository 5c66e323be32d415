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
}
