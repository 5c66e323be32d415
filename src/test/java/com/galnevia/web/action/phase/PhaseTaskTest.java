package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Tasks of the project's WBS linked to a phase, and the phase deliverables tree.
 */
public class PhaseTaskTest extends ProjectTestCase {

	private static long newTask(long projectId, String name, int milestone, int position) throws Exception {
		long id = newId("taskid");
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,"
				+ "forecaststartdate,forecastenddate,tasktype,delflag) values(?,?,0,?,?,?,?,?,0,'2026-01-05','2026-01-20',0,0)", id, projectId,
				position, String.valueOf(position), name, milestone, String.format("%04d", position));
		return id;
	}

	public void testLinkTasksToAPhase() throws Exception {
		long pid = newProject("阶段任务项目");
		long phase = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		long survey = newTask(pid, "需求调研", 0, 1);
		long review = newTask(pid, "Bob's 评审", 1, 2);
		long neil = newId("userid");
		exec("insert into org_userinfo(userid,loginname,username,delflag,offlineusr) values(?,?,'O''Neil',0,0)", neil, "u" + neil);
		exec("update tk_baseinfo set inchargepersonid=? where taskid=?", neil, survey);
		String p = String.valueOf(pid), ph = String.valueOf(phase);

		String page = post("/phase/addRelateTaskAction.do", "projectID", p, "phaseID", ph, "phaseOrStep", "0",
				"taskID[]", survey + ",0", "taskID[]", review + ",1");
		assertTrue(page, page.contains("'success':true"));
		assertEquals("13", queryOne("select postwbstype from wbs_map where prewbsid=? and postwbsid=?", phase, review));

		page = post("/phase/relateTaskAction.do", "projectID", p, "phaseID", ph, "start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:2,") && page.indexOf("需求调研") < page.indexOf("'taskName':'Bob\\'s 评审'"));
		assertTrue(page, page.contains("'taskManager':'O\\'Neil'"));
	}

	/** A phase's link to another project's phase is not listed among its tasks, though a task there has the linked phase's id. */
	public void testPhaseLinkIsNotListedAsATask() throws Exception {
		long pid = newProject("阶段链接项目");
		long other = newProject("同号任务项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		long id = Math.max(newId("taskid"), newId("phaseid"));
		exec("update uidgenerator set uidvalue=? where uidname in ('taskid','phaseid')", id);
		exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,currentphase,initphase,ismantory,methodtemplateid,"
				+ "percent,completepercent,phasestatus,approvalstatus,fixworkflow,delflag) values(?,?,0,'联调',0,'0001',0,0,0,0,0,0,0,0,0,0)", id, other);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,tasktype,delflag)"
				+ " values(?,?,0,1,'1','同号任务',0,'0001',0,0,0)", id, other);
		post("/phase/insertPhaseMapinfoAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase), "phaseOrStep", "0",
				"typeID", "1", "postprojectid", String.valueOf(other), "postphaseid", String.valueOf(id), "postwbstype", "1");
		assertEquals("1", queryOne("select count(*) from wbs_map where prewbsid=? and postwbsid=? and delflag=0", phase, id));

		String page = post("/phase/relateTaskAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase), "start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:0,") && !page.contains("同号任务"));
	}

	/** A task of the project stays offered for linking to a phase that links another project's phase with the task's id. */
	public void testTaskWithALinkedPhasesIdIsOffered() throws Exception {
		long pid = newProject("待选任务项目");
		long other = newProject("同号阶段项目");
		long phase = newPhase(pid, "测试", 1, "2026-01-05", "2026-02-27", 0);
		long id = Math.max(newId("taskid"), newId("phaseid"));
		exec("update uidgenerator set uidvalue=? where uidname in ('taskid','phaseid')", id);
		exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,currentphase,initphase,ismantory,methodtemplateid,"
				+ "percent,completepercent,phasestatus,approvalstatus,fixworkflow,delflag) values(?,?,0,'验收',0,'0001',0,0,0,0,0,0,0,0,0,0)", id, other);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,taskname,milestoneortask,sequencekey,completepercent,tasktype,delflag)"
				+ " values(?,?,0,1,'1','待选任务',0,'0001',0,0,0)", id, pid);
		post("/phase/insertPhaseMapinfoAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase), "phaseOrStep", "0",
				"typeID", "1", "postprojectid", String.valueOf(other), "postphaseid", String.valueOf(id), "postwbstype", "1");
		assertEquals("1", queryOne("select count(*) from wbs_map where prewbsid=? and postwbsid=? and delflag=0", phase, id));

		String page = post("/phase/getRelateTaskAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase), "taskName", "",
				"milestoneortask", "0", "start", "0", "limit", "20");
		assertTrue(page, page.startsWith("{totalProperty:1,") && page.contains("待选任务"));
	}

	public void testDeliverablesTree() throws Exception {
		long pid = newProject("交付物项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		long doc = newId("phaseid");
		exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,currentphase,initphase,ismantory,"
				+ "methodtemplateid,percent,completepercent,planstartdate,planenddate,phasestatus,approvalstatus,fixworkflow,delflag)"
				+ " values(?,?,?,'设计说明书',2,'00010001',0,0,0,0,0,0,'2026-02-27','2026-02-27',0,0,0,0)", doc, pid, phase);
		String page = post("/phase/getDeliverablesTreeDataAction.do", "projectID", String.valueOf(pid));
		assertTrue(page, page.startsWith("{successProperty:true") && page.contains("'phaseName':'设计说明书'"));
	}

	/** The head row of a project without phases stays a parent in the deliverables tree. */
	public void testDeliverablesTreeOfAnEmptyProject() throws Exception {
		String page = post("/phase/getDeliverablesTreeDataAction.do", "projectID", String.valueOf(newProject("空交付物项目")));
		assertTrue(page, page.contains("'_is_leaf':false}"));
	}
}
