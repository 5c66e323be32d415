package com.galnevia.web.action.wbs.assess;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The assessment library tree of one version and the baseline change graph of a system (value per
 * level in each earlier version, for each phase). A new baseline copies the newest version.
 */
public class AssessBaselineTest extends RecordTestSupport {

	/** An id of its own above any in the table and clear of the id generator's range. */
	private static long next(String table, String column) throws Exception {
		return Long.parseLong(queryOne("select greatest(nvl(max(" + column + "),0)+1,800000) from " + table));
	}

	public void testTreeAndBaselineGraph() throws Exception {
		long base = Math.max(Math.max(next("cfg_method", "methodtemplateid"), next("pj_phase", "phaseid")),
				Math.max(Math.max(next("cfg_assessitem", "levelitemid"), next("cfg_assessphaseitem", "assesstemplateid")), next("cfg_assessmodule", "subsystemid")));
		exec("insert into cfg_method(methodtemplateid,templatename,type,delflag) values(?,?,1,0)", base, "瀑布" + projectid);
		post("/wbs/assess/editAssessTreeAction.do", "action", "edit", "subSystemId", "0", "parentId", "0", "type", "0", "methodId", String.valueOf(base),
				"systemName", "财务" + projectid);
		String sys = queryOne("select subsystemid from cfg_assessmodule where systemname=?", "财务" + projectid);
		post("/wbs/assess/editAssessTreeAction.do", "action", "edit", "subSystemId", "0", "parentId", sys, "type", "0", "methodId", String.valueOf(base),
				"systemName", "总账" + projectid);
		String ver = queryOne("select assessver from cfg_assessmodule where subsystemid=?", sys);
		String key = queryOne("select sequencekey from cfg_assessmodule where subsystemid=?", sys);

		String page = post("/wbs/assess/assessTreeAction.do", "ver", ver);
		assertTrue(page, page.contains("财务" + projectid) && page.contains("总账" + projectid) && page.contains("瀑布" + projectid));

		exec("insert into pj_phase(phaseid,phasename,projectid,sequencekey,delflag) values(?,'R&D''s 需求阶段',?,'0001',0)", base + 1, projectid);
		exec("insert into cfg_assessitem(levelitemid,assessver,levelid,levelremark,subsystemid) values(?,?,1,'中',?),(?,?,2,'易',?)",
				base + 2, ver, sys, base + 3, ver, sys);
		exec("insert into cfg_assessphaseitem(assesstemplateid,phaseid,methodid,levelitemid,assessver,value) values(?,?,?,?,?,12.5),(?,?,?,?,?,8)",
				base + 4, base + 1, base, base + 2, ver, base + 5, base + 1, base, base + 3, ver);
		// a new baseline copies the system with its key, its levels and their values into the next version
		// (the copy read them with "subsystemid in N", no parentheses, which MariaDB refused)
		page = post("/wbs/assess/newBaselineAction.do");
		assertFalse(page, page.contains("errorMessage\">"));
		String copy = queryOne("select subsystemid from cfg_assessmodule where systemname=? and assessver=?", "财务" + projectid, Integer.parseInt(ver) + 1);
		assertEquals(key, queryOne("select sequencekey from cfg_assessmodule where subsystemid=?", copy));
		assertEquals("中 12.5,易 8", queryOne("select group_concat(i.levelremark||' '||p.value order by i.levelid) from cfg_assessitem i"
				+ " join cfg_assessphaseitem p on p.levelitemid=i.levelitemid where i.subsystemid=?", copy));

		page = post("/wbs/assess/baselineChangeGraphAction.do", "subSystemId", sys);
		// a phase name holding & and ' still heads its graph
		assertTrue(page, page.contains("Header=\"R&amp;amp;D's 需求阶段基线变化趋势图\"") && page.contains("Column Name=\"版本" + ver + "\""));
		assertTrue(page, page.contains("Line Name=\"中\"&gt;&lt;Series Value=\"12.5\"") && page.contains("Line Name=\"易\"&gt;&lt;Series Value=\"8.0\""));

		// the system's page reads each level's values in the method's template phases (phases of no project)
		exec("insert into pj_phase(phaseid,phasename,sequencekey,phaseorstep,methodtemplateid,delflag) values(?,'模板需求','0001',0,?,0)", base + 9, base);
		exec("insert into cfg_assessphaseitem(assesstemplateid,phaseid,methodid,levelitemid,assessver,value) values(?,?,?,?,?,6)", base + 10, base + 9, base, base + 2, ver);
		exec("insert into pj_phase(phaseid,phasename,sequencekey,phaseorstep,methodtemplateid,delflag) values(?,'模板设计','0002',0,?,0)", base + 11, base);
		page = post("/wbs/assess/assessInfoAction.do", "id", sys);
		assertTrue(page, page.contains("id=\"assessModule\"") && page.contains("财务" + projectid));
		// each of the three levels offers the template phase that has no value yet
		assertEquals(page, 4, page.split("模板设计").length);

		// the system's information is saved from its form, and its page opens again
		page = post("/wbs/assess/saveAssessInfoAction.do", "id", sys, "customerMature", "成熟", "engineerLevel", "中级", "otherAccording", "同类项目");
		assertTrue(page, page.contains("id=\"assessModule\""));
		assertEquals("中级", queryOne("select engineerlevel from cfg_assessmodule where subsystemid=?", sys));
	}
}
