package com.galnevia.web.action.wbs.productCost;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The product cost list of a project: entering, correcting, the list with its total, and deleting.
 */
public class ProductCostActionTest extends RecordTestSupport {

	private void save(String id, String name, String price, String quantity) throws Exception {
		post("/wbs/productCost/updateProductCostAction.do", "projectID", projectid, "productcostid", id, "productname", name,
				"price", price, "quantity", quantity, "money", String.valueOf(Integer.parseInt(price) * Integer.parseInt(quantity)));
	}

	public void testEnterCorrectListAndDeleteProductCosts() throws Exception {
		save("0", "服务器", "1000", "2");
		save("0", "磁盘", "50", "4");
		assertEquals(2, count("select count(*) from pj_productcost where projectid=?", projectid));
		String server = queryOne("select productcostid from pj_productcost where projectid=? and productname='服务器'", projectid);
		baseline(projectid, "pj_productcost");
		save(server, "服务器扩容", "1000", "3");
		assertEquals("3000", queryOne("select money from pj_productcost where productcostid=?", server));
		baseline(projectid, "pj_productcost");
		// the latest baseline (budgetType 2) lists the items as it holds them
		assertTrue(post("/wbs/productCost/getProductCostListAction.do", "projectID", projectid, "budgetType", "2").contains("服务器扩容"));

		String page = post("/wbs/productCost/getProductCostListAction.do", "projectID", projectid, "budgetType", "3");
		assertTrue(page, page.contains("id=\"allcost\">3200<") && page.contains("磁盘"));
		page = post("/wbs/productCost/getProductCostAction.do", "projectID", projectid, "productCostid", server);
		assertTrue(page, page.contains("服务器") && page.contains("3000"));

		post("/wbs/productCost/deleteProductCostAction.do", "projectID", projectid, "productCostID", server);
		assertEquals(1, count("select count(*) from pj_productcost where projectid=?", projectid));
	}
}
