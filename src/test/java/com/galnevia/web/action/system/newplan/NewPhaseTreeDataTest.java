package com.galnevia.web.action.system.newplan;

import java.io.File;

import jxl.Workbook;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The new plan's phase trees: a project's tree has the project as root, planned over its top-level
 * phases with their summed workload; the tree of the user's own phases lists the projects in which he
 * holds a phase.
 */
public class NewPhaseTreeDataTest extends ProjectTestCase {

	public void testProjectTreeAndUsersPhaseTree() throws Exception {
		String tag = "新计划" + System.nanoTime() % 100000;
		long p = newProject(tag);
		long a = newPhase(p, "概要设计", 1, "2026-01-05", "2026-02-27", 0);
		long b = newPhase(p, "编码实现", 2, "2026-03-02", "2026-04-30", 0);
		exec("update pj_phase set planworkload=40 where phaseid=?", a);
		exec("update pj_phase set planworkload=24 where phaseid=?", b);

		String r = post("/system/newplan/getNewPhaseTreeDataAction.do", "projectID", String.valueOf(p), "workItemID", "0", "rk", "1");
		assertTrue(r, r.contains("'phaseName':'" + tag + "'") && r.contains("'phaseWorkload':'64.0'"));
		assertTrue(r, r.contains("'planStartDate':'2026-01-05','planEndDate':'2026-04-30'") && !r.contains("_errMessage"));

		long open = newId("statid");
		exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(21,?,'进行',0,0)", open);
		exec("update pj_phase set phasestatus=? where phaseid=?", open, a);
		exec("insert into pj_phase_access(roleid,accesstype,id,userid) values(1,2,?,1)", a);
		r = get("/system/newplan/phaseTreeViewAction.do?method=getUserProjeectPhase");
		assertTrue(r, r.contains("'phaseName':'" + tag + "'") && !r.contains("_errMessage"));
		// the project's phases follow its node as further list items
		assertTrue(r, r.contains("'phaseID':'" + a + "','sequencekey':'0001','phaseName':'概要设计'") && r.contains("'_parent':-" + p + ","));
		assertFalse(r, r.contains("}{"));
		// a closed project's phases are left out
		exec("update pj_baseinfo set currentstatus=3 where projectid=?", p);
		r = get("/system/newplan/phaseTreeViewAction.do?method=getUserProjeectPhase");
		assertFalse(r, r.contains("'phaseName':'" + tag + "'"));
	}

	/** The filter chosen in the user's phase tree is the one its page offers again as the last used (filter type 21, as the page lists them). */
	public void testUsersPhaseTreeRemembersItsFilter() throws Exception {
		try {
			get("/system/newplan/phaseTreeViewAction.do?method=getUserProjeectPhase&searchByFilterid=204");
			String page = get("/system/newplan/phaseTreeViewAction.do?method=getShowColumn&fromPage=success&projectID=");
			assertTrue(page, page.contains("<td id=\"lastFilter\">204</td>"));
		} finally {
			exec("delete from userfilter_last where userid=1 and objecttype in (20, 21)");
		}
	}

	/** A project name with quotes reaches the tree as a quoted literal, as the project's phase tree writes it. */
	public void testProjectNameWithQuotesKeepsTheTreeReadable() throws Exception {
		long p = newProject("O'Brien \"A\" " + System.nanoTime() % 100000);
		newPhase(p, "概要设计", 1, "2026-01-05", "2026-02-27", 0);
		String r = post("/system/newplan/getNewPhaseTreeDataAction.do", "projectID", String.valueOf(p), "workItemID", "0", "rk", "1");
		assertTrue(r, r.contains("'phaseName':'O\\'Brien \\\"A\\\" "));
	}

	/** The tree of the user's own phases writes a project name with quotes as a quoted literal too. */
	public void testUsersPhaseTreeWithQuotesInProjectName() throws Exception {
		adminsOpenPhase("O'Brien \"B\" " + System.nanoTime() % 100000);
		String r = get("/system/newplan/phaseTreeViewAction.do?method=getUserProjeectPhase");
		assertTrue(r, r.contains("'phaseName':'O\\'Brien \\\"B\\\" "));
	}

	/**
	 * The owner filter "my department" reads the user's department from the database, also beside an empty last field.
	 */
	public void testOwnerOfMyDepartmentFilter() throws Exception {
		long p = newProject("部门过滤" + System.nanoTime() % 100000);
		newPhase(p, "概要设计", 1, "2026-01-05", "2026-02-27", 0);
		String r = post("/system/newplan/getNewPhaseTreeDataAction.do", "projectID", String.valueOf(p), "workItemID", "0", "rk", "1",
				"fieldName", "owner", "fieldType", "obj", "fieldValue", "3_3_2");
		assertTrue(r, !r.contains("_errMessage") && r.contains("'children':[]"));
		// A search whose last field is left empty filters by the filled one: the name containing 设计 is found, the other not.
		newPhase(p, "编码", 2, "2026-03-02", "2026-04-30", 0);
		r = post("/system/newplan/getNewPhaseTreeDataAction.do", "projectID", String.valueOf(p), "workItemID", "0", "rk", "1",
				"fieldName", "phasename;;;owner", "fieldType", "0;;;obj", "fieldValue", "1_1_设计;;;");
		assertTrue(r, !r.contains("_errMessage") && r.contains("\"phaseName\":\"概要设计\"") && !r.contains("编码"));
	}

	/** The Excel export of the user's phase tree writes a row for each project node and one for each of its phases. */
	public void testUsersPhaseTreeExportWritesTheProjectRow() throws Exception {
		String tag = "导出" + System.nanoTime() % 100000;
		long a = newPhase(newProject(tag), tag, 1, "2026-01-05", "2026-02-27", 0);
		long open = newId("statid");
		exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(21,?,'进行',0,0)", open);
		exec("update pj_phase set phasestatus=? where phaseid=?", open, a);
		exec("insert into pj_phase_access(roleid,accesstype,id,userid) values(1,2,?,1)", a);
		post("/system/workitem/phaseViewConfigAction.do", "method", "saveTreeShowFileds", "displayName", tag, "width", "100",
				"viewName", "workitemview", "fieldType", "");
		try {
			String r = post("/system/newplan/phaseTreeViewAction.do", "method", "getUserProjeectPhase", "exportExcel", "exportExcel",
					"quickSearchText", tag);
			File xls = new File("src/main/webapp/download/workItem/" + r.replaceAll(".*'fileName':'(.*)'.*", "$1"));
			try {
				// the header, the project and its phase
				assertEquals(r, 3, Workbook.getWorkbook(xls).getSheet(0).getRows());
			} finally {
				xls.delete();
			}
		} finally {
			exec("delete from phase_showfield where viewtype='workitemview' and name=?", tag);
		}
	}
}
