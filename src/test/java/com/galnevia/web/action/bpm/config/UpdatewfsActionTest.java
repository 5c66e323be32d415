package com.galnevia.web.action.bpm.config;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "flow and step properties, time limits, message settings": a flow's properties are shown, steps drawn
 * in the modeller are saved and renamed, a step gets its time limit and its field access, and the flow its four message texts.
 * A new flow gets its model, its trigger condition and its Start and Finish steps, and its own properties are saved.
 */
public class UpdatewfsActionTest extends BpmTestCase {

	private static final String C = "/bpm/config";

	public void testFlowStepsLimitsAndMessages() throws Exception {
		login();
		String code = "P" + System.currentTimeMillis();
		int flowid = newFlow(code, null, -1);
		String page = get(C + "/getflowinfoAction.do?entityid=1&flowid=" + flowid);
		assertTrue(page, page.contains("id=\"flowvo\">com.galnevia.bpm.config.vo.WorkflowInfo"));

		String r = post(C + "/updatewfsAction.do", "check", "1", "flowid", "" + flowid, "stepid", "0", "stepname", "check", "stepcode", "C1",
				"description", "d", "shapeid", "sid-check", "shapetype", "3");
		String stepid = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-check'", flowid);
		assertEquals("{success:true,returnid:'" + stepid + "'}", r.trim());
		assertEquals("check", queryOne("select stepname from cfg_wfs_info where flowid=? and stepid=?", flowid, stepid));
		post(C + "/updatewfsAction.do", "check", "1", "flowid", "" + flowid, "stepid", "0", "stepname", "approve", "stepcode", "C2",
				"description", "d", "shapeid", "sid-approve", "shapetype", "3");
		assertEquals("2", queryOne("select count(*) from cfg_wfs_info where flowid=?", flowid));

		r = post(C + "/updatewfsAction.do", "check", "2", "flowid", "" + flowid, "stepid", stepid, "stepname", "review", "stepcode", "C1",
				"description", "dd", "shapeid", "sid-check", "shapetype", "3");
		assertEquals("{success:true,returnid:'" + stepid + "'}", r.trim());
		assertEquals("review", queryOne("select stepname from cfg_wfs_info where flowid=? and stepid=?", flowid, stepid));
		page = get(C + "/getStepinfoAction.do?shapetype=3&shapeid=sid-check&flowid=" + flowid);
		assertTrue(page, page.contains("id=\"wstepbaseinfo\""));

		post(C + "/updateflowSteplimitAction.do", "flowid", "" + flowid, "stepid", stepid, "shapeid", "sid-check", "limitflagstr", "1",
				"infoflagstr", "1", "timenamestr", "2", "infoflagliststr", "0", "day_hourstr", "1", "xtemp", "1,", "ytemp", "");
		assertEquals("1", queryOne("select limitflag from cfg_wfs_limit where flowid=? and stepid=?", flowid, stepid));
		assertEquals("2", queryOne("select limitnum from cfg_wfs_limit where flowid=? and stepid=?", flowid, stepid));
		assertEquals("0:1", queryOne("select infomode from cfg_wfs_limit where flowid=? and stepid=?", flowid, stepid));

		assertEquals("true", post(C + "/updateflowmesconfigAction.do", "flowcode", code, "description1", "待办", "sendtype1", "1",
				"description2", "完成", "sendtype2", "0", "description3", "抄送", "sendtype3", "1", "description4", "退回", "sendtype4", "0").trim());
		assertEquals("4", queryOne("select count(*) from cfg_wf_mes where flowcode=?", code));
		assertEquals("退回", queryOne("select mescontent from cfg_wf_mes where flowcode=? and mestype=4", code));
		// saved again, the flow's four texts are updated, not added
		post(C + "/updateflowmesconfigAction.do", "flowcode", code, "description1", "待办", "sendtype1", "1",
				"description2", "完成", "sendtype2", "0", "description3", "抄送", "sendtype3", "1", "description4", "驳回", "sendtype4", "0");
		assertEquals("4", queryOne("select count(*) from cfg_wf_mes where flowcode=?", code));
		page = get(C + "/getflowmesconfigAction.do?flowname=x&flowcode=" + code);
		assertTrue(page, page.contains("id=\"wfconfig4\""));
	}

	/** A step's field access is saved for a new step, saved again, and shown over a custom object's domains (form_domain, objectid 500). */
	public void testStepAccessSavedAndShown() throws Exception {
		login();
		int flowid = newFlow("A" + System.currentTimeMillis(), null, -1);
		String r = post(C + "/uptflowaccessAction.do", "flowid", "" + flowid, "stepid", "0", "shapeid", "sid-acc", "xtemp", "50003,", "ytemp", "1,");
		String stepid = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-acc'", flowid);
		assertEquals("{success:true,returnid:'" + stepid + "'}", r.trim());
		post(C + "/uptflowaccessAction.do", "flowid", "" + flowid, "stepid", stepid, "shapeid", "sid-acc", "xtemp", "50003,50004,", "ytemp", "2,1,");
		assertEquals("2", queryOne("select flag from cfg_wfstep_access where flowid=? and stepid=? and domainid=50003", flowid, stepid));
		String page = get(C + "/getflowStepaccessAction.do?entityid=2001&shapeid=sid-acc&flowid=" + flowid + "&stepid=" + stepid);
		assertTrue(page, page.contains("<th>FLOWFLAG</th><td>2</td>") && page.contains("<th>FLOWFLAG</th><td>1</td>") && page.contains(">属性<")
				&& page.contains(">关联<"));
	}

	/** A contract flow's step access offers the contract's functions under 合同 (701), a project flow's the project's functions. */
	public void testContractAndProjectStepAccessListTheirFunctions() throws Exception {
		login();
		String page = get(C + "/getflowStepaccessAction.do?entityid=9&shapeid=s&stepid=0&flowid=0");
		assertTrue(page, page.contains("<td>701</td></tr><tr><th>DOMAINNAME</th><td>合同收款</td>"));
		page = get(C + "/getflowStepaccessAction.do?entityid=1&shapeid=s&stepid=0&flowid=0");
		assertTrue(page, page.contains("<td>项目计划</td>") && page.contains("<td>项目工时</td>"));
	}

	/** A time limit that notifies only the listed people reads them back into that list, not into the named notice persons. */
	public void testLimitWithOnlyTheListReadsBackTheList() throws Exception {
		login();
		int flowid = newFlow("L" + System.currentTimeMillis(), null, -1);
		post(C + "/updateflowSteplimitAction.do", "flowid", "" + flowid, "stepid", "0", "shapeid", "sid-lim", "limitflagstr", "1",
				"infoflagstr", "0", "timenamestr", "3", "infoflagliststr", "1", "day_hourstr", "2", "xtemp", "", "ytemp", "1,");
		String stepid = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-lim'", flowid);
		assertEquals("1:1", queryOne("select infomode from cfg_wfs_limit where flowid=? and stepid=?", flowid, stepid));
		String page = get(C + "/getflowsteplimitAction.do?shapeid=sid-lim&flowid=" + flowid + "&stepid=" + stepid);
		assertTrue(page, page.contains("id=\"noticeuser\"></td>") && page.contains("<th>USERID</th><td>1</td>"));
	}

	public void testNewFlowAndItsProperties() throws Exception {
		login();
		String code = "N" + System.currentTimeMillis();
		String r = post(C + "/newWorkflowinfoAction.do", "objecttype", "1", "flowname", "报销" + code, "flowcode", code, "description", "d").trim();
		String flowid = queryOne("select flowid from cfg_wf_info where flowcode=?", code);
		String model = queryOne("select flowcode from map_flow where flowid=? and maptype=0", flowid);
		assertEquals("{ modelID:'" + model + "',flowid:'" + flowid + "',success:true}", r);
		assertNotNull(queryOne("select id_ from act_re_model where id_=?", model));
		assertEquals("-1|1", queryOne("select concat(i.status,'|',c.\"repeat\") from cfg_wf_info i, cfg_wf_cond c where c.flowid=i.flowid and i.flowid=?", flowid));
		assertEquals("Start,Finish", queryOne("select group_concat(stepcode order by steptype) from cfg_wfs_info where flowid=?", flowid));

		r = post(C + "/uptflowinfoAction.do", "flowid", flowid, "entityid", "1", "flowname", "改名" + code, "flowcode", code, "description", "dd",
				"repeat", "0", "departmentid", "", "xtemp", "", "ytemp", "");
		assertEquals("true", r.trim());
		assertEquals("改名" + code + "|0|0", queryOne("select concat(i.flowname,'|',i.status,'|',c.\"repeat\") from cfg_wf_info i, cfg_wf_cond c where c.flowid=i.flowid and i.flowid=?", flowid));
	}
}
