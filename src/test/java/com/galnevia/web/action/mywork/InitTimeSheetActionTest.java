package com.galnevia.web.action.mywork;

/**
 * Opening a week of the personal timesheet (initTimeSheetAction, gettimesheet): the week lists my timesheet
 * rows, also of a task I am not assigned to (outer join to tk_assignment), and my assigned tasks of the week.
 */
public class InitTimeSheetActionTest extends MyWorkTestCase {

	public void testWeekListsMyRowsAndAssignedTasks() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,timesheetmode,effortmode,planstartdate,planenddate)"
				+ " values(92850001,'开周项目',0,1,0,2,0,date'2027-01-01',date'2027-12-31')");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,ctlstat,timesheetflag,tasktypeid,metatype,planstartdate,planenddate) values"
				+ "(92850011,92850001,'开周指派',0,0,0,0,0,date'2027-03-01',date'2027-03-05'),(92850012,92850001,'开周已填',0,0,0,0,0,date'2027-03-01',date'2027-03-05')");
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,planstartdate,planenddate)"
				+ " values(92850011,92850011,92850001,1,1,date'2027-03-01',date'2027-03-05')");
		exec("insert into wk_timesheet(timesheetid,taskid,projectid,userid,timestartdate,timeenddate) values(92850012,92850012,92850001,1,date'2027-03-01',date'2027-03-07')");
		String page = get("/mywork/initTimeSheetAction.do?startDate=2027-03-01&endDate=2027-03-07");
		assertTrue(page, page.matches("(?s).*<td id=\"exProjects\">[0-9,]*,92850001[,<].*"));
		assertTrue(page, page.matches("(?s).*<td id=\"exTasks\">[0-9,]*,92850012[,<].*") && page.matches("(?s).*<td id=\"exTasks\">[0-9,]*,92850011[,<].*"));
		assertEquals("1", queryOne("select count(*) from wk_timesheet where userid=1 and timestartdate=date'2027-03-01'"));
	}
}
