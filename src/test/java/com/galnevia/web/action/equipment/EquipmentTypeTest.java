/*
 * Drives the equipment type action: a post with eqtypeid 0 creates a type, and a post with an
 * existing id edits it. Each model in a post is an eqmodelname/eqmodelid pair, with id 0 for a new
 * model. Results are checked in eq_typeinfo and eq_modelinfo, on the tree and info pages, and
 * through the delete action, including names that contain single quotes.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 设备类型与型号（名称中可有单引号）。
 */
public class EquipmentTypeTest extends FinanceTestCase {

	public void testTypesWithModels() throws Exception {
		login();
		// Two models are sent as two consecutive name/id pairs in one request.
		String page = post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", "服务器",
				"eqmodelname", "A100", "eqmodelid", "0", "eqmodelname", "B200", "eqmodelid", "0");
		assertTrue(page, page.contains("equiptypeMenu.jsp?eqtypeid="));
		// The new type's id is taken as the largest id carrying that name.
		String t = queryOne("select max(eqtypeid) from eq_typeinfo where eqtypename='服务器'");
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", "0", "eqtypename", "O'Neil打印机", "eqmodelname", "P'1", "eqmodelid", "0");
		// Creating the second type leaves the first type's two models active.
		assertEquals("2", queryOne("select count(*) from eq_modelinfo where eqtypeid=? and delflag=0", t));

		page = get("/equipment/getEquipmentTypeTreeAction.do");
		assertTrue(page, page.contains("id=\"xmlStr\"") && page.contains("服务器") && page.contains("O'Neil打印机"));
		page = get("/equipment/getEquipTypeInfoAction.do?eqtypeid=" + t);
		assertTrue(page, page.contains("id=\"vo\"") && page.contains("服务器"));
		// an edit that replaces every model with a new one keeps none of the old
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", t, "eqtypename", "服务器", "eqmodelname", "C300", "eqmodelid", "0");
		page = get("/equipment/getEquipTypeInfoAction.do?eqtypeid=" + t);
		assertTrue(page, page.contains("C300") && !page.contains("A100") && !page.contains("B200"));

		// The quoted name is passed as a bound parameter rather than written into the SQL text.
		String t2 = queryOne("select max(eqtypeid) from eq_typeinfo where eqtypename=?", "O'Neil打印机");
		assertEquals("P'1", queryOne("select eqmodelname from eq_modelinfo where eqtypeid=?", t2));
		// an edit of that type keeps its quoted name and replaces its model
		post("/equipment/updateEquipmentTypeAction.do", "eqtypeid", t2, "eqtypename", "O'Neil打印机", "eqmodelname", "Q'2", "eqmodelid", "0");
		assertEquals("Q'2", queryOne("select eqmodelname from eq_modelinfo where eqtypeid=?", t2));
		get("/equipment/delEquipmentTypeAction.do?eqtypeid=" + t2);
		// Deleting the quoted type leaves the first type active.
		assertNull(queryOne("select eqtypeid from eq_typeinfo where eqtypeid=? and delflag=0", t2));
		assertNotNull(queryOne("select eqtypeid from eq_typeinfo where eqtypeid=? and delflag=0", t));
	}
}
