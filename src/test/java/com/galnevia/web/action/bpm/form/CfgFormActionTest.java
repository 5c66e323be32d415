package com.galnevia.web.action.bpm.form;

import com.galnevia.web.action.bpm.BpmFlowTestCase;

/**
 * Job "fill, submit or send back a step form" on a running instance of a published flow: the handler fills
 * the form's field and submits, which writes the flow's data row (table wf&lt;flowid&gt;), closes the step and
 * opens the next one in the engine; the next step's handler sends that step back to its candidates.
 */
public class CfgFormActionTest extends BpmFlowTestCase {

	private static final String F = "/bpm/form";

	public void testSubmitOpensTheNextStepWhichIsSentBack() throws Exception {
		drawnFlow("CF" + System.currentTimeMillis() % 100000);
		// the data model's field "amount", on the form, gives the data table its column on publishing
		post(F + "/dataModelAction.do", "method", "saveFieldInfo", "flowid", "" + flowid, "fieldName", "amount", "displayName", "amount_label",
				"description", "", "dataType", "0", "defaultVal", "", "displayRownum1", "", "displayRownum2", "", "displayRownum3", "",
				"displayRownum4", "", "selectList", "", "frameSrc", "");
		post(F + "/createFormListAction.do", "method", "add", "flowid", "" + flowid, "formname", "apply", "formdesc", "d",
				"formtype", "0", "showOpinion", "1", "copy", "", "forminfoid", "", "entityid", "1");
		String formid = queryOne("select forminfoid from cfg_wfs_forminfo where flowid=?", flowid);
		post(F + "/formAction.do", "method", "savaSectionInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "nodename", "base",
				"oldnodeName", "", "viewable", "1", "wrapable", "0", "defaultwrap", "0");
		post(F + "/formAction.do", "method", "saveFormFieldInfo", "flowid", "" + flowid, "formid", formid, "entityid", "1", "fieldname", "amount",
				"labname", "amount_label", "oldfieldname", "", "nodename", "base", "inputtype", "1", "dspcol", "1", "systype", "0");
		publish();
		int wfid = start();
		String check = openStep(wfid);

		String r = post(F + "/cfgFormAction.do", "flowid", "" + flowid, "flowexpid", "" + wfid, "stepid", "" + step1, "stepexpid", check,
				"formid", formid, "objectid", "" + project, "objecttype", "1", "savetag", "1", "fid", "", "opinion", "SYS_PROCESS", "note", "",
				"steptype", "8", "fieldLen", "1", "fieldList[0][fieldID]", "amount", "fieldList[0][fieldText]", "amount",
				"fieldList[0][fieldType]", "0", "fieldList[0][fieldValue]", "120", "fieldList[0][systype]", "0", "fileListLen", "0");
		String approve = openStep(wfid);
		assertTrue(r, r.startsWith("{'success':true,'fid':'") && r.contains("'ret':'" + approve + "'"));
		assertEquals("120", queryOne("select amount from wf" + flowid + " where f_id<>-1 and f_flowexpid=? and f_stepexpid=?", wfid, check));
		assertEquals("2|已处理", queryOne("select concat(status,'|',oper) from obj_wfs_info where wfstepid=?", check));
		assertEquals("" + step2, queryOne("select stepid from obj_wfs_info where wfstepid=?", approve));
		assertEquals(TASK2, queryOne("select task_def_key_ from act_ru_task where proc_def_id_ like ?", "bpm" + flowid + ":%"));

		r = post(F + "/cfgFormAction.do", "method", "back", "flowid", "" + flowid, "flowexpid", "" + wfid, "stepid", "" + step2, "stepexpid", approve,
				"objectid", "" + project, "objecttype", "1");
		assertEquals("{\"successProperty\":true,\"data\":null,\"message\":\"\"}", r.trim());
		assertEquals("1|-1||退回", queryOne("select concat(status,'|',realuserid,'|',realmode) from obj_wfs_info where wfstepid=?", approve));
	}
}
