package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Standard report centre, real schedule report: the current milestones of the projects one works on, a
 * started milestone at its actual date and coloured by its delay, an open one at its planned date.
 */
public class RealScheduleReportTest extends ProjectTestCase {

	public void testMilestonesOfTheUsersProjects() throws Exception {
		long p = newProject("实时进度项目");
		// admin works on it only for this test: other pages count admin's projects
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(?,1,2)", p);
		try {
			exec("insert into pj_phase(phaseid,projectid,phasename,phaseorstep,planstartdate,planenddate,actualstartdate,delflag) values"
					+ "(?,?,'需求评审',3,'2026-02-01','2026-02-01','2026-02-03',0),(?,?,'验收',3,'2099-05-01','2099-05-01',null,0),(?,?,'旧里程碑',3,'2026-03-01','2026-03-01',null,1)",
					newId("phaseid"), p, newId("phaseid"), p, newId("phaseid"), p);
			String page = get("/cmmi/stdReport/getRealScheduleReportAction.do?year=2026");
			int row = page.indexOf("实时进度项目|T" + p + "|总部|");
			assertTrue(page, row > 0);
			String rest = page.substring(row, page.indexOf("/RowData", row));
			// started two days late: yellow (3) within the shipped bounds of threshold row 13 (green up to 0, yellow up to 5 days)
			assertTrue(rest, rest.contains("Start=\"2026-01-05\" Finish=\"2026-06-30\" Type=\"1\"")
					&& rest.contains("Start=\"2026-02-03\" Finish=\"2026-02-03\" Type=\"3\" Des=\"需求评审|2026-02-03|2026-02-03\"")
					&& rest.contains("Type=\"5\" Des=\"验收|2099-05-01|\"") && !rest.contains("旧里程碑"));
		} finally {
			exec("delete from pj_projectaccess where projectid=?", p);
		}
	}

	/** The milestone view of chosen projects: a project spans its phases' baseline, with its indicator and its baselined milestone. */
	public void testMilestoneViewOfChosenProjects() throws Exception {
		long p = newProject("里程碑视图项目");
		long ms = newId("phaseid");
		try {
			exec("insert into pj_indicatorinfo(projectid,scheduleindicator,schedulevariance,delflag) values(?,2,'3',0)", p);
			exec("insert into pj_phase(phaseid,projectid,phasename,phaseorstep,basestartdate,baseenddate,planenddate,delflag)"
					+ " values(?,?,'需求评审',3,'2026-03-01','2026-03-10','2026-03-12',0)", ms, p);
			exec("insert into pj_phase_his(phaseid,projectid,projectver) values(?,?,1)", ms, p);
			String page = get("/cmmi/stdReport/getMilestoneAction.do?projectName=&projectCode=&monitorscope=0&departmentName=&year=2026&projectids=" + p);
			assertTrue(page, page.contains("里程碑视图项目|T" + p + "|项目|总部| &lt;/Data&gt;&lt;Indicator val=\"2\" vari=\"3.0\" mode=\"1\" /&gt;"
					+ "&lt;Chart Start=\"2026-03-01\" Finish=\"2026-03-10\" Type=\"1\" /&gt;"
					+ "&lt;Chart Start=\"2026-03-10\" Finish=\"2026-03-10\" Type=\"6\" Des=\"需求评审|2026-03-10|2026-03-12||\" /&gt;"));
		} finally {
			// a project with an indicator row lacking its other indicators breaks the project lists of later tests
			exec("delete from pj_indicatorinfo where projectid=?", p);
		}
	}
}
