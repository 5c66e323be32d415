package com.galnevia.web.action.bpm.form;

import com.galnevia.WebTestCase;

/**
 * Job "design forms", its data model: the fields of a flow's data, saved (a rich-text one read back), listed, checked for names in use,
 * and deleted ("delete cfg_wfs_model where ..." without FROM, which the translator completes).
 */
public class DataModelActionTest extends WebTestCase {

	private static final String D = "/bpm/form/dataModelAction.do";

	private String field(String flowid, String name, String type, String dflt) throws Exception {
		return field(flowid, name, type, dflt, "");
	}

	/** Saved as the field page posts it; a list field's options as ",value,label" joined by "<p>". */
	private String field(String flowid, String name, String type, String dflt, String options) throws Exception {
		return post(D, "method", "saveFieldInfo", "flowid", flowid, "fieldName", name, "displayName", name + "_label", "description", name,
				"dataType", type, "defaultVal", dflt, "displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "displayRownum4", "",
				"selectList", options, "frameSrc", "");
	}

	public void testFieldsOfAFlowsDataModel() throws Exception {
		login();
		String flowid = "" + (Math.max(60000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from cfg_wfs_model"))) + 1);
		assertEquals("{\"success\":true,\"flowid\":\"" + flowid + "\",\"fieldName\":\"amount\",\"displayName\":\"amount_label\"}", field(flowid, "amount", "0", "").trim());
		field(flowid, "reason", "0", "");
		assertEquals("2", queryOne("select count(*) from cfg_wfs_model where flowid=?", flowid));
		assertEquals("amount_label", queryOne("select title from cfg_wfs_model where flowid=? and name='amount'", flowid));

		String list = get(D + "?method=getFieldList&entityid=1&flowid=" + flowid);
		assertTrue(list, list.startsWith("{totalProperty:2,"));
		assertTrue(list, list.contains("\"fieldName\":\"reason\""));

		assertEquals("{count:1,success:true}", get(D + "?method=checkFieldIsExist&type=0&displayName=x&fieldName=amount&flowid=" + flowid).trim());
		assertEquals("{count:0,success:true}", get(D + "?method=checkFieldIsExist&type=0&displayName=x&fieldName=other&flowid=" + flowid).trim());
		assertEquals("{count:0,success:true}", get(D + "?method=checkFieldIsExist&type=0&displayName=x&fieldName=amount&flowid=" + (Integer.parseInt(flowid) + 1)).trim());
		assertEquals("{count:1,success:true}", get(D + "?method=checkFieldIsExist&type=1&fieldName=x&displayName=reason_label&flowid=" + flowid).trim());
		// a display name is taken as written (a field's name stands for its column, in any letter case)
		assertEquals("{count:0,success:true}", get(D + "?method=checkFieldIsExist&type=1&fieldName=x&displayName=REASON_LABEL&flowid=" + flowid).trim());

		// a rich-text field (30) keeps its default in cfg_wfs_richText, inserted as empty_clob()
		field(flowid, "memo", "30", "<p>memo</p>");
		assertTrue(get(D + "?method=getDataModelFieldInfo&flowid=" + flowid + "&fieldName=memo").contains("\"defaultVal\":\"<p>memo<\\/p>\""));

		// deleting a field (the page posts "flowid,fieldName") takes its row and its rich text away
		assertEquals("{'success':true}", post(D, "method", "deleteFieldInfo", "selectList", flowid + ",memo").trim());
		assertEquals("2", queryOne("select count(*) from cfg_wfs_model where flowid=?", flowid));
		assertEquals("0", queryOne("select count(*) from cfg_wfs_richText where flowid=?", flowid));
	}

	/**
	 * A list field's options, saved again, replace the old ones ("delete cfg_wfs_selectList where ..." without FROM, which the
	 * translator completes), and are read back for their flow and field alone.
	 */
	public void testListFieldOptions() throws Exception {
		login();
		field("96241", "level", "11", "", ",1,Old");
		field("96241", "level", "11", "", ",1,High<p>,2,Low");
		field("96241", "kind", "11", "", ",3,Kind");
		field("96242", "level", "11", "", ",4,Other");
		assertEquals("High,Low", queryOne("select group_concat(dspval order by intval) from cfg_wfs_selectList where flowid=96241 and name='level'"));
		String r = get(D + "?method=getDataModelFieldSelect&flowid=96241&fieldName=level");
		assertTrue(r, r.startsWith("{totalProperty:1,successProperty:true,root:[{") && r.contains("\"displayVal\":\"High\",\"defaultVal\":\"0\",\"fieldName\":\"level\",\"inputVal\":\"1\"")
				&& r.contains("\"displayVal\":\"Low\"") && !r.contains("Kind") && !r.contains("Other"));
	}

	/** A button field (31) whose click handler quotes its text, as a script does, is saved, saved again and read back as written. */
	public void testClickHandlerWithQuotes() throws Exception {
		login();
		String flowid = "" + (Math.max(60000, Integer.parseInt(queryOne("select NVL(max(flowid),0) from cfg_wfs_model"))) + 1);
		String[] p = { "method", "saveFieldInfo", "flowid", flowid, "fieldName", "confirm", "displayName", "Confirm", "description", "asks for the user's consent",
				"dataType", "31", "defaultVal", "", "displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "displayRownum4", "",
				"selectList", "", "frameSrc", "", "clickFnBody", "alert('saved');" };
		String r = post(D, p);
		assertTrue(r, r.contains("\"success\":true"));
		assertEquals("alert('saved');", queryOne("select handlerbody from cfg_wfs_model_fieldevent where flowid=? and name='confirm'", flowid));
		p[p.length - 1] = "alert('saved again');";
		assertTrue(post(D, p).contains("\"success\":true"));
		r = get(D + "?method=getDataModelFieldInfo&flowid=" + flowid + "&fieldName=confirm");
		assertTrue(r, r.contains("\"clickFnBody\":\"alert('saved again');\"") && r.contains("\"description\":\"asks for the user's consent\""));
	}
}
