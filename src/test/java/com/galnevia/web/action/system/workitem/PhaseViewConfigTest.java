package com.galnevia.web.action.system.workitem;

import com.galnevia.WebTestCase;

/**
 * Columns of the phase tree view: two display columns are added with their widths, one is appointed to
 * the name field of entity 41, and the entity's field list shows the column it is appointed to; the view's column list shows
 * both in order, and a column is reported as taken only by a field other than the one being edited.
 */
public class PhaseViewConfigTest extends WebTestCase {

	public void testColumnsAddedAndAppointed() throws Exception {
		login();
		String path = "/system/workitem/phaseViewConfigAction.do";
		try {
			assertEquals("{success:true}", post(path, "method", "saveTreeShowFileds", "displayName", "ColA,ColB", "width", "100,120",
					"viewName", "testview", "fieldType", "").trim());
			assertEquals("ColA:100:2 ColB:120:3", queryOne("select group_concat(concat_ws(':',name,width,sequencekey) order by sequencekey separator ' ')"
					+ " from phase_showfield where viewtype='testview'"));
			String colB = queryOne("select id from phase_showfield where viewtype='testview' and name='ColB'");
			assertEquals("{success:true}", post(path, "method", "appointFileds", "entityid", "41", "showfiledid", colB, "entityfiledid", "-1",
					"name", "name", "fieldType", "0", "viewName", "testview").trim());
			assertTrue(post(path, "method", "addTreeShowFiledList", "entityIDs", "41", "viewName", "testview").contains("\"appointName\":\"ColB\""));
			String page = post(path, "method", "getShowFiledList", "viewName", "testview");
			assertTrue(page, page.indexOf("<th>displayName</th><td>ColA</td>") > 0 && page.indexOf("<th>displayName</th><td>ColA</td>") < page.indexOf("<th>displayName</th><td>ColB</td>"));
			// ColB is taken by a field other than the one being edited; ColA by none
			String appointed = queryOne("select id from phase_entityfield where viewtype='testview' and fieldid=?", colB);
			assertEquals("{success:true}", post(path, "method", "appontcCount", "showfiledid", colB, "entityfiledid", "-1", "viewName", "testview").trim());
			assertEquals("{success:false}", post(path, "method", "appontcCount", "showfiledid", colB, "entityfiledid", appointed, "viewName", "testview").trim());
			assertEquals("{success:false}", post(path, "method", "appontcCount", "showfiledid",
					queryOne("select id from phase_showfield where viewtype='testview' and name='ColA'"), "entityfiledid", "-1", "viewName", "testview").trim());
		} finally {
			exec("delete from phase_entityfield where viewtype='testview'");
			exec("delete from phase_showfield where viewtype='testview'");
		}
	}
}
