package com.galnevia.web.action.system.riskConfig;

import com.galnevia.WebTestCase;

/**
 * Checklists: the risk library (items, value lists, the 100-point ceiling, deleting an item only once it has no
 * children), scorecard groups and top items, and audit items (a child item, a parent with children kept).
 */
public class ChecklistTest extends WebTestCase {

	public void testRiskLibrary() throws Exception {
		login();
		String n = "风险" + System.currentTimeMillis() % 100000;
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", n, "parentRiskItemID", "0", "valueScope", "1");
		String top = queryOne("select riskitemid from cfg_riskitem where itemname=?", n);
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", n + "范围", "parentRiskItemID", top, "valueScope", "1");
		String item = queryOne("select riskitemid from cfg_riskitem where itemname=?", n + "范围");
		double sum = Double.parseDouble(queryOne("select nvl(max(sumvalue),0) from cfg_initrisk"));
		post("/system/riskConfig/insertRiskItemListAction.do", "listValue", "高", "listScore", "" + (int) Math.min(5, 100 - sum), "riskItemID", item);
		post("/system/riskConfig/insertRiskItemListAction.do", "listValue", "低", "listScore", "0", "riskItemID", item);
		assertEquals("2", queryOne("select count(*) from cfg_riskitemlist where riskitemid=?", item));
		String page = post("/system/riskConfig/insertRiskItemListAction.do", "listValue", "极高", "listScore", "101", "riskItemID", item);
		assertTrue(page, page.contains("总分值合计超过100"));
		page = post("/system/riskConfig/getTreeAction.do");
		assertTrue(page, page.contains(n));
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", top);
		assertNotNull(queryOne("select riskitemid from cfg_riskitem where riskitemid=?", top));
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", item);
		assertNull(queryOne("select riskitemid from cfg_riskitem where riskitemid=?", item));
	}

	/** Editing a risk item's name and scope keeps the expect value its value list gave it; opened, it shows its parent and sequence key. */
	public void testEditedRiskItemKeepsItsExpectValue() throws Exception {
		login();
		String n = "风险改" + System.currentTimeMillis() % 100000;
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", n, "parentRiskItemID", "0", "valueScope", "1");
		String top = queryOne("select riskitemid from cfg_riskitem where itemname=?", n);
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", n + "项", "parentRiskItemID", top, "valueScope", "1");
		String item = queryOne("select riskitemid from cfg_riskitem where itemname=?", n + "项");
		double sum = Double.parseDouble(queryOne("select nvl(max(sumvalue),0) from cfg_initrisk"));
		int score = (int) Math.min(5, 100 - sum);
		post("/system/riskConfig/insertRiskItemListAction.do", "listValue", "高", "listScore", "" + score, "riskItemID", item);
		post("/system/riskConfig/updateRiskItemAction.do", "itemName", n + "新", "riskItemID", item, "valueScope", "2");
		String page = post("/system/riskConfig/getRiskItemVOAction.do", "riskitemID", item);
		assertTrue(page, page.contains(n + "新") && page.contains("<th>expectValue</th><td>" + (float) score + "</td>"));
		assertTrue(page, page.contains("<th>parentRiskItemID</th><td>" + top + "</td>")
				&& page.contains("<th>sequencekey</th><td>" + queryOne("select sequencekey from cfg_riskitem where riskitemid=?", item) + "</td>"));
		post("/system/riskConfig/delRiskItemListActin.do", "listID", queryOne("select listid from cfg_riskitemlist where riskitemid=?", item));
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", item);
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", top);
	}

	/** Deleting a scored item takes its best score out of the expect value its siblings carry (the group's best total). */
	public void testDeletedRiskItemLeavesItsSiblingsExpectValue() throws Exception {
		login();
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", "删项组", "parentRiskItemID", "0", "valueScope", "1");
		String top = queryOne("select riskitemid from cfg_riskitem where itemname='删项组'");
		String[] items = new String[2];
		for (int i = 0; i < 2; i++) {
			post("/system/riskConfig/insertRiskItemAction.do", "itemName", "删项" + i, "parentRiskItemID", top, "valueScope", "1");
			items[i] = queryOne("select riskitemid from cfg_riskitem where itemname=?", "删项" + i);
			post("/system/riskConfig/insertRiskItemListAction.do", "listValue", "高", "listScore", "" + (3 - i), "riskItemID", items[i]);
		}
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", items[1]);
		String page = post("/system/riskConfig/getRiskItemVOAction.do", "riskitemID", items[0]);
		assertTrue(page, page.contains("<th>expectValue</th><td>3.0</td>"));
	}

	/** Scores that make exactly 100 (16.2 + 50.4 + 33.4, summed in float) are taken, added and edited back up. */
	public void testScoresMakingExactlyHundredAreTaken() throws Exception {
		login();
		String sum = queryOne("select sumvalue from cfg_initrisk"), status = queryOne("select status from cfg_initrisk");
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		try {
			post("/system/riskConfig/insertRiskItemAction.do", "itemName", "满分组", "parentRiskItemID", "0", "valueScope", "1");
			String top = queryOne("select riskitemid from cfg_riskitem where itemname='满分组'");
			String[] scores = { "16.2", "50.4", "33.4" };
			String page = null, item = null;
			for (int i = 0; i < 3; i++) {
				post("/system/riskConfig/insertRiskItemAction.do", "itemName", "满分项" + i, "parentRiskItemID", top, "valueScope", "1");
				item = queryOne("select riskitemid from cfg_riskitem where itemname=?", "满分项" + i);
				page = post("/system/riskConfig/insertRiskItemListAction.do", "listValue", "高", "listScore", scores[i], "riskItemID", item);
			}
			assertFalse(page, page.contains("总分值合计超过100"));
			String list = queryOne("select listid from cfg_riskitemlist where riskitemid=?", item);
			post("/system/riskConfig/updateRiskItemListAction.do", "listValue", "高", "listScore", "10", "listID", list, "riskItemID", item);
			page = post("/system/riskConfig/updateRiskItemListAction.do", "listValue", "高", "listScore", "33.4", "listID", list, "riskItemID", item);
			assertFalse(page, page.contains("总分值合计超过100"));
			assertEquals(33.4, Double.parseDouble(queryOne("select listscore from cfg_riskitemlist where listid=?", list)), 1e-6);
		} finally {
			exec("delete from cfg_riskitemlist");
			exec("delete from cfg_riskitem");
			exec("update cfg_initrisk set sumvalue=?, status=?", sum, status);
		}
	}

	public void testScorecardAndAuditItems() throws Exception {
		login();
		String n = "质量" + System.currentTimeMillis() % 100000;
		post("/system/scorecard/insertGroupAction.do", "paraname", n, "description", "d");
		String group = queryOne("select paraid from cfg_dictionarypara where paratypename='CMN_SCOREITEM_TYPE' and paraname=?", n);
		post("/system/scorecard/insertItemTopAction.do", "itemname", n + "交付", "description", "d", "paraid", group);
		String item = queryOne("select scoreitemid from cfg_scoreitem where itemname=?", n + "交付");
		assertEquals(group, queryOne("select groupid from cfg_scoreitem where scoreitemid=?", item));
		assertTrue(post("/system/scorecard/getFirstTreeAction.do").contains(n));
		post("/system/scorecard/delScoreAction.do", "scoreitemid", item);
		assertNull(queryOne("select scoreitemid from cfg_scoreitem where scoreitemid=? and delflag=0", item));

		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", "-1", "itemname", n + "过程", "typeFlag", "1");
		String parent = queryOne("select supitemid from cfg_supitem where itemname=?", n + "过程");
		String page = post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", parent, "itemname", n + "评审", "typeFlag", "3", "tiantiao", "1");
		String tree = page.substring(page.indexOf("/system/auditItem/"), page.indexOf(".do", page.indexOf("/system/auditItem/")) + 3);
		assertTrue(tree, post(tree).contains(n + "评审"));
		String child = queryOne("select supitemid from cfg_supitem where itemname=?", n + "评审");
		assertEquals("1", queryOne("select impitem from cfg_supitem where supitemid=?", child));
		assertTrue(queryOne("select sequencekey from cfg_supitem where supitemid=?", child)
				.startsWith(queryOne("select sequencekey from cfg_supitem where supitemid=?", parent)));
		page = post("/system/auditItem/delAuditItemVOAction.do", "supitemID", parent);
		assertTrue(page, page.contains("请确认是否还有子节点"));
		post("/system/auditItem/delAuditItemVOAction.do", "supitemID", child);
		assertEquals("1", queryOne("select delflag from cfg_supitem where supitemid=?", child));
	}

	/** A third-level audit item is numbered after its parent, as a second-level one is. */
	public void testThirdLevelAuditItemNumbered() throws Exception {
		login();
		String n = "审计" + System.currentTimeMillis() % 100000;
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", "-1", "itemname", n + "一", "typeFlag", "1");
		String top = queryOne("select supitemid from cfg_supitem where itemname=?", n + "一");
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", top, "itemname", n + "二", "typeFlag", "2");
		String second = queryOne("select supitemid from cfg_supitem where itemname=?", n + "二");
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", second, "itemname", n + "三", "typeFlag", "3");
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", second, "itemname", n + "四", "typeFlag", "3");
		String number = queryOne("select description from cfg_supitem where supitemid=?", second);
		assertEquals(number + ".1", queryOne("select description from cfg_supitem where itemname=?", n + "三"));
		assertEquals(number + ".2", queryOne("select description from cfg_supitem where itemname=?", n + "四"));
	}

	/** A top scorecard item's tree opens at level 0, the level read back as a whole number. */
	public void testScorecardTreeShowsTheTopItem() throws Exception {
		login();
		String n = "客户" + System.currentTimeMillis() % 100000;
		post("/system/scorecard/insertGroupAction.do", "paraname", n, "description", "d");
		String group = queryOne("select paraid from cfg_dictionarypara where paratypename='CMN_SCOREITEM_TYPE' and paraname=?", n);
		post("/system/scorecard/insertItemTopAction.do", "itemname", n + "满意", "description", "d", "paraid", group);
		String page = post("/system/scorecard/getSecondTreeAction.do", "scoreitemid", queryOne("select scoreitemid from cfg_scoreitem where itemname=?", n + "满意"));
		assertTrue(page, page.contains("NodeType id=\"0\"&gt;&lt;Level&gt;0&lt;") && page.contains(n + "满意"));
	}

	/** Deleting a scorecard item renumbers the later items of its own card only (every card's top key is 1000). */
	public void testDeletedScoreItemLeavesOtherCardsKeys() throws Exception {
		login();
		long a = Long.parseLong(queryOne("select greatest(nvl(max(scoreitemid),0),100000) + 10 from cfg_scoreitem")), b = a + 5;
		String sql = "insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,pjtype,delflag)"
				+ " values(?,?,'项',?,'',?,10,50,0,'',0)";
		for (long top : new long[] { a, b }) {
			exec(sql, top, 0, "1000", 0);
			exec(sql, top + 1, top, "10000001", top);
			exec(sql, top + 2, top, "10000002", top);
		}
		post("/system/scorecard/delScoreAction.do", "scoreitemid", "" + (a + 1));
		assertEquals("10000001", queryOne("select sequencekey from cfg_scoreitem where scoreitemid=?", a + 2));
		assertEquals("10000002", queryOne("select sequencekey from cfg_scoreitem where scoreitemid=?", b + 2));
	}

	/** A scorecard group is renamed; a top scorecard item with an item under it stays, without one it is deleted. */
	public void testScorecardGroupRenamedAndTopItemDeleted() throws Exception {
		login();
		String n = "组" + System.currentTimeMillis() % 100000;
		post("/system/scorecard/insertGroupAction.do", "paraname", n, "description", "d");
		String group = queryOne("select paraid from cfg_dictionarypara where paratypename='CMN_SCOREITEM_TYPE' and paraname=?", n);
		String page = post("/system/scorecard/updateGroupAction.do", "paraname", n + "新", "description", "d2", "paraid", group);
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals(n + "新|d2", queryOne("select concat_ws('|',paraname,description) from cfg_dictionarypara where paraid=?", group));

		post("/system/scorecard/insertItemTopAction.do", "itemname", n + "卡", "description", "d", "paraid", group);
		String top = queryOne("select scoreitemid from cfg_scoreitem where itemname=?", n + "卡");
		long child = Long.parseLong(queryOne("select nvl(max(scoreitemid),0)+1000 from cfg_scoreitem"));
		exec("insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,groupid,totalscore,workpercent,inputtype,delflag)"
				+ " values(?,?,'子项','10000001',?,10,50,0,0)", child, top, group);
		page = post("/system/scorecard/delItemTopAction.do", "scoreitemid", top);
		assertTrue(page, page.contains("还有根节点，不能删除"));
		assertNotNull(queryOne("select scoreitemid from cfg_scoreitem where scoreitemid=?", top));
		exec("delete from cfg_scoreitem where scoreitemid=?", child);
		post("/system/scorecard/delItemTopAction.do", "scoreitemid", top);
		assertNull(queryOne("select scoreitemid from cfg_scoreitem where scoreitemid=?", top));
	}

	/** An audit item's edit saves its name; a third-level item keeps the sent 天条 flag, or 2 when none is sent. */
	public void testAuditItemEdited() throws Exception {
		login();
		String n = "审改" + System.currentTimeMillis() % 100000;
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", "-1", "itemname", n + "一", "typeFlag", "1");
		String top = queryOne("select supitemid from cfg_supitem where itemname=?", n + "一");
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", top, "itemname", n + "二", "typeFlag", "2");
		String second = queryOne("select supitemid from cfg_supitem where itemname=?", n + "二");
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", second, "itemname", n + "三", "typeFlag", "3");
		String third = queryOne("select supitemid from cfg_supitem where itemname=?", n + "三");
		String key = queryOne("select sequencekey from cfg_supitem where supitemid=?", third);
		String page = post("/system/auditItem/updateAuditItemVOAction.do", "supitemID", third, "parentsupitemid", second, "sequencekey", key,
				"itemname", n + "改", "tiantiao", "1");
		assertTrue(page, page.contains("getItemTreeAction.do?supitemID=" + third + "-" + key));
		assertEquals(n + "改|1", queryOne("select concat_ws('|',itemname,impitem) from cfg_supitem where supitemid=?", third));
		post("/system/auditItem/updateAuditItemVOAction.do", "supitemID", third, "parentsupitemid", second, "sequencekey", key, "itemname", n + "改");
		assertEquals("2", queryOne("select impitem from cfg_supitem where supitemid=?", third));
	}
}
