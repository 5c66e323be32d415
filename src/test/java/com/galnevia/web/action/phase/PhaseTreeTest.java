package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The phase tree of a project: reading it, setting the current phase, moving a phase and deleting one.
 */
public class PhaseTreeTest extends ProjectTestCase {

	public void testTreeCurrentPhaseAndOrder() throws Exception {
		long pid = newProject("阶段项目");
		long req = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long dev = newPhase(pid, "开发", 2, "2026-03-02", "2026-06-30", 0);
		String p = String.valueOf(pid);

		String tree = post("/phase/getPhaseTreeDataAction.do", "projectID", p);
		assertTrue(tree, tree.startsWith("{successProperty:true"));
		assertTrue(tree, tree.indexOf("'phaseName':'需求'") > 0 && tree.indexOf("'phaseName':'需求'") < tree.indexOf("'phaseName':'开发'"));

		post("/phase/changeCurrentphaseAction.do", "projectID", p, "phaseid", String.valueOf(req), "flag", "1");
		String page = post("/phase/changeCurrentphaseAction.do", "projectID", p, "phaseid", String.valueOf(dev), "flag", "1");
		assertTrue(page, page.contains("'success':true"));
		assertEquals("1", queryOne("select currentphase from pj_phase where phaseid=?", dev));
		// one current phase a project: the one set before is no longer current
		assertEquals("0", queryOne("select currentphase from pj_phase where phaseid=?", req));

		page = post("/phase/pjPhaseStageUpAction.do", "projectID", p, "phaseID", String.valueOf(dev), "methodtemplateid", "0");
		assertTrue(page, page.contains("'success':true"));
		assertEquals("0001", queryOne("select sequencekey from pj_phase where phaseid=?", dev));
		assertEquals("0002", queryOne("select sequencekey from pj_phase where phaseid=?", req));
	}

	/** A phase moved down trades places with the next one, each taking its sub-phases along. */
	public void testMovePhaseDownWithItsSubPhases() throws Exception {
		long pid = newProject("阶段下移项目");
		long a = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		long b = newPhase(pid, "测试", 2, "2026-03-02", "2026-06-30", 0);
		long a1 = newPhase(pid, "概要设计", 1, "2026-01-05", "2026-01-30", 0);
		long b1 = newPhase(pid, "系统测试", 1, "2026-03-02", "2026-04-30", 0);
		exec("update pj_phase set parentphaseid=?, sequencekey='00010001' where phaseid=?", a, a1);
		exec("update pj_phase set parentphaseid=?, sequencekey='00020001' where phaseid=?", b, b1);
		String page = post("/phase/pjPhaseStageDownAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(a), "methodtemplateid", "0");
		assertTrue(page, page.contains("'success':true"));
		assertEquals("0002,00020001,0001,00010001,0", queryOne("select max(case when phaseid=? then sequencekey end)||','||"
				+ "max(case when phaseid=? then sequencekey end)||','||max(case when phaseid=? then sequencekey end)||','||"
				+ "max(case when phaseid=? then sequencekey end)||','||sum(delflag) from pj_phase where projectid=?", a, a1, b, b1, pid));
	}

	/** The owners saved for a phase replace its former ones (with full access); an empty list leaves it without owners. */
	public void testSavePhaseOwners() throws Exception {
		long ph = newPhase(newProject("阶段负责人项目"), "实施", 1, "2026-01-05", "2026-02-27", 0);
		long other = newPhase(newProject("其他负责人项目"), "实施", 1, "2026-01-05", "2026-02-27", 0);
		exec("insert into pj_phase_access(roleid,accesstype,id,userid) values(1,2,?,77)", ph);
		exec("insert into pj_phase_access(roleid,accesstype,id,userid) values(1,2,?,77)", other);
		post("/phase/savePhaseTreeownerAction.do", "phaseid", String.valueOf(ph), "useridstr", "1,2");
		assertEquals(200, status);
		assertEquals("1:2:1,2:2:1", queryOne("select wm_concat(userid||':'||accesstype||':'||modifyperson) from"
				+ " (select * from pj_phase_access where id=? order by userid) t", ph));
		post("/phase/savePhaseTreeownerAction.do", "phaseid", String.valueOf(ph), "useridstr", "");
		assertEquals("0", queryOne("select count(*) from pj_phase_access where id=?", ph));
		assertEquals("77", queryOne("select userid from pj_phase_access where id=?", other));
	}

	/** A project without phases still heads its tree as a parent, as the template tree's head does. */
	public void testEmptyProjectHeadsTheTree() throws Exception {
		String tree = post("/phase/getPhaseTreeDataAction.do", "projectID", String.valueOf(newProject("空阶段项目")));
		assertTrue(tree, tree.contains("'_id':1,'_parent':null,'_is_leaf':false}"));
	}

	/**
	 * An optional phase is deleted with its custom fields and its links (the follow-up deletes), the next phase moves up;
	 * a mandatory one stays.
	 */
	public void testDeletePhaseWithItsLinksAndKeepMandatoryPhase() throws Exception {
		long pid = newProject("阶段裁剪项目");
		long opt = newPhase(pid, "可选阶段", 1, "2026-01-05", "2026-02-27", 0);
		long must = newPhase(pid, "必选阶段", 2, "2026-03-02", "2026-06-30", 1);
		String p = String.valueOf(pid);
		exec("insert into phase_field(itemid) values(?)", opt);
		exec("insert into wbs_map(wbsmapid,preprojectid,prewbsid,postprojectid,postwbsid,delflag) values(?,?,?,?,?,0)", newId("wbsmapid"), pid, opt, pid, must);
		exec("insert into wbs_map(wbsmapid,preprojectid,prewbsid,postprojectid,postwbsid,delflag) values(?,?,?,?,?,0)", newId("wbsmapid"), pid, must, pid, opt);

		String page = post("/phase/deletePjPhaseInfoAction.do", "projectID", p, "phaseID", String.valueOf(opt), "methodtemplateid", "0");
		assertEquals(page, "{'success':true}", page);
		assertEquals("0,0,0", queryOne("select (select count(*) from pj_phase where phaseid=?)||','||(select count(*) from phase_field where itemid=?)"
				+ "||','||(select count(*) from wbs_map where prewbsid=? or postwbsid=?) from dual", opt, opt, opt, opt));
		assertEquals("0001", queryOne("select sequencekey from pj_phase where phaseid=?", must));

		page = post("/phase/deletePjPhaseInfoAction.do", "projectID", p, "phaseID", String.valueOf(must), "methodtemplateid", "0");
		assertTrue(page, page.contains("该节点不可裁减"));
		assertEquals("0", queryOne("select delflag from pj_phase where phaseid=?", must));
	}

	/** The phase card's toolbar at the path the report charts link (/wbs/phase/). */
	public void testPhaseToolbarAtTheLinkedPath() throws Exception {
		long pid = newProject("阶段卡片项目");
		long ph = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		try {
			exec("update pj_phase set phasetype=0 where phaseid=?", ph);
			String page = post("/wbs/phase/phaseInfoToolbarAction.do", "methodtemplateID", "0", "phaseOrStep", "0", "parentPhaseID", "-1",
					"phaseID", "" + ph, "projectID", "" + pid, "objectID", "" + ph, "objecttype", "21");
			assertTrue(page, page.contains("id=\"phaseInfo\""));
		} finally {
			exec("delete from pj_phase where projectid=?", pid);
			exec("delete from wbs_calendar where projectid=?", pid);
			exec("delete from pj_baseinfo where projectid=?", pid);
		}
	}

	/** The card of an engineering node (phaseorstep 1, flow object type 24) flags its running flow, as the tree does. */
	public void testToolbarFlagsANodeFlow() throws Exception {
		long pid = newProject("工程节点流程项目");
		long ms = newPhase(pid, "工程节点", 1, "2026-01-05", "2026-02-27", 0);
		exec("update pj_phase set phasetype=0, phaseorstep=1 where phaseid=?", ms);
		String wfid = queryOne("select NVL(max(wfid),0)+1 from obj_workflow");
		exec("insert into obj_workflow(wfid,flowid,objectid,objecttype,status,delflag) values(?,0,?,24,1,0)", wfid, ms);
		try {
			String page = post("/wbs/phase/phaseInfoToolbarAction.do", "methodtemplateID", "0", "phaseOrStep", "1", "parentPhaseID", "-1",
					"phaseID", "" + ms, "projectID", "" + pid, "objectID", "" + ms, "objecttype", "24");
			assertTrue(page, page.contains("<th>processFlag</th><td>1<"));
		} finally {
			exec("delete from obj_workflow where wfid=?", wfid);
		}
	}

	/** The phase card opened on a phase of the tree. */
	public void testPhaseCardOfAPhase() throws Exception {
		long pid = newProject("阶段卡片");
		long ph = newPhase(pid, "验收", 1, "2026-01-05", "2026-02-27", 0);
		exec("update pj_phase set phasetype=0 where phaseid=?", ph);
		String page = post("/phase/initPhaseInfoAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(ph), "phaseOrStep", "0");
		assertTrue(page, page.contains("<td>验收</td>"));
	}

	/** The phase edit's name check passes a phase's own name and refuses a sibling's, compared as written (Design is not DESIGN). */
	public void testPhaseEditKeepsItsOwnName() throws Exception {
		long pid = newProject("阶段改名项目");
		long req = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		newPhase(pid, "开发", 2, "2026-03-02", "2026-06-30", 0);
		newPhase(pid, "Design", 3, "2026-03-02", "2026-06-30", 0);
		String p = String.valueOf(pid), r = String.valueOf(req);
		String page = post("/phase/updatePhaseInfoAction.do", "projectID", p, "phaseID", r, "phasename", "需求");
		assertFalse(page, page.contains("相同节点下名称不能重复"));
		page = post("/phase/updatePhaseInfoAction.do", "projectID", p, "phaseID", r, "phasename", "开发");
		assertTrue(page, page.contains("相同节点下名称不能重复"));
		page = post("/phase/updatePhaseInfoAction.do", "projectID", p, "phaseID", r, "phasename", "DESIGN");
		assertFalse(page, page.contains("相同节点下名称不能重复"));
	}

	/** The phase form (savePhaseInfoAction, the phase work item's form) writes a new phase after the others, and saves it again with its changes. */
	public void testPhaseFormSavesNewAndChangedPhase() throws Exception {
		long pid = newProject("阶段表单项目");
		newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		String[] form = { "parentPhaseID", "0", "phaseOrStep", "0", "projectID", String.valueOf(pid), "delFlag", "0", "initFlag", "0",
				"phaseStatus", "0", "phaseObjectID", "21", "fieldLen", "0", "planEndDate", "2026-06-30" };
		String page = saveForm(concat(form, "phaseID", "0", "phaseName", "验证", "planStartDate", "2026-03-02"));
		assertTrue(page, page.startsWith("{'success':true,'phaseID':'"));
		String id = page.replaceAll(".*'phaseID':'(\\d+)'.*", "$1");
		assertEquals("验证:0002:2026-03-02:0", queryOne("select phasename||':'||sequencekey||':'||to_char(planstartdate,'yyyy-mm-dd')||':'||delflag from pj_phase where phaseid=?", id));

		page = saveForm(concat(form, "phaseID", id, "phaseName", "系统验证", "planStartDate", "2026-03-09", "completePercent", "50"));
		assertTrue(page, page.startsWith("{'success':true,'phaseID':'" + id + "'"));
		assertEquals("系统验证:2026-03-09:0.5", queryOne("select phasename||':'||to_char(planstartdate,'yyyy-mm-dd')||':'||completepercent from pj_phase where phaseid=?", id));
	}

	private static String[] concat(String[] a, String... b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** The phase form posts UTF-8 (savePhaseInfoAction reads its parameters so). */
	private static String saveForm(String... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return postBody("/phase/savePhaseInfoAction.do", "application/x-www-form-urlencoded", sb.toString());
	}
}
