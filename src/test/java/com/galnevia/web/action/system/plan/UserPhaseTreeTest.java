package com.galnevia.web.action.system.plan;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The tree of the user's own phases (old plan): the projects in which he holds a phase that is not
 * closed. A project where his only phase is closed, or where the phase is someone else's, is left out.
 * Its Excel export writes every configured list column (the last one too) for each project.
 */
public class UserPhaseTreeTest extends ProjectTestCase {

	public void testTreeListsProjectsOfTheUsersOpenPhases() throws Exception {
		String tag = "旧阶段" + System.nanoTime() % 100000;
		long p1 = newProject(tag + "甲"), p2 = newProject(tag + "乙"), p3 = newProject(tag + "丙");
		long a = newPhase(p1, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long b = newPhase(p2, "设计", 1, "2026-01-05", "2026-02-27", 0);
		long c = newPhase(p3, "测试", 1, "2026-01-05", "2026-02-27", 0);
		long open = newId("statid"), closed = newId("statid");
		exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(21,?,'进行',0,0),(21,?,'关闭',2,0)", open, closed);
		exec("update pj_phase set phasestatus=? where phaseid in (?,?)", open, a, c);
		exec("update pj_phase set phasestatus=? where phaseid=?", closed, b);
		exec("insert into pj_phase_access(roleid,accesstype,id,userid) values(1,2,?,1),(1,2,?,1),(1,2,?,2)", a, b, c);

		String r = get("/system/plan/phaseTreeViewAction.do?method=getUserProjeectPhase");
		assertTrue(r, r.contains("'phaseName':'" + tag + "甲'"));
		assertFalse(r, r.contains(tag + "乙") || r.contains(tag + "丙") || r.contains("_errMessage"));
		r = get("/system/plan/phaseTreeViewAction.do?method=getShowColumn&fromPage=myProjectPhase&projectID=" + p1);
		assertTrue(r, r.contains("id=\"startplandate\">2026-01-05") && r.contains("id=\"userFilters\""));

		exec("insert into phase_showfield(id,name,width,sequencekey,fieldtype,viewtype) values(9971,'名称',200,1,1,'listview')");
		try {
			r = get("/system/plan/phaseTreeViewAction.do?method=getUserProjeectPhase&exportExcel=exportExcel");
			File xls = new File("src/main/webapp/download/workItem/" + r.replaceAll(".*'fileName':'(.*)'.*", "$1"));
			Sheet s = Workbook.getWorkbook(xls).getSheet(0);
			xls.delete();
			assertNotNull(r, s.findCell(tag + "甲"));
		} finally {
			exec("delete from phase_showfield where id=9971");
		}
	}

	/** A project name with quotes reaches the tree as a quoted literal, as the new plan's tree writes it; a phase name too. */
	public void testProjectNameWithQuotesKeepsTheTreeReadable() throws Exception {
		long phase = adminsOpenPhase("O'Brien \"C\" " + System.nanoTime() % 100000);
		exec("update pj_phase set phasename=? where phaseid=?", "Bob's 评审", phase);
		String r = get("/system/plan/phaseTreeViewAction.do?method=getUserProjeectPhase");
		assertTrue(r, r.contains("'phaseName':'O\\'Brien \\\"C\\\" "));
		assertTrue(r, r.contains("'phaseName':'Bob\\'s 评审'"));
	}
}
