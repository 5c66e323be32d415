package com.galnevia.web.action.system.workitem;

import com.galnevia.WebTestCase;

/**
 * Saved filters of a work-item type: two filters saved (one with a condition), reordered, one deleted.
 */
public class EntityFilterTest extends WebTestCase {

	public void testSaveSortDelete() throws Exception {
		login();
		String name = "mine" + (System.currentTimeMillis() % 100000);
		String page = post("/system/workitem/entityFilterAction.do", "method", "saveCfg", "entityId", "1001", "filterId", "0",
				"filterName", name, "sysType", "0", "description", "d", "filterFieldsLen", "1",
				"filterFields[0][fieldName]", "owner", "filterFields[0][fieldType]", "1", "filterFields[0][fieldValue]", "1",
				"filterFields[0][jsonData]", "");
		assertTrue(page, page.contains("\"successProperty\":true"));
		post("/system/workitem/entityFilterAction.do", "method", "saveCfg", "entityId", "1001", "filterId", "0",
				"filterName", name + "b", "sysType", "0", "description", "d", "filterFieldsLen", "0");
		String first = queryOne("select filterid from filter_info where entityid=1001 and filtername=?", name);
		String second = queryOne("select filterid from filter_info where entityid=1001 and filtername=?", name + "b");
		assertEquals("owner", queryOne("select fieldname from filter_detail where filterid=?", first));

		post("/system/workitem/entityFilterAction.do", "method", "sort", "entityId", "1001", "idArr[]", second, "idArr[]", first);
		assertEquals("1", queryOne("select sequence from filter_info where filterid=?", second));
		assertEquals("2", queryOne("select sequence from filter_info where filterid=?", first));

		page = post("/system/workitem/entityFilterAction.do", "method", "delete", "entityId", "1001", "idArr[]", first);
		assertTrue(page, page.contains("\"successProperty\":true"));
		assertNull(queryOne("select filterid from filter_info where filterid=?", first));
		assertNotNull(queryOne("select filterid from filter_info where filterid=?", second));
	}

	/** The filter list of a work-item type holds its saved filters in their order. */
	public void testSavedFiltersListed() throws Exception {
		login();
		String name = "list" + (System.currentTimeMillis() % 100000);
		post("/system/workitem/entityFilterAction.do", "method", "saveCfg", "entityId", "151", "filterId", "0",
				"filterName", name, "sysType", "0", "description", "d", "filterFieldsLen", "0");
		String id = queryOne("select filterid from filter_info where entityid=151 and filtername=?", name);
		try {
			String page = post("/system/workitem/entityFilterAction.do", "method", "getList", "entityId", "151");
			assertTrue(page, page.contains("{\"filterId\":" + id + ",\"entityId\":151,\"filterName\":\"" + name + "\",\"sysType\":2,"));
		} finally {
			exec("delete from filter_info where filterid=?", id);
		}
	}
}
