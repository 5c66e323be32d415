package com.galnevia.web.action.share;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * Field-filter metadata for the list pages: the fields of an entity as JSON (FieldFilterAction).
 */
public class FieldFilterTest extends OrgTestCase {

	public void testEntityFieldsAsJson() throws Exception {
		exec("insert into report_entity_field(entityid, fldid, fldname, displayname, fldtype, systype, fldsort) "
				+ "values (7601, 1, 'departmentname', '部门名称', 1, 1, 1), (7601, 2, 'departmentcode', '部门编码', 1, 1, 2)");
		login();
		String r = get("/share/fieldFilterAction.do?method=readEntityFields&entityId=7601");
		assertTrue(r, r.startsWith("{\"successProperty\":true"));
		assertTrue(r, r.contains("{\"entityId\":7601,\"fieldName\":\"departmentname\",\"fieldDspName\":\"部门名称\",\"fieldType\":1"));
		assertTrue(r, r.contains("\"fieldName\":\"departmentcode\""));

		r = get("/share/fieldFilterAction.do?method=readEntityFields");
		assertTrue(r, r.contains("\"successProperty\":false") && r.contains("需要实体ID！"));
	}

	/**
	 * The view configuration of an entity as JSON (EntityViewAction, from the loaded work-item configuration): the phases'
	 * relation view and its name column. (Its entityId is whatever a list screen last set on the cached view, 0 until then.)
	 */
	public void testEntityViewAsJson() throws Exception {
		login();
		String r = get("/share/entityViewAction.do?method=getViewCfg&entityId=21&viewName=relview");
		assertTrue(r, r.contains("\"name\":\"relview\"") && r.contains("\"name\":\"phasename\""));
	}
}
