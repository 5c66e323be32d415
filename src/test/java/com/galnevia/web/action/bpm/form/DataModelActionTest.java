package com.galnevia.web.action.bpm.form;

import com.galnevia.WebTestCase;

/**
 * Job "design forms", its data model: the fields of a flow's data, saved (a rich-text one read back), listed, and checked for names in use.
 * (Deleting a field runs "delete cfg_wfs_model where ..." without FROM, which MariaDB refuses.)
 */
public class DataModelActionTest extends WebTestCase {

	private static final String D = "/bpm/form/dataModelAction.do";

	private String field(String flowid, String name, String type, String dflt) throws Exception {
		return post(D, "method", "saveFieldInfo", "flowid", flowid, "fieldName", name, "displayName", name + "_label", "description", name,
				"dataType", type, "defaultVal", dflt, "displayRownum1", "", "displayRownum2", "", "displayRownum3", "", "displayRownum4", "",
				"selectList", "", "frameSrc", "");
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
	}

	/** A list field's options are read back for its flow and field alone. (Saving them runs "delete cfg_wfs_selectList where ..." without FROM, so they are written here.) */
	public void testListFieldOptions() throws Exception {
		login();
		exec("insert into cfg_wfs_selectList (flowid, name, intval, dspval) values (96241,'level',1,'High'),(96241,'level',2,'Low'),(96241,'kind',3,'Kind'),(96242,'level',4,'Other')");
		String r = get(D + "?method=getDataModelFieldSelect&flowid=96241&fieldName=level");
		assertTrue(r, r.startsWith("{totalProperty:1,successProperty:true,root:[{") && r.contains("\"displayVal\":\"High\",\"defaultVal\":\"0\",\"fieldName\":\"level\",\"inputVal\":\"1\"")
				&& r.contains("\"displayVal\":\"Low\"") && !r.contains("Kind") && !r.contains("Other"));
	}
}
