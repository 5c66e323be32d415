package com.galnevia.web.action.equipment;

import com.galnevia.web.action.finance.FinanceTestCase;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 设备台账：登记、Excel 导入（连同费率）、接口导入，查看、列表和菜单。
 */
public class EquipmentRegisterTest extends FinanceTestCase {

	static long addEquipment(long group, String name, String code) throws Exception {
		long id = Long.parseLong(queryOne("select nvl(max(equipmentid),0)+100 from eq_equipmentinfo"));
		exec("insert into eq_equipmentinfo(equipmentid,equipmentname,equipmentcode,equipmenttype,equipmentmodel,equipmentgroupid,"
				+ "departmentid,managerflag,delflag) values(?,?,?,0,0,?,1,0,0)", id, name, code, group);
		return id;
	}

	public void testRegisterIsListedAndShown() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("台账设备池");
		long e1 = addEquipment(g, "投影仪", "EQ-" + g + "-1");
		addEquipment(g, "交换机", "EQ-" + g + "-2");

		String page = get("/equipment/equipmentViewAction.do?equipmentname=&equipmentcode=&viewType=&equipmentgroupID=" + g);
		assertTrue(page, page.contains("id=\"equipmentList\"") && page.contains("投影仪") && page.contains("交换机"));
		page = get("/equipment/getEquipmentInfoAction.do?equipmentID=" + e1 + "&equipmentgroupID=" + g);
		assertTrue(page, page.contains("EQ-" + g + "-1") && page.contains("台账设备池"));
		page = get("/equipment/getEquipmentMenuAction.do?equipmentID=" + e1 + "&equipmentgroupID=" + g);
		assertTrue(page, page.contains("id=\"displayFlag\">2"));

		// a search lists all its equipment on one page, and its page total says one page
		for (int i = 3; i <= 21; i++)
			addEquipment(g, "设备" + i, "EQ-" + g + "-" + i);
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", "台账类型", "eqmodelname", "T1", "eqmodelid", "0");
		exec("update eq_equipmentinfo set equipmenttype=(select max(eqtypeid) from eq_typeinfo), equipmentmodel=(select max(eqmodelid) from eq_modelinfo) where equipmentgroupid=?", g);
		page = get("/equipment/equipmentViewAction.do?viewType=searchEquipment&equipmentcode=EQ-" + g + "&equipmentgroupID=" + g);
		assertTrue(page, page.contains("EQ-" + g + "-21") && page.contains("<td id=\"pageTotal\">1</td>"));
	}

	/** A characteristic column headed with full-width brackets, X（特性）, is read like X(特性): an unknown one is reported. */
	public void testImportReadsFullWidthCharacteristicHeader() throws Exception {
		login();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("设备", 0);
		String[][] cells = { { "设备编号", "设备名称", "无此特性（特性）" }, { "EQ-FW-1", "全角特性设备", "红" } };
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < 3; c++) sheet.addCell(new Label(c, r, cells[r][c]));
		book.createSheet("费率", 1);
		book.write();
		book.close();
		String page = upload("/equipment/importEquipmentAction.do", "eq.xls", out.toByteArray(), "equipmentgroupID", "1");
		assertTrue(page, page.contains("无此特性（特性）该特性不存在,请删除该列再导入"));
	}

	/** The import finds a row's type by its name as written: beside a type Laptop, a row of type LAPTOP finds LAPTOP's model M1. */
	public void testImportTakesTheTypeAsWritten() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36);
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", "Laptop" + s, "eqmodelname", "K9", "eqmodelid", "0");
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", "LAPTOP" + s, "eqmodelname", "M1", "eqmodelid", "0");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			WritableWorkbook book = Workbook.createWorkbook(out);
			WritableSheet sheet = book.createSheet("设备", 0);
			String[][] cells = { { "设备编号", "设备名称", "设备类型", "设备型号" }, { "EQ-C" + s, "笔记本", "LAPTOP" + s, "M1" }, { "EQ-D" + s, "台式机", "LAPTOP" + s, "" } };
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 4; c++) sheet.addCell(new Label(c, r, cells[r][c]));
			book.createSheet("费率", 1);
			book.write();
			book.close();
			String page = upload("/equipment/importEquipmentAction.do", "eq.xls", out.toByteArray(), "equipmentgroupID", "1");
			assertTrue(page, page.contains("设备型号不能为空") && !page.contains("设备型号不存在"));
		} finally {
			exec("delete from eq_modelinfo where eqtypeid in (select eqtypeid from eq_typeinfo where eqtypename in (?,?))", "Laptop" + s, "LAPTOP" + s);
			exec("delete from eq_typeinfo where eqtypename in (?,?)", "Laptop" + s, "LAPTOP" + s);
		}
	}

	/** 登记设备：表单先取新设备号(newadd)，保存写入台账行，列 repeat 存是否复用。 */
	public void testRegisteredEquipmentIsWritten() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("登记设备池");
		String page = get("/equipment/getEquipmentInfoAction.do?equipmentID=0&equipmentgroupID=" + g);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"newadd\">(\\d+)<").matcher(page);
		assertTrue(page, m.find());
		page = post("/equipment/insertEquipmentInfoAction.do", "newadd", m.group(1), "equipmentID", "0", "equipmentcode", "EQ-R" + g,
				"equipmentname", "示波器", "description", "d", "equipmenttype", "0", "equipmentmodel", "0", "repeat", "1", "initvalue", "100",
				"surplusvalue", "50", "startdate", "2026-01-05", "departmentID", "1", "equipmentgroupID", "" + g);
		assertTrue(page, page.contains("保存设备信息成功"));
		assertEquals("示波器|1|100", queryOne("select concat(equipmentname,'|',`repeat`,'|',initvalue) from eq_equipmentinfo where equipmentid=?", m.group(1)));
		// a second file of the same name saved to the equipment is kept beside the first
		String e = m.group(1), first = "";
		for (String content : new String[] { "1", "2" }) {
			page = upload("/equipment/insertEquipmentInfoAction.do", "fileTemp[0]", "说明书.txt", "text/plain", content.getBytes("GBK"), "newadd", e,
					"equipmentID", e, "equipmentcode", "EQ-R" + g, "equipmentname", "示波器", "equipmenttype", "0", "equipmentmodel", "0", "repeat", "1",
					"departmentID", "1", "equipmentgroupID", "" + g, "fileinfoid", first);
			assertTrue(page, page.contains("保存设备信息成功"));
			first = queryOne("select max(fileinfoid) from obj_fileinfo where relateobjecttype=122 and detailobjectid=?", e);
		}
		assertEquals("2", queryOne("select count(distinct parentpath) from obj_fileinfo where relateobjecttype=122 and detailobjectid=?", e));
	}

	/** Excel 导入写入设备（列 repeat）和第二页的小时费率。 */
	public void testImportWritesEquipmentAndItsRate() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("导入设备池");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		String[][][] sheets = { { { "设备编号", "设备名称", "是否允许复用", "设备初始价值" }, { "EQ-I" + g, "导入设备", "是", "200" } },
				{ { "设备编号", "开始财务周期", "结束财务周期", "小时费率" }, { "EQ-I" + g, "2026-01", "2026-06", "12.5" } } };
		for (int n = 0; n < 2; n++) {
			WritableSheet sheet = book.createSheet(n == 0 ? "设备" : "费率", n);
			for (int r = 0; r < 2; r++)
				for (int c = 0; c < 4; c++) sheet.addCell(new Label(c, r, sheets[n][r][c]));
		}
		book.write();
		book.close();
		String page = upload("/equipment/importEquipmentAction.do", "eq.xls", out.toByteArray(), "equipmentgroupID", "" + g);
		assertTrue(page, page.contains("id=\"success\">success"));
		String e = queryOne("select equipmentid from eq_equipmentinfo where equipmentcode=? and equipmentgroupid=? and `repeat`=1", "EQ-I" + g, g);
		assertEquals("2026-1-6-12.5", queryOne("select concat(startyear,'-',startnumber,'-',endnumber,'-',hourrate) from eq_rate where equipmentid=?", e));
	}

	/** A row whose last column (描述) is left blank is imported like the others. */
	public void testImportTakesARowWithItsLastCellBlank() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("空列设备池");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("设备", 0);
		String[][] cells = { { "设备编号", "设备名称", "描述" }, { "EQ-B" + g, "无描述设备" } };
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < cells[r].length; c++) sheet.addCell(new Label(c, r, cells[r][c]));
		book.createSheet("费率", 1);
		book.write();
		book.close();
		String page = upload("/equipment/importEquipmentAction.do", "eq.xls", out.toByteArray(), "equipmentgroupID", "" + g);
		assertTrue(page, page.contains("id=\"success\">success"));
		assertEquals("无描述设备", queryOne("select equipmentname from eq_equipmentinfo where equipmentcode=? and equipmentgroupid=?", "EQ-B" + g, g));
	}

	/** 接口 insertEquip 导入的设备，两个费率都记在该设备下（原每个费率先删前一个，且记在设备号 0 下）。 */
	public void testWebServiceImportKeepsAllRatesOfTheEquipment() throws Exception {
		login();
		long g = EquipmentGroupTest.addGroup("接口设备池" + System.currentTimeMillis() % 100000);
		String type = "接口类型" + g;
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", type, "eqmodelname", "W1", "eqmodelid", "0");
		com.galnevia.test.testWebServer.TestService client = new com.galnevia.test.testWebServer.TestService();
		client.url = BASE + "/services/";
		String r = client.testService("EquipmentService", "insertEquip", new String[] { "xml" }, new String[] { "<equipments><equipment code=\"EQ-W" + g
				+ "\"><equipname>接口设备</equipname><equipgroupName>" + queryOne("select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupid=?", g)
				+ "</equipgroupName><departmentcode>HQ</departmentcode><equiptypeName>" + type + "</equiptypeName><equipmodelName>W1</equipmodelName>"
				+ "<repeat>是</repeat><initvalue>100</initvalue><surplusvalue>20</surplusvalue><startdate>2026-01-01</startdate><rates>"
				+ "<rate startFiscalName=\"2026-02\" endFiscalName=\"2026-03\" hourRate=\"80\"/><rate startFiscalName=\"2026-04\" endFiscalName=\"2026-05\" hourRate=\"90\"/>"
				+ "</rates><description>d</description></equipment></equipments>" });
		assertTrue(r, r.contains("type=\"success\""));
		String e = queryOne("select equipmentid from eq_equipmentinfo where equipmentcode=? and `repeat`=1", "EQ-W" + g);
		assertEquals("80,90", queryOne("select group_concat(hourrate order by startnumber) from eq_rate where equipmentid=?", e));
	}
}
