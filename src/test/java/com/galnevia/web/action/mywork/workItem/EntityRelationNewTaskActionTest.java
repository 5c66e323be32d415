package com.galnevia.web.action.mywork.workItem;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * The members of a project offered when a work item makes a task: a user added through the user page
 * is put into the project and listed (the list reads whether a member is a virtual resource as a number).
 * A new top-level task follows the highest top-level WBS code as a number; an assignee's percent is kept as a load rate.
 */
public class EntityRelationNewTaskActionTest extends OrgTestCase {

	public void testMemberAddedFromTheUserPageIsListed() throws Exception {
		login();
		String u = addOfflineUser("member_a", "成员甲", "1");
		long p = 930800;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag)"
				+ " values(?,'M930800','成员项目',1,0,'9308',1,'2026-01-05','2026-06-30',0)", p);
		try {
			post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "themethod", "insertPerson", "projectid", String.valueOf(p), "userid", u);
			String list = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "themethod", "getPersonid", "projectid", String.valueOf(p));
			assertTrue(list, list.contains("成员甲"));
		} finally {
			exec("delete from pj_assignment where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
			exec("delete from org_userroleinfo where userid=?", u);
			exec("delete from org_userworkdepartment where userid=?", u);
			exec("delete from org_userinfo where userid=?", u);
		}
	}

	public void testNamedMemberWithFractionalPercentIsListed() throws Exception {
		login();
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='projectid'");
		String p = queryOne("select uidvalue from uidgenerator where uidname='projectid'");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag)"
				+ " values(?,'F'||?,'半职项目',1,0,'9311',1,'2026-01-05','2026-06-30',0)", p, p);
		try {
			post("/wbs/addAppointedResourceAction.do", "projectID", p, "userID", "1", "projectPlanstartdate", "2026-02-01",
					"projectPlanenddate", "2026-03-31", "assignmentpercent", "50.5");
			String list = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "themethod", "getPersonid", "projectid", p);
			assertTrue(list, list.contains("\"userid\":\"1\""));
			// listed with its share as written (the task made from the list takes it as its load)
			assertTrue(list, list.contains("\"assignmentpercent\":50.5"));
		} finally {
			exec("delete from pj_assignment where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** Without a project id the member list is the one of project 0, not the error page. */
	public void testMemberListWithoutProjectID() throws Exception {
		login();
		String list = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "themethod", "getPersonid");
		assertTrue(list, list.startsWith("{success:true,root:["));
	}

	public void testTopLevelTaskFollowsTheTenthAsANumber() throws Exception {
		login();
		long p = 930801;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag)"
				+ " values(?,'M930801','编号项目',1,0,'9309',1,'2026-01-05','2026-06-30',0)", p);
		try {
			for (int i = 1; i <= 10; i++) {
				exec("insert into tk_baseinfo(taskid,projectid,taskname,wbscode,sequencekey,parenttaskid,mspwbsid,metatype,planstartdate,planenddate,"
						+ "planduration,forecaststartdate,forecastenddate,forecastduration,delflag,timesheetflag)"
						+ " values(?,?,?,?,?,0,?,0,date'2026-01-05',date'2026-01-09',2400,date'2026-01-05',date'2026-01-09',2400,0,0)",
						9308100 + i, p, "任务" + i, String.valueOf(i), String.format("%04d", i), i);
			}
			String r = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "workItemID", "1", "themethod", "addTask",
					"relationid", "0", "projectid", String.valueOf(p), "taskname", "第十一", "startDate", "2026-01-05",
					"endDate", "2026-01-09", "workTime", "8", "taskfId", "");
			assertTrue(r, r.contains("'success':true"));
			assertEquals("11", queryOne("select wbscode from tk_baseinfo where projectid=? and taskname='第十一'", p));
		} finally {
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_indicator_msg where projectid=?", p);
			exec("delete from pj_indicator_view where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	public void testAssigneePercentStoredAsLoadRate() throws Exception {
		login();
		long p = 930802;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag)"
				+ " values(?,'M930802','负荷项目',1,0,'9310',1,'2026-01-05','2026-06-30',0)", p);
		try {
			String r = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "workItemID", "1", "themethod", "addTask",
					"relationid", "0", "projectid", String.valueOf(p), "taskname", "半负荷", "startDate", "2026-01-05",
					"endDate", "2026-01-06", "workTime", "16", "taskfId", "", "inchargepersonid", "1", "assignmentpercent", "50");
			assertTrue(r, r.contains("'success':true"));
			String task = queryOne("select taskid from tk_baseinfo where projectid=? and taskname='半负荷'", p);
			// the task's resource page shows the load rate (a fraction) as a percent
			String page = get("/task/getTaskAssignmentAction.do?taskID=" + task);
			assertTrue(page, page.contains("<th>percent</th><td>50.0</td>"));
		} finally {
			exec("delete from tk_assignment where projectid=?", p);
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_indicator_msg where projectid=?", p);
			exec("delete from pj_indicator_view where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/**
	 * A task made from Monday to Friday of the next week keeps the work entered for it: its duration
	 * is its 10 working days, as scheduling counts them, so 80 hours stay 80 (4800 minutes).
	 */
	public void testTaskOverAWeekendKeepsItsWork() throws Exception {
		login();
		long p = 930803;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag)"
				+ " values(?,'M930803','工时项目',1,0,'9311',1,'2026-12-01','2027-01-29',0)", p);
		try {
			String r = post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "1", "workItemID", "1", "themethod", "addTask",
					"relationid", "0", "projectid", String.valueOf(p), "taskname", "两周", "startDate", "2026-12-07",
					"endDate", "2026-12-18", "workTime", "80", "taskfId", "");
			assertTrue(r, r.contains("'success':true"));
			assertEquals("2026-12-18 23:59:59 4800 4800", queryOne("select planenddate || ' ' || planduration || ' ' || planworkload from tk_baseinfo where projectid=?", p));
		} finally {
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_indicator_msg where projectid=?", p);
			exec("delete from pj_indicator_view where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}
}
