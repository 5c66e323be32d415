package com.galnevia.web.action.mywork.task;

import com.galnevia.WebTestCase;

/**
 * The home page's task panel: the tasks assigned to the user in the projects the user works in,
 * without the project's tasks that others hold.
 */
public class MainPageTaskListActionTest extends WebTestCase {

	public void testMyAssignedTasks() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92812,'首页成员','tsc_tl',?,'TSC_TL',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("tsc_tl"));
		assertEquals("success", post("/loginAction.do", "loginName", "tsc_tl", "password", "tsc_tl").trim());
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,planstartdate,planenddate) values(92810121,'首页任务项目',0,1,0,date'2026-01-01',date'2027-12-31')");
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(92810121,92810121,92812,1,1)");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype) values"
				+ "(92810121,92810121,'首页接口设计',0,date'2026-11-02',date'2026-11-06',0),(92810122,92810121,'首页联调',0,date'2026-11-09',date'2026-11-20',0),"
				+ "(92810123,92810121,'首页他人任务',0,date'2026-11-09',date'2026-11-20',0)");
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,submitstatus,workinbudget,planstartdate,planenddate) values"
				+ "(92810121,92810121,92810121,92812,1,1,2400,date'2026-11-02',date'2026-11-06'),(92810122,92810122,92810121,92812,1,1,4800,date'2026-11-09',date'2026-11-20')");
		// 6: 简化模式, 不按日期过滤
		String r = post("/mywork/task/mainPageTaskListAction.do", "method", "getTaskList", "taskScope", "6");
		assertEquals("{success:true, msg:'',data:[{pjId:92810121,pjName:'首页任务项目',id:92810121,taskName:'首页接口设计',planStartDate:'2026-11-02 00:00:00',planEndDate:'2026-11-06 00:00:00'},"
				+ "{pjId:92810121,pjName:'首页任务项目',id:92810122,taskName:'首页联调',planStartDate:'2026-11-09 00:00:00',planEndDate:'2026-11-20 00:00:00'}]}", r.trim());
		// a task name with an apostrophe stays one string of the list
		exec("update tk_baseinfo set taskname='Bob''s 联调' where taskid=92810122");
		r = post("/mywork/task/mainPageTaskListAction.do", "method", "getTaskList", "taskScope", "6");
		assertTrue(r, r.contains(",taskName:'Bob\\'s 联调',"));
		r = post("/mywork/task/mainPageTaskListAction.do", "method", "getTaskList", "taskScope", "x");
		assertTrue(r, r.startsWith("{success:false, msg:'列表获取失败！"));
	}
}
