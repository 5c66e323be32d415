package com.galnevia.web.action.system.report;

import com.galnevia.WebTestCase;

/**
 * A report's output and filter settings (rptConfigService, rptFilterService): a calendar output saved
 * and read back, the colour rules of its types, and a filter field with the choices of its list.
 * The report screens post UTF-8, so the posted values are plain.
 */
public class ReportOutputFilterTest extends WebTestCase {

	public void testCalendarColoursAndFilter() throws Exception {
		exec("insert into rpt_reginfo(rptid, name, isgroup, dataobject, styletypeid, iscustomrpt) values (958151, '配置报表', 0, 958151, 1, 1)");
		exec("insert into report_entity_field(entityid, fldname, displayname, fldtype) values (958151, 'STATUS', '状态', 11)");
		exec("insert into report_entity_field_list(entityid, fldname, fldtype, listsql) values (958151, 'STATUS', 11, 'select 958152 listid, ''自有项'' listname from dual')");
		login();
		String c = "/system/report/rptConfigAction.do";
		assertEquals("{success:true}", post(c, "method", "saveCalendarCon", "rptid", "958151", "contents", "{dateType:2}").trim());
		assertEquals("3", queryOne("select type from rpt_output where rptid=958151"));
		assertEquals("2", queryOne("select styletypeid from rpt_reginfo where rptid=958151"));
		String r = get(c + "?method=getOutputType&rptid=958151");
		assertTrue(r, r.contains("<td id=\"outputType\">3</td>") && r.contains("<td id=\"rptData\">958151</td>"));
		r = get(c + "?method=getRptCalendarChartCon&rptid=958151");
		assertTrue(r, r.contains("<th>dateType</th><td>2</td>"));

		assertEquals("{success:true}", post(c, "method", "saveColorRule", "rptid", "958151", "colorRule", "1:#ff0000,2:#00ff00").trim());
		assertEquals("#00ff00", queryOne("select color from rpt_colorrule where rptid=958151 and typeid=2"));
		r = post(c, "method", "saveColorRule", "rptid", "958151", "colorRule", "1");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!"));

		String f = "/system/report/rptFilterAction.do";
		assertEquals("{success:true}", post(f, "method", "saveRptFilter", "rptid", "958151", "entityid", "958151", "fldNameArr[]", "STATUS",
				"valueArr[]", "958152", "showJsonArr[]", "{text:'own'}", "isParamArr[]", "1", "sequenceArr[]", "1").trim());
		assertEquals("958152", queryOne("select value from rpt_filterfield where rptid=958151 and fldname='STATUS'"));
		r = get(f + "?method=getRptFilter&rptid=958151");
		assertTrue(r, r.contains("\"displayname\":\"状态\"") && r.contains("\"value\":\"958152\""));
		assertEquals("[{\"text\":\"自有项\",\"value\":\"958152\"}]", get(f + "?method=getListVal&entityid=958151&fldname=STATUS").trim());
		r = post(f, "method", "saveRptFilter", "rptid", "x", "entityid", "958151");
		assertTrue(r, r.contains("调用错误信息!For input string"));
	}

	/** A filter on thirty chosen projects keeps the whole display JSON of its choices. */
	public void testFilterOfThirtyProjectsIsKept() throws Exception {
		exec("insert into rpt_reginfo(rptid, name, isgroup, dataobject, styletypeid, iscustomrpt) values (958161, '项目报表', 0, 958161, 1, 1)");
		exec("insert into report_entity_field(entityid, fldname, displayname, fldtype) values (958161, 'PROJECTID', '项目', 11)");
		login();
		StringBuilder ids = new StringBuilder(), names = new StringBuilder();
		for (int i = 10; i < 40; i++) {
			ids.append(i == 10 ? "" : ",").append(8100 + i);
			names.append(i == 10 ? "" : ",").append("CRM upgrade for the east region, phase " + i);
		}
		String json = "{\"value\":\"" + ids + "\",\"text\":\"" + names + "\"}";
		assertEquals("{success:true}", post("/system/report/rptFilterAction.do", "method", "saveRptFilter", "rptid", "958161", "entityid", "958161",
				"fldNameArr[]", "PROJECTID", "valueArr[]", ids.toString(), "showJsonArr[]", json, "isParamArr[]", "1", "sequenceArr[]", "1").trim());
		assertEquals(json, queryOne("select showjson from rpt_filterfield where rptid=958161"));
	}
}
