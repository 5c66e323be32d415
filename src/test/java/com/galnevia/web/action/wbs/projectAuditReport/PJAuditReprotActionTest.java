package com.galnevia.web.action.wbs.projectAuditReport;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The audit report of a project over the configured audit items (cfg_supitem): the blank form,
 * saving reports with their item results, the list, one report and deleting.
 */
public class PJAuditReprotActionTest extends RecordTestSupport {

	private void save(String name) throws Exception {
		String page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "edit", "projectID", projectid,
				"supreportid", "0", "supervise", "1", "modifydate", "2026-12-14", "reportname", name, "bugrate", "0.5", "wrapmod", "1",
				"supitemid", "1", "executerecord", "1", "auditrecord", "2", "supBugdescription", "计划未更新",
				"supitemid", "2", "executerecord", "2", "auditrecord", "1", "supBugdescription", "");
		assertTrue(page, page.contains("成功保存"));
	}

	public void testWriteListShowAndDeleteAuditReports() throws Exception {
		String page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "one", "projectID", projectid,
				"supreportid", "0", "edit", "add");
		assertTrue(page, page.contains("计划管理") && page.contains("配置管理"));

		save("第一次审计");
		save("第二次审计");
		assertEquals(2, count("select count(*) from pj_supreport where projectid=?", projectid));
		String first = queryOne("select supreportid from pj_supreport where projectid=? and reportname='第一次审计'", projectid);
		assertEquals("计划未更新", queryOne("select bugdescription from pj_supreportitem where supreportid=? and supitemid=1", first));

		page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "list", "projectID", projectid);
		assertTrue(page, page.contains("成功查询2条记录") && page.contains("第二次审计"));
		page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "one", "projectID", projectid,
				"supreportid", first, "edit", "update");
		assertTrue(page, page.contains("第一次审计") && page.contains("计划未更新"));

		page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "delete", "projectID", projectid, "supreportid", first);
		assertTrue(page, page.contains("成功删除1条记录"));
		assertEquals(0, count("select count(*) from pj_supreportitem where supreportid=?", first));
		assertEquals(1, count("select count(*) from pj_supreport where projectid=?", projectid));
	}

	/** 表单没有审计项行的报告照常保存。 */
	public void testReportWithoutItemRowsIsSaved() throws Exception {
		String page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "edit", "projectID", projectid,
				"supreportid", "0", "supervise", "1", "modifydate", "2026-12-14", "reportname", "无审计项", "bugrate", "0", "wrapmod", "1");
		assertTrue(page, page.contains("成功保存"));
		assertEquals(1, count("select count(*) from pj_supreport where projectid=? and reportname='无审计项'", projectid));
	}

	/**
	 * 新审计报告的监理取项目中担任监理角色(项目监理)的成员：该角色删除后重建，项目成员取的是有效的那个角色，
	 * 已删除的同名角色不算。
	 */
	public void testNewReportNamesTheSupervisorOfTheLiveRole() throws Exception {
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "项目监理", "description", "", "roleTypeID", "4");
		String old = queryOne("select roleid from org_role where rolename='项目监理' and delflag=0");
		String page = get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + old);
		assertTrue(page, page.contains("<title>success</title>"));
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "项目监理", "description", "", "roleTypeID", "4");
		String r = queryOne("select roleid from org_role where rolename='项目监理' and delflag=0");
		try {
			post("/wbs/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "roleID", r, "userID", "1");
			page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "one", "projectID", projectid,
					"supreportid", "0", "edit", "add");
			assertTrue(page, page.contains(">系统管理员<"));
		} finally {
			get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
		}
	}

	/** 访问控制页可让两人同任项目监理：新审计报告取其中一人为监理，空白表单照常打开。 */
	public void testNewReportWithTwoSupervisors() throws Exception {
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "项目监理", "description", "", "roleTypeID", "4");
		String r = queryOne("select roleid from org_role where rolename='项目监理' and delflag=0");
		String second = liveNamesake("第二监理", "SV" + projectid);
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", projectid, "typeID", "1", "userstr", r, "idstr", "1," + second);
			String page = post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "one", "projectID", projectid,
					"supreportid", "0", "edit", "add");
			assertTrue(page, page.contains(">系统管理员<") || page.contains(">第二监理<"));
		} finally {
			get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
			post("/org/deleteUserInfoAction.do", "userID", second);
			exec("delete from pj_projectaccess where projectid=?", projectid);
		}
	}

	/**
	 * 月度审计统计：报告总评与各步骤用同一套上下限（PJ_AUDITREPORT_PROPORTION，未配置时均为 0）；
	 * 唯一审计项不通过、得分 0 的报告，各步骤为 1，总评也为 1，而非最高的 3。
	 */
	public void testMonthlyStatisticsFlagsAFailedReportAsItsSteps() throws Exception {
		post("/system/auditItem/insertAuditItemVOAction.do", "parentsupitemid", "2", "itemname", "评审记录" + projectid, "typeFlag", "3", "tiantiao", "1");
		String leaf = queryOne("select supitemid from cfg_supitem where itemname=?", "评审记录" + projectid);
		try {
			post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "edit", "projectID", projectid, "supreportid", "0",
					"supervise", "1", "modifydate", "2031-05-14", "reportname", "未通过", "bugrate", "0", "wrapmod", "1",
					"supitemid", leaf, "executerecord", "1", "auditrecord", "0", "supBugdescription", "");
			String page = get("/wbs/projectAuditReport/getAuditReportAction.do?year=2031&mouth=5");
			assertTrue(page, page.contains("<th>process</th><td>1</td></tr><tr><th>projectname</th><td>项目" + projectid + "<"));
		} finally {
			post("/system/auditItem/delAuditItemVOAction.do", "supitemID", leaf);
		}
	}

	/** Each row of the monthly audit statistics carries the id of the report it scores: two reports of a project in one month are told apart. */
	public void testMonthlyStatisticsNameEachReport() throws Exception {
		for (String d : new String[] { "2032-03-05", "2032-03-20" })
			post("/wbs/projectAuditReport/pJAuditReprotAction.do", "action", "edit", "projectID", projectid, "supreportid", "0",
					"supervise", "1", "modifydate", d, "reportname", d, "bugrate", "0", "wrapmod", "1", "supitemid", "1",
					"executerecord", "1", "auditrecord", "1", "supBugdescription", "");
		String page = get("/wbs/projectAuditReport/getAuditReportAction.do?year=2032&mouth=3");
		for (String d : new String[] { "2032-03-05", "2032-03-20" }) {
			String id = queryOne("select supreportid from pj_supreport where projectid=? and reportname=?", projectid, d);
			assertTrue(page, page.contains("<th>supreportid</th><td>" + id + "<"));
		}
	}
}
