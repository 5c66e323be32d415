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

	/** A saved filter is opened with the type's search form: the filter and the form's field. */
	public void testFilterOpensWithItsForm() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000, 36), f = "ff" + s, form = "fform" + s;
		post("/system/workitem/entityFieldAction.do", "method", "saveFieldInfo", "entityID", "151", "fieldOldName", "", "fieldName", f,
				"displayName", "条件", "dataType", "1", "requestLevel", "0", "searchable", "1", "description", "d", "defaultVal", "",
				"displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "selectList", "");
		post("/system/workitem/formAction.do", "method", "saveFormInfo", "entityID", "151", "formName", form, "formOldName", "",
				"displayName", "查询", "description", "d", "sysType", "0");
		post("/system/workitem/formAction.do", "method", "savaSectionInfo", "entityID", "151", "formName", form, "secName", "base",
				"secOldName", "", "displayName", "基本", "description", "d", "wrapable", "1", "viewable", "1", "defaultwrap", "1",
				"sysType", "0", "sequencekey", "1");
		post("/system/workitem/formAction.do", "method", "saveFormFieldInfo", "entityID", "151", "formName", form, "secName", "base",
				"secOldName", "", "fieldOldName", "", "description", "", "inputType", "1", "holdColNum", "1", "fieldName", f,
				"displayName", "条件", "lableName", "条件", "sequencekey", "1");
		post("/system/workitem/entityFilterAction.do", "method", "saveCfg", "entityId", "151", "filterId", "0",
				"filterName", "flt" + s, "sysType", "0", "description", "d", "filterFieldsLen", "0");
		String id = queryOne("select filterid from filter_info where entityid=151 and filtername=?", "flt" + s);
		try {
			String page = post("/system/workitem/entityFilterAction.do", "method", "getEntityFilter", "entityId", "151", "formName", form, "filterId", id);
			assertTrue(page, page.contains("\"filterName\":\"flt" + s + "\"") && page.contains("\"name\":\"" + form + "\"")
					&& page.contains("{\"id\":\"" + f + "\",\"name\":\"" + f + "\",\"mainEntityId\":151,\"dspName\":\"条件\""));
		} finally {
			exec("delete from filter_info where filterid=?", id);
		}
	}
}
