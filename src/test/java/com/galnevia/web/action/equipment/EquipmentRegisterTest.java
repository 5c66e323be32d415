package com.galnevia.web.action.equipment;

import com.galnevia.web.action.finance.FinanceTestCase;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 设备台账的查看、列表和菜单。设备由数据库写入：登记与 Excel 导入的 insert 列出列名 repeat，
 * 它是 MariaDB 的保留字，语句被拒绝。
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
}
