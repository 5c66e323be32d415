package com.galnevia.web.action.finance;

/**
 * 合同工作项：表单保存、列表、编辑表单、导出 Excel，编号检查、合同类型的缺省状态和批量删除。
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

	/** 工作项表单新建的合同（未写 delflag）进入列表，编辑表单按其状态(未签)取 editform。 */
	public void testWorkItemFormSavesAContractThatIsListedAndEdited() throws Exception {
		login();
		String[] f = { "contractcode", "0", "WI-F1", "contractname", "0", "wi form contract", "sumfee", "2", "2,500",
				"currencyrate", "0", "1", "finstatus", "0", "902", "roleID1", "0", "1" };
		java.util.List<String> p = new java.util.ArrayList<String>(java.util.Arrays.asList("objectID", "9", "workItemID", "0", "parentid", "0",
				"fromType", "", "fileListLen", "0", "fieldLen", "" + f.length / 3));
		for (int i = 0; i < f.length / 3; i++)
			p.addAll(java.util.Arrays.asList("fieldList[" + i + "][fieldID]", f[3 * i], "fieldList[" + i + "][fieldType]", f[3 * i + 1],
					"fieldList[" + i + "][systype]", "1", "fieldList[" + i + "][fieldValue]", f[3 * i + 2]));
		String r = post("/finance/saveContractInfoAction.do", p.toArray(new String[0]));
		assertTrue(r, r.startsWith("{'success':true,'workItemID':'"));
		String c = queryOne("select contractid from fin_cbs_baseinfo where contractcode='WI-F1' and delflag=0 and sumfee=2500");
		try {
			assertEquals("1", queryOne("select userid from fin_contractaccess where contractid=? and roleid=1", c));

			String list = get("/finance/contractListDataAction.do?objectID=9&start=0&limit=1000");
			assertTrue(list, list.contains("contractname:'wi form contract'"));
			String page = get("/finance/contractInfoAction.do?objectID=9&parentid=0&workItemID=" + c);
			assertTrue(page, page.contains("<th>name</th><td>editform</td>"));
		} finally {
			// 之后的合同列表按数读其金额，此表单未填的金额为空
			exec("update fin_cbs_baseinfo set delflag=1 where contractid=?", c);
		}
	}

	/** 合同列表导出为 Excel：回复文件名，文件在 download/workItem 下，列出合同。 */
	public void testListIsExportedToExcel() throws Exception {
		login();
		addContract("导出合同", "HT-X1", "0");
		String r = get("/finance/exportContractListAction.do?objectID=9");
		assertTrue(r, r.startsWith("{'success':true,'fileName':'"));
		java.io.File file = new java.io.File("src/main/webapp/download/workItem", r.substring(r.indexOf("fileName':'") + 11, r.lastIndexOf("'")));
		jxl.Workbook book = jxl.Workbook.getWorkbook(file);
		try {
			assertNotNull(book.getSheet(0).findCell("HT-X1"));
		} finally {
			book.close();
			file.delete();
		}
	}
}
