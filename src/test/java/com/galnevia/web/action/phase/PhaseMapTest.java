package com.galnevia.web.action.phase;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Links from the phases of one project to those of another: the phase map and the phase relations.
 */
public class PhaseMapTest extends ProjectTestCase {

	public void testMapPhasesAcrossProjects() throws Exception {
		long up = newProject("上游项目");
		long down = newProject("下游项目");
		long req = newPhase(up, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long dev = newPhase(up, "开发", 2, "2026-03-02", "2026-06-30", 0);
		long integ = newPhase(down, "集成", 1, "2026-07-01", "2026-08-31", 0);
		String u = String.valueOf(up), d = String.valueOf(down);

		String page = post("/phase/insertPhaseMapinfoAction.do", "projectID", u, "phaseID", String.valueOf(req), "phaseOrStep", "0",
				"typeID", "1", "postprojectid", d, "postphaseid", String.valueOf(integ), "postwbstype", "1");
		assertTrue(page, page.contains("'success':true"));
		post("/phase/insertPhaseMapinfoAction.do", "projectID", u, "phaseID", String.valueOf(req), "phaseOrStep", "0", "typeID", "1",
				"postprojectid", d, "postphaseid", "0", "postwbstype", "1");
		assertEquals("2", queryOne("select count(*) from wbs_map where preprojectid=? and prewbsid=? and delflag=0", up, req));

		page = post("/phase/getPhaseMapAction.do", "projectID", d, "phaseID", String.valueOf(integ), "type", "2", "start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:1,") && page.contains("phasename:'需求'"));
		page = post("/phase/getPhaseMapInfoAction.do", "projectID", u, "phaseID", String.valueOf(req), "phaseOrStep", "0", "typeID", "2");
		assertTrue(page, page.contains("<td id=\"typeID\">2</td>") && page.contains("上游项目"));

		String whole = queryOne("select wbsmapid from wbs_map where preprojectid=? and postwbsid=0", up);
		post("/phase/delPhaseMapAction.do", "wbsMapID[]", whole);
		assertEquals("1", queryOne("select count(*) from wbs_map where preprojectid=? and delflag=0", up));

		post("/phase/insertrelationinfoAction.do", "projectID", d, "phaseID", String.valueOf(integ), "preprojectid", u, "prephaseid",
				String.valueOf(dev), "myproject", "1");
		page = post("/phase/getPhaserelationAction.do", "projectID", d, "phaseID", String.valueOf(integ), "type", "1", "phasetype", "1",
				"start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:1,") && page.contains("phasename:'开发'"));
		assertEquals(String.valueOf(dev), queryOne("select pretaskid from tk_taskrelation where posttaskid=? and postprojectid=?", integ, down));
		page = post("/phase/getPhaserelationAction.do", "projectID", u, "phaseID", String.valueOf(dev), "type", "0", "phasetype", "1",
				"start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:1,") && page.contains("phasename:'集成'"));
	}

	/** A phase's predecessor that is a milestone task of its project (myproject 2) is listed and shown, though no phase has the task's id. */
	public void testMilestoneTaskPredecessorIsListed() throws Exception {
		long pid = newProject("里程碑前置项目");
		long phase = newPhase(pid, "验收", 1, "2026-03-02", "2026-04-30", 0);
		long id = Math.max(newId("taskid"), newId("phaseid"));
		exec("update uidgenerator set uidvalue=? where uidname in ('taskid','phaseid')", id);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,"
				+ "planstartdate,tasktype,delflag) values(?,?,0,1,'1','联调完成',1,'0001',0,'2026-02-27',0,0)", id, pid);
		String p = String.valueOf(pid);
		post("/phase/insertrelationinfoAction.do", "projectID", p, "phaseID", String.valueOf(phase), "preprojectid", p, "prephaseid",
				String.valueOf(id), "myproject", "2");
		String page = post("/phase/getPhaserelationAction.do", "projectID", p, "phaseID", String.valueOf(phase), "type", "1", "phasetype", "1",
				"start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:1,") && page.contains("phasename:'联调完成'") && page.contains("plandate:'2026-02-27'"));
		String r = queryOne("select taskrelationid from tk_taskrelation where posttaskid=?", phase);
		page = post("/phase/getrelationinfoAction.do", "taskrelationid", r, "projectID", p, "phaseID", String.valueOf(phase), "phasetype", "1");
		assertTrue(page, page.contains("<th>phasename</th><td>联调完成<") && page.contains("<th>taskrelationid</th><td>" + r + "<"));
	}

	/** The milestone tasks offered as a phase's predecessor (myproject 2) are the live ones: a task deleted from the plan is left out. */
	public void testMilestoneChoiceLeavesOutADeletedTask() throws Exception {
		long pid = newProject("里程碑选择项目");
		String ins = "insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,"
				+ "planstartdate,tasktype,delflag) values(?,?,0,?,'1',?,1,'0001',0,'2026-02-27',0,?)";
		exec(ins, newId("taskid"), pid, 1, "在册里程碑", 0);
		exec(ins, newId("taskid"), pid, 2, "已删里程碑", 1);
		String page = post("/phase/getrelationMilestoneAction.do", "projectID", "" + pid, "phaseID", "0", "myproject", "2", "preprojectid", "" + pid);
		assertTrue(page, page.contains("在册里程碑") && !page.contains("已删里程碑"));
	}

	/** The milestone phases offered as a phase's predecessor (myproject 1) show their plan date as a day, yyyy-MM-dd. */
	public void testMilestoneChoiceShowsThePlanDay() throws Exception {
		long pid = newProject("里程碑日期项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		exec("update pj_phase set phaseorstep=3, modifyperson=1 where phaseid=?", newPhase(pid, "评审通过", 2, "2026-03-02", "2026-03-02", 0));
		String page = post("/phase/getrelationMilestoneAction.do", "projectID", "" + pid, "phaseID", "" + phase, "myproject", "1", "preprojectid", "" + pid);
		assertTrue(page, page.contains("<th>phasename</th><td>评审通过</td>") && page.contains("<th>planstartdate</th><td>2026-03-02</td>"));
	}

	/** A phase's map lists its links to a whole project and to a task of another project, no phase having their ids. */
	public void testMapListsLinksToAProjectAndATask() throws Exception {
		long pid = newProject("映射来源项目");
		long other = newProject("映射目标项目");
		long phase = newPhase(pid, "交付", 1, "2026-01-05", "2026-02-27", 0);
		long id = Math.max(newId("taskid"), newId("phaseid"));
		exec("update uidgenerator set uidvalue=? where uidname in ('taskid','phaseid')", id);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,"
				+ "planstartdate,planenddate,tasktype,metatype,delflag) values(?,?,0,1,'1','接口开发',0,'0001',0,'2026-03-02','2026-03-06',0,0,0)", id, other);
		String p = String.valueOf(pid), ph = String.valueOf(phase), o = String.valueOf(other);
		post("/phase/insertPhaseMapinfoAction.do", "projectID", p, "phaseID", ph, "phaseOrStep", "0", "typeID", "1", "postprojectid", o,
				"postphaseid", "0", "postwbstype", "1");
		post("/phase/insertPhaseMapinfoAction.do", "projectID", p, "phaseID", ph, "phaseOrStep", "0", "typeID", "1", "postprojectid", o,
				"postphaseid", String.valueOf(id), "postwbstype", "12");
		String page = post("/phase/getPhaseMapAction.do", "projectID", p, "phaseID", ph, "type", "1", "start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:2,") && page.contains("postwbstype:'0'") && page.contains("phasename:'接口开发'"));
		exec("update tk_baseinfo set delflag=1 where taskid=?", id);
		page = post("/phase/getPhaseMapAction.do", "projectID", p, "phaseID", ph, "type", "1", "start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:1,") && !page.contains("接口开发"));
	}

	/** A phase's predecessors on the map are the links to it as a phase (postwbstype 1-4), not a link to a task of its project with its id. */
	public void testPredecessorsLeaveOutALinkToATaskWithThePhasesId() throws Exception {
		long pid = newProject("映射前置来源");
		long other = newProject("映射前置目标");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		long id = Math.max(newId("taskid"), newId("phaseid"));
		exec("update uidgenerator set uidvalue=? where uidname in ('taskid','phaseid')", id - 1);
		long target = newPhase(other, "验收", 1, "2026-03-02", "2026-04-30", 0);
		exec("update uidgenerator set uidvalue=? where uidname='taskid'", id);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,"
				+ "planstartdate,planenddate,tasktype,metatype,delflag) values(?,?,0,1,'1','接口联调',0,'0001',0,'2026-03-02','2026-03-06',0,0,0)", id, other);
		assertEquals(id, target);
		post("/phase/insertPhaseMapinfoAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase), "phaseOrStep", "0",
				"typeID", "1", "postprojectid", String.valueOf(other), "postphaseid", String.valueOf(id), "postwbstype", "12");
		String page = post("/phase/getPhaseMapAction.do", "projectID", String.valueOf(other), "phaseID", String.valueOf(target), "type", "2",
				"start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:0,"));
	}

	/** The phases of another project offered to a project's phase for the map (high-level plan) are read as phases. */
	public void testMapChoiceListsThePhasesOfAnotherProject() throws Exception {
		long pid = newProject("映射选择来源"), other = newProject("映射选择目标");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		newPhase(other, "联调", 1, "2026-03-02", "2026-04-30", 0);
		String page = post("/phase/getMapProjectSecondAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase),
				"postprojectid", String.valueOf(other), "object", "phase", "postphasetype", "高层计划");
		assertTrue(page, page.contains("<th>objectName</th><td>联调</td>"));
	}

	/** The same choice as the picker's data: the phases of the other project come back as JSON rows. */
	public void testMapChoiceDataListsThePhasesOfAnotherProject() throws Exception {
		long pid = newProject("映射数据来源"), other = newProject("映射数据目标");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		newPhase(other, "联调", 1, "2026-03-02", "2026-04-30", 0);
		String page = post("/phase/getMapProjectAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase),
				"postprojectid", String.valueOf(other), "object", "phase", "postphasetype", "高层计划");
		assertTrue(page, page.startsWith("{successProperty:true,root:[{") && page.contains("\"objectName\":\"联调\""));
		// without the plan type the service fails, and the failure comes back as the error row
		page = post("/phase/getMapProjectAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase),
				"postprojectid", String.valueOf(other), "object", "phase");
		assertTrue(page, page.startsWith("{successProperty:true,root:[{_errMessage:"));
	}

	/**
	 * A phase's roll-up over its map links (phaseInfoAction, updatePhasePlan) keeps the earliest actual start: a linked
	 * phase that started and ended, then a linked phase with links of its own and no actual start, leave the start of the
	 * first; the first's actual end was taken as the start.
	 */
	public void testRollUpKeepsTheActualStartOfALinkedPhase() throws Exception {
		long pid = newProject("汇总实际开始");
		long[] ph = new long[4];
		for (int i = 0; i < 4; i++) {
			ph[i] = newPhase(pid, "阶段" + i, i + 1, "2026-01-05", "2026-02-27", 0);
			exec("update pj_phase set phasetype=0, planworkload=1, forecastdate='2026-02-02', forecastenddate='2026-02-27' where phaseid=?", ph[i]);
		}
		exec("update pj_phase set actualstartdate='2026-02-03', acutalenddate='2026-02-12' where phaseid=?", ph[1]);
		String p = String.valueOf(pid);
		for (int[] l : new int[][] { { 0, 1 }, { 0, 2 }, { 2, 3 } })
			post("/phase/insertPhaseMapinfoAction.do", "projectID", p, "phaseID", String.valueOf(ph[l[0]]), "phaseOrStep", "0", "typeID", "1",
					"postprojectid", p, "postphaseid", String.valueOf(ph[l[1]]), "postwbstype", "1");
		post("/phase/phaseInfoAction.do", "projectID", p, "phaseID", String.valueOf(ph[0]), "phaseOrStep", "0", "templateID", "0", "parentPhaseID", "0");
		String page = post("/phase/initPhaseInfoAction.do", "projectID", p, "phaseID", String.valueOf(ph[0]), "phaseOrStep", "0");
		assertTrue(page, page.contains("<th>actualstartdate</th><td>2026-02-03"));
	}

	/** The phases related to a project (relation list of the phase work item) are listed and exported with their names. */
	public void testRelatedPhasesListedAndExported() throws Exception {
		long pid = newProject("关联阶段项目");
		long ph = newPhase(pid, "关联阶段", 1, "2026-01-05", "2026-02-27", 0);
		newPhase(pid, "未关联阶段", 2, "2026-03-02", "2026-06-30", 0);
		exec("insert into entity_rel_entityrelation(relationid,relationtype,issameentity,mentityid,rentityid,relationname,delflag) values(9001,2,'0',1,21,'项目阶段',0)");
		exec("insert into entity_rel_instancerelation(irelationid,relationid,minstanceid,rinstanceid,issameentity) values(9001,9001,?,?,'0')", pid, ph);
		try {
			String q = "objectID=21&fromType=relation&relationID=9001&mainEntityID=1&isMainEntity=1&mainEntityInstanseID=" + pid;
			String r = get("/phase/phaseRelationListDataAction.do?start=0&limit=20&" + q);
			assertTrue(r, r.startsWith("{totalProperty:1,") && r.contains("phaseid:'" + ph + "'") && r.contains("phasename:'关联阶段'"));
			r = get("/phase/phaseRelListExpAction.do?" + q);
			File xls = new File("src/main/webapp/download/phaseExcel/" + r.replaceAll(".*'fileName':'(.*)'.*", "$1"));
			try {
				Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
				assertEquals(r, 2, sheet.getRows());
				assertEquals("关联阶段", sheet.getCell(0, 1).getContents());
			} finally {
				xls.delete();
			}
		} finally {
			exec("delete from entity_rel_instancerelation where relationid=9001");
			exec("delete from entity_rel_entityrelation where relationid=9001");
		}
	}
}
