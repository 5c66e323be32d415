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

	/** A graph's and then a Gantt chart's output replace each other and read back; deleting the colour rules leaves none. */
	public void testGraphAndGanttOutputAndColoursDeleted() throws Exception {
		exec("insert into rpt_reginfo(rptid, name, isgroup, dataobject, styletypeid, iscustomrpt) values (958171, '图形报表', 0, 958171, 1, 1)");
		login();
		String c = "/system/report/rptConfigAction.do";
		assertEquals("{success:true}", post(c, "method", "saveGraphCon", "rptid", "958171", "selectOutputType", "1", "contents", "{graphType:3}").trim());
		assertEquals("1 {graphType:3}", queryOne("select concat(type,' ',contents) from rpt_output where rptid=958171"));
		assertTrue(get(c + "?method=getRptGraphCon&rptid=958171").contains("<th>graphType</th><td>3</td>"));
		assertEquals("{success:true}", post(c, "method", "saveGanttCon", "rptid", "958171", "entityid", "16", "contents", "{count:5,dateType:2}", "sortStr", "").trim());
		assertEquals("2 {count:5,dateType:2}", queryOne("select group_concat(concat(type,' ',contents)) from rpt_output where rptid=958171"));
		String r = get(c + "?method=getRptGanttChartCon&rptid=958171");
		assertTrue(r, r.contains("<th>count</th><td>5</td></tr><tr><th>dateType</th><td>2</td>"));

		post(c, "method", "saveColorRule", "rptid", "958171", "colorRule", "1:#ff0000,2:#00ff00");
		post(c, "method", "saveColorRule", "rptid", "958172", "colorRule", "2:#00ff00");
		assertEquals("{success:true}", post(c, "method", "delColorRule", "rptid", "958171").trim());
		assertEquals("0", queryOne("select count(*) from rpt_colorrule where rptid=958171"));
		assertEquals("#00ff00", queryOne("select color from rpt_colorrule where rptid=958172 and typeid=2"));
	}

	/** A table output read back with its columns, sort and group; the fields offered to add leave out the chosen and the unsortable ones; a list field's types carry their colours. */
	public void testTableSettingsReadBack() throws Exception {
		exec("insert into rpt_reginfo(rptid, name, isgroup, dataobject, styletypeid, iscustomrpt) values (958191, '表格报表', 0, 958191, 1, 1)");
		exec("insert into report_entity_field(entityid, fldname, displayname, fldtype, fldsort) values (958191, 'NAME', '名称', 1, 1), (958191, 'STATUS', '状态', 11, 1), (958191, 'COST', '费用', 2, 0)");
		exec("insert into report_entity_field_list(entityid, fldname, fldtype, listsql) values (958191, 'STATUS', 11, 'select 1 listid, ''打开'' listname from dual union select 2, ''关闭'' from dual')");
		login();
		String c = "/system/report/rptConfigAction.do";
		assertEquals("{success:true}", post(c, "method", "saveTableCon", "rptid", "958191", "entityid", "958191", "contents", "{count:20,showSum:1}",
				"nameStr", "NAME:1:Title,STATUS:2", "widthStr", "NAME:1:150", "sortStr", "STATUS:1:desc", "groupStr", "STATUS:1", "selectOutputType", "0").trim());
		String r = get(c + "?method=getRptTableCon&rptid=958191");
		assertTrue(r, r.contains("<th>showSum</th><td>1</td>") && r.contains("<th>sort</th><td>desc</td>")
				&& r.matches("(?s).*<th>viewList</th>.*<th>displayname</th><td>Title</td>.*<th>fldname</th><td>NAME</td>.*<th>width</th><td>150</td>.*<th>fldname</th><td>STATUS</td>.*"));
		r = get(c + "?method=getAddTableField&entityid=958191&existFields=NAME&type=1");
		assertTrue(r, r.startsWith("{success:true,root:[{") && r.contains("\"fldname\":\"STATUS\"") && !r.contains("\"fldname\":\"NAME\"") && !r.contains("COST"));
		assertEquals("{success:true}", post(c, "method", "saveColorRule", "rptid", "958191", "colorRule", "2:#00ff00").trim());
		assertEquals("{success:true,root:[{\"color\":\"#ffff00\",\"desVal\":\"打开\",\"typeID\":1},{\"color\":\"#00ff00\",\"desVal\":\"关闭\",\"typeID\":2}]}",
				get(c + "?method=getTypeList&rptID=958191&entityID=958191&bubbleColorField=STATUS").trim());
	}
}
