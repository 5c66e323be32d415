package com.galnevia.web.action.bpm.form;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "design forms": forms of a flow, a section with a field and its preview, the default toolbar buttons, and a step linked to a form.
 */
public class CreateFormListActionTest extends BpmTestCase {

	private static final String F = "/bpm/form";

	public void testFormsSectionsFieldsAndStepLink() throws Exception {
		login();
		int flowid = newFlow("F" + System.currentTimeMillis(), null, -1);
		String r = post(F + "/createFormListAction.do", "method", "add", "flowid", "" + flowid, "formname", "apply", "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "", "forminfoid", "", "entityid", "1");
		String formid = queryOne("select forminfoid from cfg_wfs_forminfo where flowid=? and formname='apply'", flowid);
		assertTrue(r, r.startsWith("{success:true,formid:" + formid + ","));
		post(F + "/createFormListAction.do", "method", "add", "flowid", "" + flowid, "formname", "review", "formdesc", "d",
				"formtype", "0", "showOpinion", "0", "copy", "", "forminfoid", "", "entityid", "1");
		String list = get(F + "/createFormListAction.do?method=getJson&flowid=" + flowid);
		assertTrue(list, list.contains("\"formname\":\"apply\"") && list.contains("\"formname\":\"review\""));
		assertTrue(list, list.contains("\"flowid\":\"" + flowid + "\""));

		r = post(F + "/formAction.do", "method", "savaSectionInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "nodename", "base",
				"oldnodeName", "", "viewable", "1", "wrapable", "0", "defaultwrap", "0");
		assertTrue(r, r.startsWith("{success:true,ret:"));
		r = post(F + "/formAction.do", "method", "saveFormFieldInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "fieldname", "amount",
				"labname", "amount_label", "oldfieldname", "", "nodename", "base", "inputtype", "1", "dspcol", "1", "systype", "0");
		assertTrue(r, r.startsWith("{success:true,ret:"));
		String view = get(F + "/formAction.do?method=getFormView&entityid=1&flowid=" + flowid + "&formid=" + formid);
		assertTrue(view, view.contains("amount_label"));
		String preview = get(F + "/previewFormAction.do?flowid=" + flowid + "&formid=" + formid);
		assertTrue(preview, preview.contains("<th>nodeName</th><td>base</td>") && preview.contains("<th>formname</th><td>apply</td>"));

		post("/bpm/config/updatewfsAction.do", "check", "1", "flowid", "" + flowid, "stepid", "0", "stepname", "apply", "stepcode", "A",
				"description", "", "shapeid", "sid-apply", "shapetype", "3");
		String stepid = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-apply'", flowid);
		String buttons = get(F + "/fromToolsConfigAction.do?method=getButtonsList&flowid=" + flowid + "&formid=" + formid);
		assertTrue(buttons, buttons.contains("\"configdisname\":\"提交\""));
		upload(F + "/fromToolsConfigAction.do", "b.gif", "GIF89a".getBytes(), "method", "creatNP1", "flowid", "" + flowid, "formid", formid, "name", "own");
		assertEquals("GIF89a", get(F + "/images/" + queryOne("select configicon from cfg_wfs_formtool where flowid=? and formid=? and configdisname='own'", flowid, formid)));

		r = post(F + "/stepRelationFormAction.do", "method", "updateStepForm", "flowid", "" + flowid, "stepid", stepid, "formid", formid,
				"formflag", "1", "formurl", "", "shapeid", "sid-apply", "steptype", "3");
		assertEquals("{'success':true,stepid:'" + stepid + "'}", r.trim());
		assertEquals(formid, queryOne("select formid from cfg_wfs_form where flowid=? and stepid=?", flowid, stepid));
	}

	/** A failed batch field check answers its error alone, with no success count after it. */
	public void testFailedBatchFieldCheckAnswersOnlyItsError() throws Exception {
		login();
		String r = post(F + "/formAction.do", "method", "checkSectionFieldIsExistOfBatch", "flowid", "1", "formid", "x", "entityid", "1",
				"selectFieldList", "f1,L1,1", "dsplol", "1", "nodename", "n", "inputtype", "1");
		assertTrue(r, r.startsWith("{msg:") && r.trim().endsWith(",error:true}"));
	}

	/** A batch of fields saved into a section answers the saved fields (the page's forward took the answer's place). */
	public void testBatchFieldSaveAnswersTheSavedFields() throws Exception {
		login();
		int flowid = newFlow("BF" + System.currentTimeMillis(), null, -1);
		try {
			String formid = newForm(flowid, "batch");
			String r = post(F + "/formAction.do", "method", "saveBatchFormField", "flowid", "" + flowid, "formid", formid, "entityid", "1",
					"selectFieldList", "amount,amount_label,0", "dsplol", "1", "nodename", "base", "inputtype", "1");
			assertTrue(r, r.startsWith("{success:true,root:[") && r.contains("\"fieldname\":\"amount\""));
			assertEquals("amount_label", queryOne("select labname from cfg_wfs_form_field where formid=? and fieldname='amount'", formid));
		} finally {
			exec("delete from cfg_wfs_form_field where flowid=?", flowid);
			exec("delete from cfg_wfs_formtool where flowid=?", flowid);
			exec("delete from cfg_wfs_forminfo where flowid=?", flowid);
			exec("delete from cfg_wf_cond where flowid=?", flowid);
			exec("delete from cfg_wf_info where flowid=?", flowid);
		}
	}

	public void testStepFormPageAddsAForm() throws Exception {
		login();
		int flowid = newFlow("S" + System.currentTimeMillis(), null, -1);
		try {
			post(F + "/stepRelationFormAction.do", "method", "saveFormInfo", "flowid", "" + flowid, "formname", "notice", "formtype", "1", "formdesc", "d");
			assertEquals("1", queryOne("select formtype from cfg_wfs_forminfo where flowid=? and formname='notice'", flowid));
		} finally {
			exec("delete from cfg_wfs_forminfo where flowid=?", flowid);
			exec("delete from cfg_wf_cond where flowid=?", flowid);
			exec("delete from cfg_wf_info where flowid=?", flowid);
		}
	}

	/**
	 * A custom button gets a toolid of its own, past the six predefined ones (here the flow's default form, -1): the button-name check
	 * finds its name as written, not in other letter case; renaming it leaves those as they are, and moving it first gives it place 1.
	 */
	public void testRenamedCustomButtonLeavesThePredefinedOnes() throws Exception {
		login();
		int flowid = newFlow("B" + System.currentTimeMillis(), null, -1);
		post("/bpm/config/updatewfsAction.do", "check", "1", "flowid", "" + flowid, "stepid", "0", "stepname", "apply", "stepcode", "A",
				"description", "", "shapeid", "sid-btn", "shapetype", "3");
		upload(F + "/fromToolsConfigAction.do", "b.gif", "GIF89a".getBytes(), "method", "creatNP1", "flowid", "" + flowid, "formid", "-1", "name", "own",
				"configname", "Export");
		String q = F + "/fromToolsConfigAction.do?method=checkFieldIsExist&formid=-1&flowid=" + flowid + "&configname=";
		assertEquals("{count:1,success:true}", get(q + "Export").trim());
		assertEquals("{count:0,success:true}", get(q + "EXPORT").trim());
		String toolid = queryOne("select toolid from cfg_wfs_formtool where flowid=? and formid=-1 and configdisname='own'", flowid);
		post(F + "/fromToolsConfigAction.do", "method", "editNP1", "flowid", "" + flowid, "formid", "-1", "toolid", toolid, "name", "mine", "withFile", "0");
		String buttons = get(F + "/fromToolsConfigAction.do?method=getButtonsList&flowid=" + flowid + "&formid=-1");
		assertTrue(buttons, buttons.startsWith("{totalProperty:7,"));
		for (String name : new String[] { "保存", "提交", "更改处理人", "授权", "退回", "打印", "mine" })
			assertTrue(name + " " + buttons, buttons.contains("\"configdisname\":\"" + name + "\""));
		String r = post(F + "/fromToolsConfigAction.do", "method", "bySequencekey", "flowid", "" + flowid, "formid", "-1", "idArr[]", toolid);
		assertEquals("{success:true}", r.trim());
		assertEquals("1", queryOne("select sequencekey from cfg_wfs_formtool where flowid=? and formid=-1 and toolid=?", flowid, toolid));
	}

	/** Deleting a form removes its step's link to it (the delete took the form's id for a step's). */
	public void testDeletedFormLeavesItsStepUnlinked() throws Exception {
		login();
		int flowid = newFlow("D" + System.currentTimeMillis(), null, -1);
		post("/bpm/config/updatewfsAction.do", "check", "1", "flowid", "" + flowid, "stepid", "0", "stepname", "apply", "stepcode", "A",
				"description", "", "shapeid", "sid-del", "shapetype", "3");
		String stepid = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-del'", flowid);
		post(F + "/createFormListAction.do", "method", "add", "flowid", "" + flowid, "formname", "gone", "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "", "forminfoid", "", "entityid", "1");
		String formid = queryOne("select forminfoid from cfg_wfs_forminfo where flowid=? and formname='gone'", flowid);
		post(F + "/stepRelationFormAction.do", "method", "updateStepForm", "flowid", "" + flowid, "stepid", stepid, "formid", formid,
				"formflag", "1", "formurl", "", "shapeid", "sid-del", "steptype", "3");
		assertEquals("{'success':true}", post(F + "/createFormListAction.do", "method", "del", "flowid", "" + flowid, "formArr", formid).trim());
		assertEquals("0", queryOne("select count(*) from cfg_wfs_form where flowid=? and stepid=?", flowid, stepid));
		String page = get(F + "/stepRelationFormAction.do?method=getStepForm&shapeid=sid-del&steptype=3&flowid=" + flowid + "&stepid=" + stepid);
		assertTrue(page, page.contains("<tr><th>formid</th><td>-1</td></tr>"));
	}

	/** A copied form's own buttons get a tool id each (they shared one), so renaming one in the copy leaves the other. */
	public void testCopiedFormButtonsKeepTheirOwnIds() throws Exception {
		login();
		post("/bpm/config/newWorkflowinfoAction.do", "objecttype", "1", "flowname", "复制表单", "flowcode", "C" + System.currentTimeMillis(), "description", "d");
		String flowid = queryOne("select max(flowid) from map_flow where maptype=0");
		post(F + "/createFormListAction.do", "method", "add", "flowid", flowid, "formname", "apply", "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "", "forminfoid", "", "entityid", "1");
		String formid = queryOne("select forminfoid from cfg_wfs_forminfo where flowid=? and formname='apply'", flowid);
		for (String name : new String[] { "own1", "own2" })
			upload(F + "/fromToolsConfigAction.do", "b.gif", "GIF89a".getBytes(), "method", "creatNP1", "flowid", flowid, "formid", formid, "name", name);
		post(F + "/createFormListAction.do", "method", "add", "flowid", flowid, "formname", "copied", "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "1", "forminfoid", formid, "entityid", "1");
		String copy = queryOne("select forminfoid from cfg_wfs_forminfo where flowid=? and formname='copied'", flowid);
		String toolid = queryOne("select toolid from cfg_wfs_formtool where flowid=? and formid=? and configdisname='own1'", flowid, copy);
		post(F + "/fromToolsConfigAction.do", "method", "editNP1", "flowid", flowid, "formid", copy, "toolid", toolid, "name", "mine", "withFile", "0");
		assertEquals("1", queryOne("select count(*) from cfg_wfs_formtool where flowid=? and formid=? and configdisname='own2'", flowid, copy));
	}

	/** A renamed field takes its event along: the event shows under the new name and goes with the field's delete. */
	public void testRenamedFieldKeepsItsEvent() throws Exception {
		login();
		int flowid = newFlow("E" + System.currentTimeMillis(), null, -1);
		String formid = newForm(flowid, "ev");
		String[] field = { "method", "saveFormFieldInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "fieldname", "note",
				"labname", "l", "oldfieldname", "", "nodename", "base", "inputtype", "1", "dspcol", "1", "systype", "0" };
		post(F + "/formAction.do", field);
		post(F + "/formAction.do", "method", "saveFormFieldEventInfo", "formid", formid, "entityid", "1", "eventinfo", "go()", "fieldname", "note", "eventtype", "0", "openstat", "1");
		field[9] = "memo";
		field[13] = "note";
		post(F + "/formAction.do", field);
		String ev = get(F + "/formAction.do?method=getFormFieldEventInfo&formid=" + formid + "&fieldname=memo");
		assertTrue(ev, ev.contains("\"eventinfo\":\"go()\""));
		post(F + "/formAction.do", "method", "deleteFormInfo", "formid", formid, "fieldArr", formid + ",base,memo");
		assertEquals("0", queryOne("select count(*) from cfg_wfs_field_event where formid=?", formid));
	}

	/**
	 * The section-name check finds a saved section, not one in other letter case; dragging a field to another section of a copied
	 * form moves it in that form only, not in the form it was copied from.
	 */
	public void testFieldMovedInACopyStaysInTheOriginal() throws Exception {
		login();
		int flowid = newFlow("M" + System.currentTimeMillis(), null, -1);
		String formid = newForm(flowid, "orig");
		for (String node : new String[] { "base", "extra" })
			post(F + "/formAction.do", "method", "savaSectionInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "nodename", node,
					"oldnodeName", "", "viewable", "1", "wrapable", "0", "defaultwrap", "0");
		// the section-name check counts the section of the name asked for, as written
		String q = F + "/formAction.do?method=checkSectionIsExist&entityid=1&flowid=" + flowid + "&formid=" + formid + "&nodename=";
		assertEquals("{count:1,success:true}", get(q + "base").trim());
		assertEquals("{count:0,success:true}", get(q + "BASE").trim());
		assertEquals("{count:0,success:true}", get(q + "other").trim());
		post(F + "/formAction.do", "method", "saveFormFieldInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "fieldname", "amount",
				"labname", "amount_label", "oldfieldname", "", "nodename", "base", "inputtype", "1", "dspcol", "1", "systype", "0");
		post(F + "/createFormListAction.do", "method", "add", "flowid", "" + flowid, "formname", "copy", "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "1", "forminfoid", formid, "entityid", "1");
		String copy = queryOne("select forminfoid from cfg_wfs_forminfo where flowid=? and formname='copy'", flowid);
		post(F + "/formAction.do", "method", "saveDragActiveOfField", "flowid", "" + flowid, "formid", copy, "entityid", "1",
				"fromSecParam", "base," + copy + ",amount,extra", "isUpdateSecField", "true", "fieldParamList", "extra,amount,1," + copy);
		assertEquals("extra", queryOne("select nodename from cfg_wfs_form_field where formid=? and fieldname='amount'", copy));
		assertEquals("base", queryOne("select nodename from cfg_wfs_form_field where formid=? and fieldname='amount'", formid));
	}

	/** A section named with an apostrophe is saved like any other. */
	public void testSectionNamedWithAnApostropheIsSaved() throws Exception {
		login();
		int flowid = newFlow("A" + System.currentTimeMillis(), null, -1);
		String formid = newForm(flowid, "owner");
		post(F + "/formAction.do", "method", "savaSectionInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "nodename", "owner's",
				"oldnodeName", "", "viewable", "1", "wrapable", "0", "defaultwrap", "0");
		assertEquals("1", queryOne("select count(*) from cfg_wfs_form_node where formid=? and nodename=?", formid, "owner's"));
	}

	/** A new form of the flow, made on the form list: its id. */
	private static String newForm(int flowid, String name) throws Exception {
		post(F + "/createFormListAction.do", "method", "add", "flowid", "" + flowid, "formname", name, "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "", "forminfoid", "", "entityid", "1");
		return queryOne("select forminfoid from cfg_wfs_forminfo where flowid=? and formname=?", flowid, name);
	}
}
