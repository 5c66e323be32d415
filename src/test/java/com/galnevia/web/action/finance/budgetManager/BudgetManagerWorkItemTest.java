package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.web.action.finance.FinanceTestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 预算项与费用项（工作项 45、46）：表单保存、列表、编辑表单，列表导出 Excel，Excel 导入。
 * 列表只列出用户在访问表中的项：保存时以一个有预算/费用功能(70301、70401)的角色授给 admin。
 */
public class BudgetManagerWorkItemTest extends FinanceTestCase {

	protected void setUp() throws Exception {
		super.setUp();
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag)"
				+ " select 9345,'预算负责',7,0,0,0,1,'9345',0 from dual where not exists (select 1 from org_role where roleid=9345)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) select 9345,c,2 from (select 70301 c from dual union all select 70401 from dual) x"
				+ " where not exists (select 1 from org_roleaccess where roleid=9345 and componentid=c)");
	}

	/** 经 save<Part>InfoAction 保存一项（状态为“新建”，角色 9345 授给 admin），返回回复。 */
	private static String save(String part, String objectID, String stat, String code, String name) throws Exception {
		return saveItem(part, objectID, "", "code", "0", code, "name", "0", name, "money", "2", "300", "objstat", "0", stat, "roleID9345", "0", "1");
	}

	public void testBudgetItemIsSavedListedAndEdited() throws Exception {
		login();
		String r = save("budgetManager", "45", "905", "BG-1", "budget one");
		assertTrue(r, r.startsWith("{'success':true,'workItemID':'"));
		String id = queryOne("select id from budgetdetails where code='BG-1' and objstat=905 and money=300");
		assertEquals("1", queryOne("select userid from budgetdetails_access where id=? and roleid=9345", id));
		String list = get("/finance/budgetManager/budgetManagerListDataAction.do?objectID=45&start=0&limit=1000");
		assertTrue(list, list.contains("code:'BG-1'") && list.contains("name:'budget one'"));
		String page = get("/finance/budgetManager/budgetManagerInfoAction.do?objectID=45&workItemID=" + id);
		assertTrue(page, page.contains("<th>name</th><td>editform</td>"));
	}

	public void testFeeItemIsSavedListedAndEdited() throws Exception {
		login();
		String r = save("feeManager", "46", "907", "FE-1", "fee one");
		assertTrue(r, r.startsWith("{'success':true,'workItemID':'"));
		String id = queryOne("select id from feedetails where code='FE-1' and objstat=907 and money=300");
		assertEquals("1", queryOne("select userid from feedetails_access where id=? and roleid=9345", id));
		String list = get("/finance/feeManager/feeManagerListDataAction.do?objectID=46&start=0&limit=1000");
		assertTrue(list, list.contains("code:'FE-1'") && list.contains("name:'fee one'"));
		String page = get("/finance/feeManager/feeManagerInfoAction.do?objectID=46&workItemID=" + id);
		assertTrue(page, page.contains("<th>name</th><td>editform</td>"));
	}

	/** 经 saveBudgetManagerInfoAction 修改已有的预算项：名称中带单引号，照原样存入。 */
	public void testBudgetItemNameWithQuoteIsUpdated() throws Exception {
		login();
		save("budgetManager", "45", "905", "BG-Q", "budget quote");
		String id = queryOne("select id from budgetdetails where code='BG-Q'");
		String r = post("/finance/budgetManager/saveBudgetManagerInfoAction.do", "objectID", "45", "workItemID", id, "fromType", "",
				"projectID", "", "fileListLen", "0", "fieldLen", "1", "fieldList[0][fieldID]", "name", "fieldList[0][fieldType]", "0",
				"fieldList[0][systype]", "1", "fieldList[0][fieldValue]", "O'Neil budget");
		assertTrue(r, r.startsWith("{'success':true,'workItemID':'" + id + "'"));
		assertEquals("O'Neil budget", queryOne("select name from budgetdetails where id=?", id));
	}

	/** 名称中带单引号的预算项：列表照常载入，引号在值中转义。 */
	public void testItemNameWithQuoteIsListed() throws Exception {
		login();
		save("budgetManager", "45", "905", "BG-QL", "O'Neil list");
		String list = get("/finance/budgetManager/budgetManagerListDataAction.do?objectID=45&start=0&limit=1000");
		assertTrue(list, list.contains("name:'O\\'Neil list'"));
	}

	/** 名称中带单引号的费用项：列表照常载入，引号在值中转义。 */
	public void testFeeItemNameWithQuoteIsListed() throws Exception {
		login();
		save("feeManager", "46", "907", "FE-QL", "O'Neil fee");
		String list = get("/finance/feeManager/feeManagerListDataAction.do?objectID=46&start=0&limit=1000");
		assertTrue(list, list.contains("name:'O\\'Neil fee'"));
	}

	/** 预算项列表导出为 Excel：文件在 download/workItem 下，列出授给 admin 的项。 */
	public void testBudgetListIsExportedToExcel() throws Exception {
		login();
		save("budgetManager", "45", "905", "BG-X", "budget export");
		String r = get("/finance/budgetManager/exportBudgetManagerListAction.do?objectID=45");
		assertTrue(r, r.startsWith("{'success':true,'fileName':'"));
		File file = new File("src/main/webapp/download/workItem", r.substring(r.indexOf("fileName':'") + 11, r.lastIndexOf("'")));
		Workbook book = Workbook.getWorkbook(file);
		try {
			assertNotNull(book.getSheet(0).findCell("BG-X"));
		} finally {
			book.close();
			file.delete();
		}
	}

	/** Excel 导入：列名依次为导入配置的 编号、名称、金额，每行新建一项。 */
	public void testBudgetAndFeeItemsAreImported() throws Exception {
		login();
		for (String part : new String[] { "budgetManager", "feeManager" }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			WritableWorkbook book = Workbook.createWorkbook(out);
			WritableSheet sheet = book.createSheet("items", 0);
			String[][] cells = { { "编号", "名称", "金额" }, { "IM-" + part, "导入项", "120" } };
			for (int r = 0; r < 2; r++)
				for (int c = 0; c < 3; c++) sheet.addCell(new Label(c, r, cells[r][c]));
			book.write();
			book.close();
			String action = "budgetManager".equals(part) ? "budgetManagerImportExcelAction" : "feeManagerImportExcelAction";
			String page = upload("/finance/" + part + "/" + action + ".do", "theFile", "items.xls", "application/vnd.ms-excel", out.toByteArray(),
					"objectID", "budgetManager".equals(part) ? "45" : "46", "projectID", "");
			assertTrue(page, page.contains("导入成功"));
			String table = "budgetManager".equals(part) ? "budgetdetails" : "feedetails";
			assertEquals("导入项|120", queryOne("select concat(name,'|',money) from " + table + " where code=?", "IM-" + part));
		}
	}
}
