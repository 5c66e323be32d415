package com.galnevia.web.action.mywork.workItem;

import com.galnevia.WebTestCase;

/**
 * A WBS element (a task) seen as a work item (wbsElementService, wbsTaskResourceService): its own fields
 * saved from the element form, and its resources listed. The element's form and lists read the work-item
 * configuration, which holds no published type 31 here (entity_info_his).
 */
public class WbsElementTest extends WebTestCase {

	/** wbElementSaveAction (updateWBE) writes the task's fields to tk_baseinfo with who changed it (the form posts UTF-8), a name with an apostrophe as typed. */
	public void testTaskFieldsSaved() throws Exception {
		login();
		int p = 930851, t = 930852;
		addProject(p, "WBS元素项目", "WBE930851");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,?,'旧名',0,date'2027-01-01',date'2027-01-31')", t, p);
		try {
			String r = post("/mywork/workItem/wbElementSaveAction.do", "objectID", "31", "workItemID", String.valueOf(t), "fieldLen", "2", "fileListLen", "0",
					"fieldList[0][fieldID]", "taskname", "fieldList[0][fieldText]", "name", "fieldList[0][fieldType]", "1",
					"fieldList[0][fieldValue]", "API design", "fieldList[0][systype]", "1",
					"fieldList[1][fieldID]", "planenddate", "fieldList[1][fieldText]", "end", "fieldList[1][fieldType]", "8",
					"fieldList[1][fieldValue]", "2027-02-15 00:00:00", "fieldList[1][systype]", "1");
			assertTrue(r, r.contains("'success':true,'workItemID':'" + t + "'"));
			assertEquals("API design/2027-02-15/1", queryOne("select concat(taskname,'/',to_char(planenddate,'yyyy-mm-dd'),'/',modifyperson) from tk_baseinfo where taskid=?", t));
			// a name with an apostrophe is saved as typed
			r = post("/mywork/workItem/wbElementSaveAction.do", "objectID", "31", "workItemID", String.valueOf(t), "fieldLen", "1", "fileListLen", "0",
					"fieldList[0][fieldID]", "taskname", "fieldList[0][fieldText]", "name", "fieldList[0][fieldType]", "1",
					"fieldList[0][fieldValue]", "O'Brien review", "fieldList[0][systype]", "1");
			assertTrue(r, r.contains("'success':true"));
			assertEquals("O'Brien review", queryOne("select taskname from tk_baseinfo where taskid=?", t));
		} finally {
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** wbsTaskResourceAction lists the task's assignees with their load, the person in charge checked. */
	public void testTaskResourcesListed() throws Exception {
		login();
		int p = 930853, t = 930854;
		addProject(p, "WBS资源项目", "WBE930853");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,inchargepersonid,delflag) values(?,?,'联调',1,0)", t, p);
		exec("insert into tk_assignment(taskid,projectid,userid,loadrate) values(?,?,1,80)", t, p);
		try {
			String r = get("/mywork/workItem/wbsTaskResourceAction.do?themethod=wbsTaskResourceList&objectID=31&taskid=" + t);
			assertTrue(r, r.contains("totalProperty:'1'") && r.contains("userid:'1',loadrate:'80',inchargepersonid:'√'"));
		} finally {
			exec("delete from tk_assignment where taskid=?", t);
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}
}
