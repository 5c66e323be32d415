package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Resource performance and saturation by person, by department and by resource type, from
 * res_mon_his_load: calendar, assigned, reported and project hours of a month, with the ratios the
 * report derives (saturation = reported / calendar, project share = project / reported, ...).
 */
public class ResPerfViewReportActionTest extends WebTestCase {

	private static final String R = "/report/stdreport/";

	public void testPerformanceByPersonDepartmentAndType() throws Exception {
		exec("insert into dpt_department(departmentid, departmentname, sequencekey, superiordepartmentid, delflag) values (958161, '饱和度部', '10009581', 1, 0)");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate, resourcetypeid) "
				+ "values (958161, '绩效甲', 'pf958161', 'x', 'PF958161', 958161, 0, 0, 0, 0, sysdate, 2)");
		try {
			exec("insert into res_mon_his_load(userid, startdate, finishdate, assignwork, calendarwork, pjtswork, timesheetwork) values (958161, '2019-03-01', '2019-03-31', 100, 160, 60, 80)");
			exec("insert into res_mon_his_load(userid, startdate, finishdate, calendarwork, pjtswork, timesheetwork) "
					+ "values (958161, last_day(add_months(sysdate, -2)) + interval 1 day, last_day(add_months(sysdate, -1)), 160, 100, 120)");
			login();
			String r = get(R + "resPerfViewReportAction.do?themethod=initResPerfViewReport&dumpExcel=0&isShowResType=0&timelevel=2&timemonth=2019-03"
					+ "&ressourcename=&departmentid=958161&containsub=0&resourcetypeid=");
			assertTrue(r, r.contains("{resname:'绩效甲',deptname:'',restype:'外包',calwork:'160',assignwork:'100',timework:'80',pjtswork:'60',commonwork:'20',misswork:'80',bhd:'50%',gszb:'37.5%',gzfh:'62.5%',gsxn:'166.7%'}"));

			r = get(R + "deptResPerfViewReportAction.do?themethod=initDeptResPerfViewReport&dumpExcel=0&timelevel=2&timemonth=2019-03&departmentid=958161&containsub=0");
			assertTrue(r, r.contains("饱和度部',resnum:'1',calwork:'160',assignwork:'100',timework:'80',pjtswork:'60'") && r.contains("bhd:'50%'"));

			r = get(R + "resourceTypeReportAction.do?themethod=initResourceTypeReport&dumpExcel=0&departmentid=958161&containsub=0");
			assertTrue(r, r.contains("{restype:'外包',num:'1',scale:'100%'}"));

			// last month is the last of the columns counted back from now
			r = get(R + "deptMonthResBHDReportAction.do?themethod=initDeptMonthResBHDReport&dumpExcel=0&starttime=3&endtime=0&departmentid=958161&containsub=0");
			assertTrue(r, r.contains("饱和度部\",\"owner\":\"\",\"TIMESHEET0\":\"\",\"TIMESHEET1\":\"\",\"TIMESHEET2\":\"\",\"TIMESHEET3\":\"75%\""));

			// the month is given as yyyy-MM
			r = get(R + "resPerfViewReportAction.do?themethod=initResPerfViewReport&dumpExcel=0&isShowResType=0&timelevel=2&timemonth=March"
					+ "&ressourcename=&departmentid=&containsub=&resourcetypeid=");
			assertTrue(r, r.contains("<div id=\"errorMessage\">调用错误信息!"));
		} finally {
			// other reports count the people of a resource type
			exec("update org_userinfo set delflag=1 where userid=958161");
		}
	}
}
