package com.galnevia.web.action.wbs;

/**
 * The milestone trend graph: each milestone's forecasts over time (pj_milestonetrend) and its plan date,
 * with the milestones chosen on the page left out.
 */
public class MilestoneTrendTest extends ProjectTestCase {

	public void testForecastsPerMilestone() throws Exception {
		long id = newProject("里程碑趋势");
		long m1 = newId("phaseid"), m2 = newId("phaseid");
		exec("insert into pj_phase (phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,planstartdate,modifydate,delflag)"
				+ " values (?,?,0,'验收',3,'0001','2026-09-01',sysdate,0),(?,?,0,'上线',3,'0002','2026-10-01',sysdate,0)", m1, id, m2, id);
		long t = Long.parseLong(queryOne("select nvl(max(milestonetrendid),0)+1000 from pj_milestonetrend"));
		exec("insert into pj_milestonetrend (milestonetrendid,projectid,milestoneid,forecastdate,modifydate) values (?,?,?,'2026-09-15','2026-03-01'),"
				+ "(?,?,?,'2026-09-20','2026-04-01')", t, id, m1, t + 1, id, m1);
		String page = post("/wbs/getMilestonetRendGraphAction.do", "projectID", String.valueOf(id));
		assertTrue(page, page.contains("ModifyDate=\"2026-03-01\" PlanDate=\"2026-09-15\"") && page.contains("ModifyDate=\"2026-04-01\" PlanDate=\"2026-09-20\""));
		assertTrue(page, page.contains("PlanDate=\"2026-10-01\"") && page.contains("BeginY=\"2026-03-01\""));
		page = post("/wbs/getMilestonetRendGraphAction.do", "projectID", String.valueOf(id), "milestonesselect", "上线");
		assertTrue(page, page.contains("PlanDate=\"2026-09-20\"") && !page.contains("PlanDate=\"2026-10-01\""));
	}
}
