package com.galnevia.web.action.mywork.workItem;

import com.galnevia.WebTestCase;

/**
 * A work item turned into a task of a project (saveTransformTaskAction) and listed with what was made from it
 * (workItemTransformAction), and the link undone again (delWorkItemTransformAction).
 */
public class SaveTransformTaskActionTest extends WebTestCase {

	/** The task keeps its last day through the plan's scheduling: 03-01..03-12 stays 03-12 after another task is added. */
	public void testTaskKeepsItsEndDayWhenThePlanIsScheduled() throws Exception {
		login();
		long p = 930804, ts = 930805;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,planstartdate,planenddate,delflag,checkoutflag,currentstatus,pptype)"
				+ " values(?,'M930804','转化项目',1,0,'9312',1,'2027-03-01','2027-04-30',0,0,2,0)", p);
		exec("insert into ts_baseinfo(tsid,tscode,tsname,tstype,tsstat,owner,projectid,departmentid,delflag) values(?,'TS93-5','数据迁移',500,0,'1',0,1,0)", ts);
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
			String r = post("/mywork/workItem/saveTransformTaskAction.do", "workItemID", String.valueOf(ts), "taskName", "export",
					"planstartdate", "2027-03-01", "planenddate", "2027-03-12", "projectID", String.valueOf(p), "objectID", "500");
			assertTrue(r, r.contains("'success':true"));
			post("/mywork/workItem/entityRelationNewTaskAction.do", "objectID", "500", "workItemID", String.valueOf(ts), "themethod", "addTask",
					"relationid", "0", "projectid", String.valueOf(p), "taskname", "import", "startDate", "2027-03-15",
					"endDate", "2027-03-19", "workTime", "40", "taskfId", "");
			String list = post("/mywork/workItem/workItemTransformAction.do", "objectID", "500", "workItemID", String.valueOf(ts));
			assertTrue(list, list.contains("<th>enddate</th><td>2027-03-12</td></tr><tr><th>objName</th><td>export</td>"));

			// the link from the work item to the task is undone (ids "objectid_type", 4 a task); the other task keeps its own
			String export = queryOne("select taskid from tk_baseinfo where projectid=? and taskname='export'", p);
			String other = queryOne("select concat(original,'/',originalid) from tk_baseinfo where projectid=? and taskname='import'", p);
			r = post("/mywork/workItem/delWorkItemTransformAction.do", "objectID", "500", "workItemID", String.valueOf(ts), "ids", export + "_4");
			assertTrue(r, r.contains("<title>success</title>"));
			assertEquals("0/0", queryOne("select concat(original,'/',originalid) from tk_baseinfo where taskid=?", export));
			assertEquals(other, queryOne("select concat(original,'/',originalid) from tk_baseinfo where projectid=? and taskname='import'", p));
			list = post("/mywork/workItem/workItemTransformAction.do", "objectID", "500", "workItemID", String.valueOf(ts));
			assertFalse(list, list.contains("<td>export</td>"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_assignment where projectid=?", p);
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_projectaccess where projectid=?", p);
			exec("delete from pj_indicator_msg where projectid=?", p);
			exec("delete from pj_indicator_view where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
			exec("delete from ts_baseinfo where tsid=?", ts);
		}
	}
}
