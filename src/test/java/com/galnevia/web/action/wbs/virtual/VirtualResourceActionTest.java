package com.galnevia.web.action.wbs.virtual;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * Virtual resources of a project's plan (Ext grid text) and the quick task-name look-up of the WBS tool.
 */
public class VirtualResourceActionTest extends RecordTestSupport {

	public void testAddRenameAndListVirtualResources() throws Exception {
		String first = post("/wbs/virtual/virtualResourceAction.do", "projectID", projectid, "event", "add", "wbs", "wbs",
				"name", "后端开发", "restypeid", "1").trim();
		post("/wbs/virtual/virtualResourceAction.do", "projectID", projectid, "event", "add", "wbs", "wbs", "name", "测试", "restypeid", "1");
		assertEquals("1", queryOne("select virtualres from org_userinfo where userid=?", first));
		// a second resource of the same name and type is refused (0) and adds nothing
		assertEquals("0", post("/wbs/virtual/virtualResourceAction.do", "projectID", projectid, "event", "add", "wbs", "wbs", "name", "测试", "restypeid", "1").trim());
		assertEquals(2, count("select count(*) from pj_assignment where projectid=?", projectid));

		String reply = post("/wbs/virtual/virtualResourceAction.do", "projectID", projectid, "event", "update", "wbs", "wbs",
				"userid", first, "name", "后端开发A", "restypeid", "1", "planstartdate", "2026-12-20", "planenddate", "2027-01-20",
				"forecaststartdate", "2026-12-20", "forecastenddate", "2027-01-31");
		assertEquals(first, reply.trim());
		assertEquals("2026-12-20", queryOne("select to_char(planstartdate,'yyyy-mm-dd') from pj_assignment where userid=?", first));
		// new dates under the same name and type: the resource is not a duplicate of itself
		reply = post("/wbs/virtual/virtualResourceAction.do", "projectID", projectid, "event", "update", "wbs", "wbs",
				"userid", first, "name", "后端开发A", "restypeid", "1", "planstartdate", "2027-01-05", "planenddate", "2027-01-20",
				"forecaststartdate", "2026-12-20", "forecastenddate", "2027-01-31");
		assertEquals(first, reply.trim());
		assertEquals("2027-01-05", queryOne("select to_char(planstartdate,'yyyy-mm-dd') from pj_assignment where userid=?", first));

		reply = post("/wbs/virtual/virtualResourceAction.do", "projectID", projectid, "event", "getJson", "wbs", "wbs");
		assertTrue(reply, reply.startsWith("{'success':true,root:[") && reply.contains("\"USERNAME\":\"后端开发A\"") && reply.contains("\"USERNAME\":\"测试\""));
	}

	public void testTaskNamesOfTheWbsTool() throws Exception {
		exec("insert into tk_baseinfo(taskid,projectid,mspwbsid,taskname,delflag,option2) values(?,?,1,'需求分析',0,1)", projectid + "1", projectid);
		exec("insert into tk_baseinfo(taskid,projectid,mspwbsid,taskname,delflag,option2) values(?,?,2,'概要设计',0,1)", projectid + "2", projectid);
		String reply = post("/wbs/virtual/wbsToolAction.do", "projectID", projectid, "method", "getTaskName", "taskIDs", "1@_@2");
		assertEquals("{'success':true,root:[{taskId:'1',taskName:'需求分析'},{taskId:'',taskName:''},{taskId:'2',taskName:'概要设计'}]}", reply.trim());
		reply = post("/wbs/virtual/wbsToolAction.do", "projectID", projectid, "method", "upTask", "taskIDs", "2@9");
		assertEquals("{'success':true,root:[{taskId:'2',taskName:'概要设计'},{taskId:'9',taskName:''}]}", reply.trim());
		assertEquals("0", queryOne("select option2 from tk_baseinfo where projectid=? and mspwbsid=2", projectid));
		assertEquals("1", queryOne("select option2 from tk_baseinfo where projectid=? and mspwbsid=1", projectid));
		exec("delete from tk_baseinfo where projectid=?", projectid);
	}
}
