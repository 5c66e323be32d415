package com.galnevia.report.standard;

import com.galnevia.WebTestCase;

/**
 * The monthly standard report job (StdReportScheduleMonth), set to fire in a moment through the trigger
 * screen: each running project gets the month's report, its schedule (thresholds read as "select maxvalue ...",
 * which the translator quotes), tasks and costs. It reads every project's tasks, so it runs before the screens'
 * tests write tasks without dates; a task converted from a change request is read too.
 */
public class StdReportScheduleMonthTest extends WebTestCase {

	public void testMonthReportOfARunningProject() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 200000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,isopitem,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'月度标准报',1,0,'9307',1,1,1,0,'2026-01-05','2027-06-30',sysdate,sysdate,1,0)", p, "S" + p);
		// a task as a change request's conversion writes it (ChangeDAO.insertTask names no milestoneortask)
		exec("insert into tk_baseinfo(taskid,wbscode,projectid,taskname,sequencekey,planstartdate,planenddate,inchargepersonid,tasktypeid,parenttaskid,"
				+ "delflag,completepercent,mspwbsid,modifyperson,modifydate,original,originalid,oristat) values(?,'1',?,'变更任务','1001',trunc(sysdate),trunc(sysdate)+interval 9 day,0,0,0,0,0,1,1,sysdate,2,1,1)", p, p);
		try {
			assertEquals("月报", runScheduledJob("stdReportMonthTrigger", new String[] { "0", "30", "5", "L" },
					"select c.rpttype from std_rpt_cover c, std_rpt_pjinfo i where i.rptid=c.rptid and i.projectid=?", p));
			// the month's task view is written too (std_rpt_task holds the 17 values the report inserts)
			String task = null;
			for (int i = 0; i < 40 && task == null; i++) {
				Thread.sleep(150);
				task = queryOne("select taskname from std_rpt_task where projectid=?", p);
			}
			assertEquals("变更任务", task);
			// the schedule pass, run before the tasks, wrote the project's schedule row
			assertNotNull(queryOne("select rptid from std_rpt_schd where projectid=?", p));
		} finally {
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from std_rpt_task where projectid=?", p);
		}
	}

	/** A task without planned work that starts tomorrow is planned 0 done today and 7 of its 40 days a week on (it had a day more). */
	public void testPlannedProgressOfATaskStartingTomorrow() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 600000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,isopitem,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'计划进度',1,0,'9311',1,1,1,0,'2026-01-05','2027-06-30',sysdate,sysdate,1,0)", p, "P" + p);
		exec("insert into tk_baseinfo(taskid,wbscode,projectid,taskname,sequencekey,planstartdate,planenddate,inchargepersonid,tasktypeid,parenttaskid,delflag,"
				+ "completepercent,mspwbsid,modifyperson,modifydate,milestoneortask,planworkload) values(?,'1',?,'明天开始','1001',trunc(sysdate)+interval 1 day,"
				+ "trunc(sysdate)+interval 40 day,0,0,0,0,0,1,1,sysdate,0,0)", p, p);
		try {
			// this month's row (none on a month's last day) and next month's
			assertEquals("0 0.175", runScheduledJob("stdReportMonthTrigger", new String[] { "0", "30", "5", "L" },
					"select nvl((select sumpw from std_rpt_task where projectid=?),0)||' '||sumnpw from std_rpt_nexttask where projectid=?", p, p));
		} finally {
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from std_rpt_task where projectid=?", p);
			exec("delete from std_rpt_nexttask where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** The month's cost view pairs each period's spending with that period's plan of the latest budget version. */
	public void testCostOfEachPeriodPairedWithItsPlan() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 300000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,isopitem,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'月度成本报',1,0,'9308',1,1,1,0,'2026-01-05','2027-06-30',sysdate,sysdate,1,0)", p, "C" + p);
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,payback,delflag) values(0,?,0,'外协费',?,0,0)", p, p);
		exec("insert into pj_financebudget(projectid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,?,2026,10,1000,900,0),(?,?,2026,11,2000,1700,0)",
				p, p, p, p);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values"
				+ "(?,1,'0',?,2026,10,500,0),(?,2,'0',?,2026,10,1100,0),(?,2,'0',?,2026,11,2100,0)", p, p, p, p, p, p);
		try {
			// the latest version's plan of both periods, and both periods' spending
			assertEquals("3200 2600", runScheduledJob("stdReportMonthTrigger", new String[] { "0", "30", "5", "L" },
					"select totalbudget||' '||sumbudget from std_rpt_cost where projectid=?", p));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid=?", p);
			exec("delete from pj_financebudget where projectid=?", p);
			exec("delete from pj_financebudget_his where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** The month's cost is the spending of the fiscal month the report is for; the running sum adds the months before it. */
	public void testMonthCostIsTheReportMonthsSpending() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 400000000L;
		String now = " from cfg_fiscalyearpara where delflag=0 and startdate <= sysdate and sysdate < enddate + interval 1 day";
		String cur = queryOne("select fiscalyear||' '||fiscalnumber" + now);
		String pre = queryOne("select fiscalyear||' '||fiscalnumber from cfg_fiscalyearpara where delflag=0 and enddate = "
				+ "(select max(enddate) from cfg_fiscalyearpara where delflag=0 and enddate < (select startdate" + now + "))");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,isopitem,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'本月成本报',1,0,'9309',1,1,1,0,'2026-01-05','2027-06-30',sysdate,sysdate,1,0)", p, "M" + p);
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,payback,delflag) values(0,?,0,'差旅费',?,0,0)", p, p);
		String[] c = cur.split(" "), b = pre.split(" ");
		exec("insert into pj_financebudget(projectid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,?,?,?,100,90,0),(?,?,?,?,200,150,0)",
				p, p, b[0], b[1], p, p, c[0], c[1]);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values(?,1,'0',?,?,?,110,0),(?,1,'0',?,?,?,210,0)",
				p, p, b[0], b[1], p, p, c[0], c[1]);
		try {
			// plan of both months, this month's spending, spending up to this month
			assertEquals("320 150 240", runScheduledJob("stdReportMonthTrigger", new String[] { "0", "30", "5", "L" },
					"select totalbudget||' '||monthbudget||' '||sumbudget from std_rpt_cost where projectid=?", p));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid=?", p);
			exec("delete from pj_financebudget where projectid=?", p);
			exec("delete from pj_financebudget_his where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** The month's cost view pairs the spending with the latest cost baseline; a later income baseline leaves it in place. */
	public void testCostPairedWithTheLatestCostBaseline() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 500000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,isopitem,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'月度收入基准',1,0,'9310',1,1,1,0,'2026-01-05','2027-06-30',sysdate,sysdate,1,0)", p, "I" + p);
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,payback,delflag) values(0,?,0,'测试费',?,0,0)", p, p);
		String page = post("/system/incomesubject/addAction.do", "financeTypeId", "undefined", "name", "月报收入", "accountCode", "YB", "fiscal", "on", "payback", "on");
		String income = page.replaceAll("(?s).*id=\"financeTypeId\">(\\d+)<.*", "$1");
		exec("insert into pj_financebudget(projectid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,'0',?,2026,10,1000,900,0),(?,'1',?,2026,10,5000,0,0)",
				p, p, p, income);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values"
				+ "(?,1,'0',?,2026,10,1100,0),(?,2,'1',?,2026,10,5000,0)", p, p, p, income);
		try {
			assertEquals("1100 900", runScheduledJob("stdReportMonthTrigger", new String[] { "0", "30", "5", "L" },
					"select totalbudget||' '||sumbudget from std_rpt_cost where projectid=? and financetype='测试费'", p));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid in (?,?)", p, income);
			exec("delete from pj_financebudget where projectid=?", p);
			exec("delete from pj_financebudget_his where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}
}
