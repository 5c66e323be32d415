package com.galnevia.web.action.workflow;

/**
 * Job "configure steps": steps, their handlers and their routing, as the step screens save them.
 */
public class FlowStepInfoActionTest extends OldFlowTestCase {

	public void testStepsHandlersAndRoutes() throws Exception {
		login();
		int flowid = newFlow("步骤配置");
		int s1 = addStep(flowid, "审核", "A1");
		int s2 = addStep(flowid, "批准", "A2");
		assertEquals(2, s1);
		assertEquals(3, s2);
		assertEquals("审核", queryOne("select stepname from cfg_wfstep where flowid=? and stepid=?", flowid, s1));
		// an approval step gets its handler row and an access row on the project's workflow component at once
		assertEquals("0", queryOne("select initusertype from cfg_wfstep_user where flowid=? and stepid=?", flowid, s2));
		assertEquals("41301", queryOne("select domainid from cfg_wfstep_access where flowid=? and stepid=?", flowid, s1));

		route(flowid, 1, 1, s1);
		route(flowid, s1, 4, s2);
		assertEquals("" + s2, queryOne("select nextstep from cfg_wfstep_next where flowid=? and stepid=?", flowid, s1));
		assertEquals("SYS_NULL", queryOne("select condcode from cfg_wfstep_next where flowid=? and stepid=1", flowid));

		String page = post(W + "/flowStepClAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s1, "steptype", "4",
				"firperson", "1", "productpm", "1", "properson", "0", "lastperson", "0", "startwfperson", "0");
		assertTrue(page, page.contains("系统管理员"));
		assertEquals("1", queryOne("select inituserid from cfg_wfstep_user where flowid=? and stepid=? and initusertype=1", flowid, s1));

		page = get(W + "/flowStepListAction.do?objecttype=1&flowid=" + flowid);
		assertTrue(page, page.contains("审核") && page.contains("批准") && page.contains("Finish"));

		// renaming a step leaves the same step id of another flow alone
		int other = newFlow("改名");
		addStep(other, "登记", "B1");
		post(W + "/flowStepInfoAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s1, "stepname", "复审", "stepcode", "A1", "steptype", "4");
		assertEquals("登记", queryOne("select stepname from cfg_wfstep where flowid=? and stepid=?", other, s1));
	}

	/** Two steps deleted at once take along the routes that lead to either of them, the second one's too. */
	public void testDeletingTwoStepsRemovesTheRoutesToBoth() throws Exception {
		login();
		int flowid = newFlow("删除步骤");
		int s1 = addStep(flowid, "审核", "A1");
		int s2 = addStep(flowid, "批准", "A2");
		route(flowid, 1, 1, s2);
		assertEquals("1", queryOne("select count(*) from cfg_wfstep_next where flowid=? and stepid=1", flowid));
		String page = post(W + "/flowStepListAction.do", "flowid", "" + flowid, "del", "1", "step", "" + s1, "step", "" + s2);
		assertTrue(page, page.contains("Finish") && !page.contains("批准"));
		assertEquals("0", queryOne("select count(*) from cfg_wfstep where flowid=? and stepid in (?,?)", flowid, s1, s2));
		assertEquals("0", queryOne("select count(*) from cfg_wfstep_next where flowid=? and stepid=1", flowid));
	}

	/** A step's access to the project's components is replaced by the read and write choices of its screen; the other step keeps its own. */
	public void testStepAccessToComponents() throws Exception {
		login();
		int flowid = newFlow("步骤权限");
		int s1 = addStep(flowid, "审核", "A1");
		int s2 = addStep(flowid, "批准", "A2");
		String page = post(W + "/flowStepAccAction.do", "objecttype", "1", "flowid", "" + flowid, "stepid", "" + s1, "save", "1",
				"read", "40201", "write", "40901");
		assertTrue(page, page.contains("<th>FLOWFLAG</th><td>2</td></tr><tr><th>DOMAINID</th><td>40901</td>"));
		assertEquals("40201:1,40901:2", queryOne("select group_concat(concat(domainid,':',flag) order by domainid) from cfg_wfstep_access where flowid=? and stepid=?", flowid, s1));
		assertEquals("41301", queryOne("select group_concat(domainid) from cfg_wfstep_access where flowid=? and stepid=?", flowid, s2));
	}

	/** A step's join setting is inserted once and then updated; a condition class is saved for the object type and removed again. */
	public void testJoinSettingAndConditions() throws Exception {
		login();
		int flowid = newFlow("汇聚配置");
		int s1 = addStep(flowid, "会审", "J1");
		String up = W + "/flowStepUpAction.do?objecttype=1&status=0&flowid=" + flowid + "&stepid=" + s1;
		get(up + "&jointype=1&joincfg=2");
		String page = get(up + "&jointype=2&joincfg=3");
		assertTrue(page, page.contains("JOINCFG"));
		assertEquals("1", queryOne("select count(*) from cfg_wfstep_pre where flowid=? and stepid=?", flowid, s1));
		assertEquals("2", queryOne("select jointype from cfg_wfstep_pre where flowid=? and stepid=?", flowid, s1));

		page = post(W + "/getFlowCondAction.do", "objecttype", "1", "save", "1", "usetype", "1", "condcode", "C_JOIN", "oldcondcode", "C_JOIN",
				"condname", "会审通过", "classname", "com.galnevia.workflow.Cond", "description", "d");
		assertTrue(page, page.contains("会审通过"));
		assertEquals("会审通过", queryOne("select condname from cfg_wfstep_cond where objecttype=1 and condtype=1 and condcode='C_JOIN'"));
		post(W + "/getFlowCondAction.do", "objecttype", "1", "del", "1", "usetype", "1", "choose", "C_JOIN");
		assertNull(queryOne("select condcode from cfg_wfstep_cond where objecttype=1 and condcode='C_JOIN'"));
	}

	/** Condition and function codes differing only in letter case are two: the code check (check=4) counts the code as written, and editing or deleting ck1 leaves CK1. */
	public void testCodesDifferingInCaseAreKeptApart() throws Exception {
		login();
		String cond = W + "/getFlowCondAction.do";
		try {
			for (String use : new String[] {"1", "2"}) {
				post(cond, "objecttype", "1", "save", "1", "usetype", use, "condcode", "CK1", "oldcondcode", "", "condname", "upper", "classname", "c", "description", "d");
			}
			assertEquals("", post(W + "/workFlowStartAction.do", "check", "4", "objecttype", "1", "condcode", "ck1", "oldcondcode", "").trim());
			for (String use : new String[] {"1", "2"}) {
				post(cond, "objecttype", "1", "save", "1", "usetype", use, "condcode", "ck1", "oldcondcode", "", "condname", "lower", "classname", "c", "description", "d");
				post(cond, "objecttype", "1", "save", "1", "usetype", use, "condcode", "ck1", "oldcondcode", "ck1", "condname", "lower2", "classname", "c", "description", "d");
				post(cond, "objecttype", "1", "del", "1", "usetype", use, "choose", "ck1");
			}
			assertEquals("CK1 upper", queryOne("select concat(condcode, ' ', condname) from cfg_wfstep_cond where objecttype=1 and condcode like 'CK1'"));
			assertEquals("CK1 upper", queryOne("select concat(funccode, ' ', funcname) from cfg_wfstep_func where objecttype=1 and funccode like 'CK1'"));
		} finally {
			exec("delete from cfg_wfstep_cond where objecttype=1 and condcode in ('CK1', 'ck1')");
			exec("delete from cfg_wfstep_func where objecttype=1 and funccode in ('CK1', 'ck1')");
		}
	}

	/** A step's post functions keep their codes as written: ck1's first row is not moved above CK1's, and a function sys_base is listed where the built-in SYS_BASE is left out. */
	public void testPostFunctionCodesDifferingInCaseAreKeptApart() throws Exception {
		login();
		int flowid = newFlow("后处理");
		int s1 = addStep(flowid, "审核", "A1");
		String pro = W + "/flowStepProAction.do";
		try {
			post(W + "/getFlowCondAction.do", "objecttype", "91", "save", "1", "usetype", "2", "condcode", "sys_base", "oldcondcode", "", "condname", "mine", "classname", "c", "description", "d");
			post(pro, "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s1, "condcode", "CK1", "cho", "SYS_BASE", "baseobject", "1");
			post(pro, "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s1, "condcode", "ck1", "cho", "sys_base");
			post(pro, "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s1, "condcode", "ck1", "procho", "2", "upw", "1");
			assertEquals("CK1", queryOne("select condcode from cfg_wfstep_post where flowid=? and stepid=? and seqencekey=1", flowid, s1));
			String page = post(pro, "flowid", "" + flowid, "objecttype", "91", "stepid", "" + s1);
			assertTrue(page, page.contains(">sys_base<"));
		} finally {
			for (String t : new String[] {"cfg_wfstep_post", "cfg_wfstep_access", "cfg_wfstep_user", "cfg_wfstep_pre", "cfg_wfstep_form", "cfg_wfstep", "cfg_workflow"}) {
				exec("delete from " + t + " where flowid=?", flowid);
			}
			exec("delete from cfg_wfstep_func where objecttype=91 and funccode='sys_base'");
		}
	}

	/** A step's post-function screen offers the engine's built-in functions: 生成基准 (SYS_BASE) for a project flow but not for a problem's, 状态设置 (SYS_STAT) for both. */
	public void testBuiltInPostFunctionsAreOffered() throws Exception {
		login();
		String page = get(W + "/stepPostInfoAction.do?objecttype=1&steptype=4&flowid=0&stepid=0&sequenctkey=0");
		assertTrue(page, page.contains("SYS_BASE") && page.contains("生成基准") && page.contains("状态设置"));
		page = get(W + "/stepPostInfoAction.do?objecttype=91&steptype=4&flowid=0&stepid=0&sequenctkey=0");
		assertTrue(page, page.contains("SYS_STAT") && !page.contains("SYS_BASE"));
	}
}
