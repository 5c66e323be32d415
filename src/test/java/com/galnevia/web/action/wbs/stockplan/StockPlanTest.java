package com.galnevia.web.action.wbs.stockplan;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The procurement plan of a project.
 */
public class StockPlanTest extends ProjectTestCase {

	public void testAddListAndDeleteStocks() throws Exception {
		String p = String.valueOf(newProject("采购项目"));
		post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "addStock", "stockname", "服务器", "stocktype", "硬件",
				"quantity", "2", "stockcode", "S-01", "supplier", "甲公司", "expectperiod", "30天", "maintain", "三年", "configinfo", "", "remark", "");
		assertEquals(302, status);
		post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "addStock", "stockname", "数据库许可", "stocktype", "软件",
				"quantity", "5", "stockcode", "S-02", "supplier", "乙公司", "expectperiod", "10天", "maintain", "一年", "configinfo", "", "remark", "");
		assertEquals("7", queryOne("select sum(quantity) from pj_stockplan where projectid=?", p));

		String page = post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "getStocks", "type", "3");
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("服务器") && page.contains("数据库许可"));

		String id = queryOne("select stockid from pj_stockplan where projectid=? and stockcode='S-01'", p);
		// both records, as one stock id may equal the project id
		for (String code : new String[] { "S-01", "S-02" }) {
			page = post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "getStock", "type", "3", "stockid",
					queryOne("select stockid from pj_stockplan where projectid=? and stockcode=?", p, code));
			assertTrue(page, page.contains("<th>projectid</th><td>" + p + "</td>") && page.contains("<th>stockcode</th><td>" + code + "</td>"));
		}
		post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "delStocks", "stockids", id);
		assertEquals("1", queryOne("select count(*) from pj_stockplan where projectid=?", p));
	}

	/** A stock's configuration and remark of more than 2000 characters are kept whole. */
	public void testLongConfigurationAndRemarkAreKept() throws Exception {
		String p = String.valueOf(newProject("采购配置项目")), c = "", r = "";
		for (int i = 1; i <= 40; i++) {
			c += "节点" + i + "：2路至强金牌6330处理器，512GB内存，2块960GB SSD系统盘，8块8TB SATA数据盘，双口25G网卡，冗余电源；\n";
			r += "第" + i + "批到货：由供应商负责运输、上架、加电与操作系统安装，验收按合同技术附件逐项核对并由用户签字确认；\n";
		}
		post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "addStock", "stockname", "计算集群服务器", "stocktype", "硬件",
				"quantity", "40", "stockcode", "S-03", "supplier", "甲公司", "expectperiod", "45天", "maintain", "三年", "configinfo", c, "remark", r);
		assertEquals(302, status);
		assertEquals(c, queryOne("select configinfo from pj_stockplan where projectid=?", p));
		assertEquals(r, queryOne("select remark from pj_stockplan where projectid=?", p));
	}

	/** An item of a baseline as that baseline holds it: the first (type 0), the one before the latest (type 1) and the latest (type 2) of two. */
	public void testItemOfEachBaseline() throws Exception {
		String p = String.valueOf(newProject("采购基准项目"));
		for (String q : new String[] { "2", "9" }) {
			post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", q.equals("2") ? "addStock" : "updateStock", "stockid",
					queryOne("select nvl(max(stockid),0) from pj_stockplan where projectid=?", p), "stockname", "服务器", "quantity", q);
			baseline(p, "pj_stockplan");
		}
		String id = queryOne("select stockid from pj_stockplan where projectid=?", p);
		for (String t : new String[] { "0,2", "1,2", "2,9" }) {
			String page = post("/wbs/stockplan/stockPlanAction.do", "projectID", p, "action", "getStock", "type", t.split(",")[0], "stockid", id);
			assertTrue(page, page.contains("<th>quantity</th><td>" + t.split(",")[1] + "</td>"));
		}
	}
}
