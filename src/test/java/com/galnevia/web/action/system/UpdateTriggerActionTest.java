package com.galnevia.web.action.system;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.document.attachments.ObjectAttachmentsUploadActionTest;
import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * The Spring-scheduled jobs: the administration screen shows a trigger's schedule and changes it,
 * which rewrites cronExpression in tranconfig.xml and reschedules the running trigger. The message
 * job (CronSchedule) is set to fire in a moment and turns a queued alert into a board message; the
 * contract job (IndicatorContractSchedule) sums a contract's planned payments; the monthly project
 * report job (PjMonthReport) writes its projects; the earned-value job (IndicatorEVSchedule) a project's EV figures;
 * the workload, schedule, cost/income, contract/fund and work-rate indicator jobs their figures; the light job a task's light;
 * the project indicator job the indicator a plan change asks for; the deviation job a project's schedule warning.
 * The resource load job writes the hours approved on the timesheet grid into the week's load.
 * On the last day of a week it writes that week into the week history.
 */
public class UpdateTriggerActionTest extends WebTestCase {

	private static final File CONFIG = new File("src/main/webapp/WEB-INF/tranconfig.xml");

	public void testChangedScheduleFiresTheMessageJob() throws Exception {
		login();
		String page = get("/system/getTriggerAction.do?triggerName=cronTrigger");
		assertTrue(page, page.contains("<td id=\"minutes\">0</td>") && page.contains("<td id=\"hours\">*</td>"));

		long alertId = System.currentTimeMillis() % 100000000L + 100000000L;
		String title = "定时" + alertId;
		exec("insert into cfg_msgschedule(msgscheduleid,title,isuse,mailflag,timetriger,notifyrole,notifyrole1,notifyrole2,notifyrole3,notifyrole4,time1,time2,time3,time4,notifyday)"
				+ " select 21,'21',1,0,'1','0','0','0','0','0','0','0','0','0',0 from dual where not exists(select 1 from cfg_msgschedule where title='21')");
		exec("insert into pj_alert(alertid,title,remark,createdate,createuserid,relatedid,modulename,levelid,trigertype,projectid,status,contractid,resid,relateperson,objtype,objid)"
				+ " values(?,?,'请提交周报',sysdate - interval 1 hour,1,0,'报告',1,21,0,0,0,0,1,0,0),(?,?,'请提交周报',sysdate + interval 1 hour,1,0,'报告',1,21,0,0,0,0,1,0,0)",
				alertId, title, alertId - 1, title);

		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		try {
			Date fire = new Date(System.currentTimeMillis() + 2000);
			String[] t = new SimpleDateFormat("s m H").format(fire).split(" ");
			page = post("/system/updateTriggerAction.do", "triggerName", "cronTrigger", "seconds", t[0], "minutes", t[1], "hours", t[2],
					"dayofmonth", "*", "month", "*", "dayofweek", "?", "year", "*");
			assertTrue(page, page.contains("修改定时处理设置成功"));
			String cron = t[0] + " " + t[1] + " " + t[2] + " * * ? *";
			assertTrue(new String(Files.readAllBytes(CONFIG.toPath()), "GB2312").contains("value=\"" + cron + "\""));
			page = get("/system/getTriggerAction.do?triggerName=cronTrigger");
			assertTrue(page, page.contains("<td id=\"seconds\">" + t[0] + "</td>"));
			assertEquals("1", queryOne("select count(*) from sys_log_temp where content=?", "修改定时处理设置：cronTrigger  " + cron));

			String msgId = null;
			for (int i = 0; i < 40 && msgId == null; i++) {
				Thread.sleep(150);
				msgId = queryOne("select msgid from comm_msgboard where relatemsgid=? and title=?", alertId, title);
			}
			assertNotNull("the message job did not run", msgId);
			assertEquals("1", queryOne("select subscribeperson from comm_msgsubscribe where msgid=?", msgId));
			assertNull(queryOne("select alertid from pj_alert where alertid=?", alertId));
			assertNotNull("an alert of the next hour is not sent yet", queryOne("select alertid from pj_alert where alertid=?", alertId - 1));
		} finally {
			exec("delete from pj_alert where alertid=?", alertId - 1);
			// back to every hour, in the scheduler and in the file
			post("/system/updateTriggerAction.do", "triggerName", "cronTrigger", "seconds", "0", "minutes", "0", "hours", "*",
					"dayofmonth", "*", "month", "*", "dayofweek", "?", "year", "*");
			Files.write(CONFIG.toPath(), saved);
		}
	}

	/** The screen reads the CMMI weekly report's schedule from tranconfig.xml, as it does the others'. */
	public void testShowsTheCmmiWeeklyReportSchedule() throws Exception {
		login();
		String page = get("/system/getTriggerAction.do?triggerName=cmmiReportWeekTrigger");
		assertTrue(page, page.contains("<td id=\"hours\">7</td>") && page.contains("<td id=\"dayofweek\">SUN</td>"));
	}

	/** A schedule saved with the year left empty is shown again with its other fields. */
	public void testShowsAScheduleSavedWithoutAYear() throws Exception {
		login();
		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		try {
			post("/system/updateTriggerAction.do", "triggerName", "cmmiReportWeekTrigger", "seconds", "0", "minutes", "0", "hours", "7",
					"dayofmonth", "?", "month", "*", "dayofweek", "SUN", "year", "");
			String page = get("/system/getTriggerAction.do?triggerName=cmmiReportWeekTrigger");
			assertTrue(page, page.contains("<td id=\"hours\">7</td>") && page.contains("<td id=\"dayofweek\">SUN</td>"));
			// the other triggers keep theirs
			assertTrue(get("/system/getTriggerAction.do?triggerName=cronTrigger").contains("<td id=\"hours\">*</td>"));
		} finally {
			post("/system/updateTriggerAction.do", "triggerName", "cmmiReportWeekTrigger", "seconds", "0", "minutes", "0", "hours", "7",
					"dayofmonth", "?", "month", "*", "dayofweek", "SUN", "year", "*");
			Files.write(CONFIG.toPath(), saved);
		}
	}

	/** A schedule the scheduler cannot take (hour 25) is not reported as saved. */
	public void testScheduleTheSchedulerRefusesIsNotReportedSaved() throws Exception {
		login();
		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		try {
			String page = post("/system/updateTriggerAction.do", "triggerName", "cmmiReportWeekTrigger", "seconds", "0", "minutes", "0", "hours", "25",
					"dayofmonth", "?", "month", "*", "dayofweek", "SUN", "year", "*");
			assertTrue(page, page.contains("更新定时处理失败") && !page.contains("修改定时处理设置成功"));
		} finally {
			Files.write(CONFIG.toPath(), saved);
		}
	}

	/** The nightly contract job sums each contract's planned payments by month into rpt_cbs_rec. */
	public void testContractJobSumsPlannedPayments() throws Exception {
		login();
		long c = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into fin_cbs_baseinfo(contractid,contractname,contractsortid,finstatus,delflag) values(?,'定时合同',1,1,0)", c);
		exec("insert into fin_cbs_track(eventid,contractid,eventname,plandate,planfee,modifydate,delflag) values(?,?,'首付款','2026-11-20',500,sysdate,0),(?,?,'尾款','2026-11-25',300,sysdate,0)",
				c, c, c + 1, c);
		assertEquals("800", runScheduledJob("indicatorContractTrigger", new String[] { "0", "0", "3", "*" },
				"select money from rpt_cbs_rec where contractid=? and paytype=1 and years='2026' and months='11'", c));
	}

	/** The attachment cleanup job (DocumentDataHandler) removes an attachment uploaded but never saved with its object, and its remark with it. */
	public void testAttachmentCleanupJobRemovesTheRemarkOfAnUnsavedAttachment() throws Exception {
		login();
		String f = ObjectAttachmentsUploadActionTest.uploadId("1", "unsaved.txt", "never saved");
		assertEquals("1", post("/document/attachments/addFileRemarkAction.do", "type", "1", "fileid", f, "content", "remark of unsaved").trim());
		assertEquals("gone", runScheduledJob("documentDataHandlerTrigger", new String[] { "0", "50", "3", "*" },
				"select 'gone' from dual where not exists (select 1 from fileinfo_object where fileid=?)", f));
		assertNull(queryOne("select fileid from fileinfo_object_remark where fileid=?", f));
	}

	/** A payment planned after the contract job ran (the first one planned yesterday) is summed in by the next run: 500 + 300. */
	public void testContractJobAddsAPaymentPlannedAfterItsRun() throws Exception {
		login();
		long c = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into fin_cbs_baseinfo(contractid,contractname,contractsortid,finstatus,delflag) values(?,'续加合同',1,1,0)", c);
		exec("insert into fin_cbs_track(eventid,contractid,eventname,plandate,planfee,modifydate,delflag) values(?,?,'首付款','2026-10-10',500,sysdate - interval 1 day,0)", c, c);
		String sql = "select money from rpt_cbs_rec where contractid=? and paytype=1 and years='2026' and months='10' and money=?";
		assertEquals("500", runScheduledJob("indicatorContractTrigger", new String[] { "0", "0", "3", "*" }, sql, c, 500));
		exec("insert into fin_cbs_track(eventid,contractid,eventname,plandate,planfee,modifydate,delflag) values(?,?,'尾款','2026-10-20',300,sysdate,0)", c + 1, c);
		assertEquals("800", runScheduledJob("indicatorContractTrigger", new String[] { "0", "0", "3", "*" }, sql, c, 800));
	}

	/** The monthly project report job writes a row per project, its departments' resource budget included. */
	public void testMonthReportJobWritesTheProjects() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'月报项目',1,0,'9308',1,1,1,'2026-01-05','2026-06-30',sysdate,sysdate,1,0)", p, "M" + p);
		assertEquals("月报项目", runScheduledJob("pjMonthReportTrigger", new String[] { "0", "30", "6", "L" }, "select projectname from std_rpt_cover_fy_pjinfo where projectid=?", p));
	}

	/** A project given two managers on the access page no longer stops the monthly project report job: it and the project after it are written. */
	public void testMonthReportJobWritesAProjectWithTwoManagersAndTheNext() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag)"
				+ " values(?,?,'两经理月报',1,0,'9317',1,1,1,0),(?,?,'其后月报',1,0,'9318',1,1,1,0)", p, "D" + p, p + 1, "N" + p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "2",
				"idstr", "1," + liveNamesake("月报经理" + p, "Y" + p));
		assertEquals("其后月报", runScheduledJob("pjMonthReportTrigger", new String[] { "0", "30", "6", "L" }, "select projectname from std_rpt_cover_fy_pjinfo where projectid=?", p + 1));
		assertEquals("两经理月报", queryOne("select projectname from std_rpt_cover_fy_pjinfo where projectid=?", p));
	}

	/** The monthly project report adds up the site cost of each price tier, two tiers of the same cost included (16 days at 18500, 18.5 at 16000). */
	public void testMonthReportJobAddsTiersOfTheSameCost() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag)"
				+ " values(?,?,'分档月报',1,0,'9319',1,1,1,0)", p, "T" + p);
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (?, '项目经理', 0), (?, '工程师', 0)", p, p + 1);
		exec("insert into pj_resourcebudget_dc_his(budgetid, departmentid, resourcetypeid, projectid, projectver) values (?, 1, ?, ?, 1), (?, 1, ?, ?, 1)", p, p, p, p + 1, p + 1, p);
		exec("insert into pj_resourcebudgetfiscal_dc_his(budgetid, fiscalyear, projectver, workload) values (?, 2026, 1, 352), (?, 2026, 1, 407)", p, p + 1);
		try {
			assertEquals("592000", runScheduledJob("pjMonthReportTrigger", new String[] { "0", "30", "6", "L" }, "select round(basecost) from std_rpt_cover_fy_pjinfo where projectid=?", p));
		} finally {
			exec("delete from cfg_resourcetype where resourcetypeid in (?, ?)", p, p + 1);
		}
	}

	/**
	 * The nightly earned-value job (IndicatorEVSchedule) on the shipped catalogue writes a project's cost EV of the current fiscal
	 * period (plan 1000, 40% done, actual 500: EV 400, CPI 0.8, EAC 1250) into index_base_ev; the catalogue's EV source, work (15004),
	 * gives the EV summary (15256) and adds the forecast work (1259) to every object type.
	 */
	public void testEarnedValueJob() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,"
				+ "planstartdate,planenddate,completepercent,delflag) values(?,?,'挣值项目',1,0,'9309',1,1,1,sysdate - interval 30 day,sysdate + interval 30 day,40,0)", p, "E" + p);
		exec("insert into budgetdetails(id,projectid,costsubject,money,occurdate,delflag) values(?,?,1,1000,sysdate,0)", p, p);
		exec("insert into feedetails(id,projectid,costsubject,money,occurdate,delflag) values(?,?,1,500,sysdate,0)", p, p);
		assertEquals("15256 1259", runScheduledJob("indicatorEVTrigger", new String[] { "0", "15", "3", "*" },
				"select concat(e.indextype,' ',w.indextype) from index_rpt_ev e, index_rpt_work w where e.objectid=? and w.objectid=e.objectid and w.sorttype=1", p));
		assertEquals("1000 1000 400 500 0.8 1250",
				queryOne("select concat_ws(' ',planbac,planpv,planev,planac,plancpi,planeac) from index_base_ev where objectid=? and indextype=15001", p));
	}

	/**
	 * The workload job (IndicatorWorkSchedule, sort 1) sums a project's leaf tasks: plan 600+1200 minutes, actual 300+120: 30 and 7 hours;
	 * t2, whose only child was taken out of the plan, is a leaf again, in the plan and in its baseline.
	 */
	public void testWorkloadIndicatorJob() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'工作量项目',1,0,'9310',1,1,1,0)", p, "W" + p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planworkload,actualworkload,timesheetflag,delflag) values(?,?,'t1',600,300,0,0),(?,?,'t2',1200,120,0,0)", p, p, p + 1, p);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,taskname,planworkload,timesheetflag,delflag) values(?,?,?,'t3',60,0,1)", p + 2, p, p + 1);
		exec("insert into tk_baseinfo_his(taskver,taskid,projectid,parenttaskid,taskname,planworkload,timesheetflag,delflag)"
				+ " values(1,?,?,0,'t1',600,0,0),(1,?,?,0,'t2',1200,0,0),(1,?,?,?,'t3',60,0,1)", p, p, p + 1, p, p + 2, p, p + 1);
		assertEquals("30 7 30", runScheduledJob("indicatorWorkTrigger", new String[] { "0", "30", "3", "*" },
				"select concat_ws(' ',plan,actual,base) from index_base_work where objectid=? and indextype=1004", p));
		assertEquals("30 7", queryOne("select concat_ws(' ',plan,actual) from index_rpt_work where objectid=? and indextype=1256", p));
	}

	/**
	 * The project indicator job (ProjectIndicatorSchedule) answers a plan change (the calendar reschedules the project) with its task workload (1004),
	 * catalogued after the estimate (1001): 30 hours; and with its lights: the plan ended in January, so the duration light (sort 1),
	 * set on the indicator settings screen, is red, while the cost light (sort 2), which has no indicator set, stays 0.
	 */
	public void testProjectIndicatorJobComputesTheRequestedIndicator() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		setLights("pj", "1_1_1", "10", "20");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,planstartdate,planenddate,delflag)"
				+ " values(?,?,'请求项目',1,0,'9316',1,1,1,'2026-01-05','2026-01-30',0)", p, "Q" + p);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,planstartdate,planenddate,planduration,planworkload,timesheetflag,delflag) values"
				+ "(?,?,0,1,'1','0001','t1','2026-01-05','2026-01-06 23:59:59',960,600,0,0),(?,?,0,2,'2','0002','t2','2026-01-07','2026-01-09 23:59:59',1440,1200,0,0)", p, p, p + 1, p);
		try {
			post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", String.valueOf(p), "codetype", "UTF-8", "citems", "[]");
			assertEquals("2 0", runScheduledJob("projectIndicatorTrigger", new String[] { "0", "40", "3", "*" },
					"select concat_ws(' ',indicator1,indicator2) from indicator_rpt where objecttype=1 and objectid=?", p));
			assertEquals("30", queryOne("select plan from index_base_work where objectid=? and indextype=1004", p));
		} finally {
			exec("delete from obj_indicator_cfg where objecttype=1 and category=-1");
			for (String t : "index_base_work index_base_schd index_rpt_schd index_base_cp indicator_rpt pj_indicator_msg:projectid pj_indicator_view:projectid tk_baseinfo:projectid pj_baseinfo:projectid".split(" "))
				exec("delete from " + t.split(":")[0] + " where " + (t.contains(":") ? "projectid" : "objectid") + "=?", p);
		}
	}

	/**
	 * A run of the project indicator job that fails (here on the project's indicator row, which it cannot read) keeps the
	 * request queued and leaves the later runs to answer it once the row is mended. The job's running flag stayed set
	 * after the failure, so every later run returned at once, as did the hourly job before its timeout messages.
	 */
	public void testProjectIndicatorJobRunsAgainAfterAFailedRun() throws Exception {
		login();
		int p = (int) (System.currentTimeMillis() % 100000000L + 100000000L);
		addProject(p, "失败后项目", "F" + p);
		exec("insert into indicator_rpt(objecttype,objectid,indicator1) values(1,?,null)", p);
		int q = p + 1;
		addProject(q, "失败旁项目", "F" + q);
		try {
			post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", String.valueOf(p), "codetype", "UTF-8", "citems", "[]");
			post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", String.valueOf(q), "codetype", "UTF-8", "citems", "[]");
			// the request queued after the failing one is still answered in the same run
			assertEquals(String.valueOf(q), runScheduledJob("projectIndicatorTrigger", new String[] { "0", "40", "3", "*" },
					"select projectid from pj_indicator_view where projectid=?", q));
			assertNotNull(queryOne("select id from pj_indicator_msg where projectid=?", p));
			exec("delete from indicator_rpt where objectid=?", p);
			assertEquals(String.valueOf(p), runScheduledJob("projectIndicatorTrigger", new String[] { "0", "40", "3", "*" },
					"select projectid from pj_indicator_view where projectid=?", p));
			assertNull(queryOne("select id from pj_indicator_msg where projectid=?", p));
		} finally {
			for (String t : "index_base_work index_base_schd index_rpt_schd index_base_cp indicator_rpt pj_indicator_msg:projectid pj_indicator_view:projectid pj_baseinfo:projectid".split(" "))
				for (int id : new int[] { p, q })
					exec("delete from " + t.split(":")[0] + " where " + (t.contains(":") ? "projectid" : "objectid") + "=?", id);
		}
	}

	/** The schedule job (IndicatorDateSchedule, sort 2) spans a project's tasks: planned 03-02..03-20 (19 days), actual 03-03..03-06 (4 days). */
	public void testScheduleIndicatorJob() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'进度项目',1,0,'9311',1,1,1,0)", p, "S" + p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,actualstartdate,actualenddate,timesheetflag,delflag) values"
				+ "(?,?,'t1','2026-03-02','2026-03-11','2026-03-03','2026-03-06',0,0),(?,?,'t2','2026-03-05','2026-03-20','2026-03-05',null,0,0)", p, p, p + 1, p);
		assertEquals("2026-03-20 19 4", runScheduledJob("indicatorDateTrigger", new String[] { "0", "10", "3", "*" },
				"select concat_ws(' ',date_format(eplan,'%Y-%m-%d'),dplan,dactual) from index_base_schd where objectid=? and indextype=2004", p));
	}

	/** The schedule job's elapsed-duration indicator (CPDurCalc, 3008) of a project whose baseline starts tomorrow is 0 (it had a day, 10 of 10 days). */
	public void testElapsedDurationOfABaselineStartingTomorrow() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'基线项目',1,0,'9311',1,1,1,0)", p, "B" + p);
		String d = "trunc(sysdate)+interval 1 day,trunc(sysdate)+interval 10 day,0,0)";
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,timesheetflag,delflag) values(?,?,'t1'," + d, p, p);
		exec("insert into tk_baseinfo_his(taskid,projectid,taskname,taskver,planstartdate,planenddate,timesheetflag,delflag) values(?,?,'t1',1," + d, p, p);
		try {
			assertEquals("0", runScheduledJob("indicatorDateTrigger", new String[] { "0", "10", "3", "*" },
					"select actual from index_base_cp where objectid=? and indextype=3008", p));
		} finally {
			exec("delete from index_rpt_schd where objectid=?", p);
			exec("delete from index_base_schd where objectid=?", p);
			exec("delete from index_base_cp where objectid=?", p);
			exec("delete from tk_baseinfo_his where projectid=?", p);
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/**
	 * The schedule job computes sort 2, then sort 3, and keeps a project's done mark of each (obj_indicator_crt): writing the sort 3
	 * mark deleted every mark of the project's id, so its sort 2 mark was lost.
	 */
	public void testScheduleJobKeepsTheDoneMarksOfBothSorts() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'标记项目',1,0,'9311',1,1,1,0)", p, "K" + p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,timesheetflag,delflag) values(?,?,'t1','2026-03-02','2026-03-11',0,0)", p, p);
		try {
			assertEquals("3", runScheduledJob("indicatorDateTrigger", new String[] { "0", "10", "3", "*" },
					"select sorttype from obj_indicator_crt where objecttype=1 and objectid=? and sorttype=3", p));
			assertEquals("2", queryOne("select sorttype from obj_indicator_crt where objecttype=1 and objectid=? and sorttype=2", p));
		} finally {
			for (String t : "obj_indicator_crt index_rpt_schd index_base_schd index_base_cp tk_baseinfo:projectid pj_baseinfo:projectid".split(" "))
				exec("delete from " + t.split(":")[0] + " where " + (t.contains(":") ? "projectid" : "objectid") + "=?", p);
		}
	}

	/** The cost job (IndicatorCostSchedule) also computes income (sort 8) from the finance budget: plan 5000, actual 1200. */
	public void testIncomeIndicatorJob() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,labor,delflag) values ('1',91,0,'合同收入',0,0)");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'收入项目',1,0,'9312',1,1,1,0)", p, "I" + p);
		exec("insert into pj_financebudget(projectid,paraid,financetypeid,planbudget,actualbudget,delflag) values (?,'1',91,5000,1200,0)", p);
		try {
			assertEquals("5000", runScheduledJob("indicatorCostTrigger", new String[] { "0", "5", "3", "*" },
					"select plan from index_base_income where objectid=? and indextype=8001", p));
			assertEquals("1200", queryOne("select actual from index_base_income where objectid=? and indextype=8004", p));
			assertEquals("1200 0", queryOne("select concat_ws(' ',actual,forcast) from index_rpt_income where objectid=? and indextype=8257", p));
		} finally {
			exec("delete from cfg_financeaccountpara where paraid='1' and financetypeid=91");
		}
	}

	/**
	 * The contract job (IndicatorContractSchedule) computes a contract's payments (sort 32) and its project's fund (sort 16):
	 * planned 1000 (past) + 500 (to come), paid 600: 900 still to pay, 400 of it overdue; the project's fund plan 1500.
	 */
	public void testContractAndFundIndicatorJob() throws Exception {
		login();
		long c = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'回款项目',1,0,'9313',1,1,1,0)", c, "F" + c);
		exec("insert into fin_cbs_baseinfo(contractid,contractname,contractsortid,contracttypeid,finstatus,sumfee,delflag) values(?,'指标合同',1,0,1,1500,0)", c);
		exec("insert into fin_cbs_wbs_relation(contractid,projectid) values(?,?)", c, c);
		exec("insert into fin_cbs_track(eventid,contractid,eventname,plandate,planfee,modifydate,delflag) values(?,?,'首付款','2020-01-10',1000,sysdate,0),(?,?,'尾款','2099-01-10',500,sysdate,0)",
				c, c, c + 1, c);
		exec("insert into fin_cbs_track_actual(uuid,eventid,actualdate,actualfee) values(?,?,'2020-01-20',600)", "A" + c, c);
		// one answer for both rows: the job's batch writes them one after the other
		assertEquals("600 900 400 1500", runScheduledJob("indicatorContractTrigger", new String[] { "0", "0", "3", "*" },
				"select concat_ws(' ',c.payed,c.notpayed,c.npd,r.plan) from index_rpt_contract c, index_rpt_revenue r where c.objectid=? and c.indextype=32001"
						+ " and r.objectid=c.objectid and r.indextype=16001 and r.plan is not null and c.npd is not null", c));
	}

	/** The work-rate job (IndicatorPointSchedule, sort 255): a finished task planned at 480 minutes (8 hours) in the last version, 6+4 approved hours: 80%. */
	public void testWorkRateIndicatorJob() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,timesheetmode,delflag) values(?,?,'工时率项目',1,0,'9314',1,1,2,2,0)", p, "R" + p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planworkload,completepercent,timesheetflag,delflag) values(?,?,'完成任务',480,1,0,0)", p, p);
		exec("insert into tk_baseinfo_his(taskid,projectid,taskname,planworkload,taskver,timesheetflag,delflag) values(?,?,'完成任务',360,1,0,0),(?,?,'完成任务',480,2,0,0)", p, p, p, p);
		exec("insert into wk_timesheet(timesheetid,projectid,taskid,userid,delflag) values(?,?,?,1,0)", p, p, p);
		exec("insert into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,submitstate,approvalstate,timesheetdate) values"
				+ "(?,?,6,1,1,1,'2026-03-02'),(?,?,4,0,1,1,'2026-03-03'),(?,?,5,0,1,0,'2026-03-04')", p, p, p + 1, p, p + 2, p);
		assertEquals("80", runScheduledJob("indicatorPointTrigger", new String[] { "0", "25", "3", "*" },
				"select workp from index_rpt_point where objectid=? and indextype=255001", p));
	}

	/** The daily reminder job (CronScheduleDayNotify) reminds once of a payment due in two days (notifyday 2), however many plans follow it, and not yet of one due in three. */
	public void testDayNotifyJobRemindsOfAPaymentOnce() throws Exception {
		login();
		long c = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into cfg_msgschedule(msgscheduleid,title,isuse,mailflag,timetriger,notifyrole,notifyrole1,notifyrole2,notifyrole3,notifyrole4,time1,time2,time3,time4,notifyday)"
				+ " values(?,'48',1,0,'1','0','0','0','0','0','0','0','0','0',2)", c);
		exec("insert into fin_cbs_baseinfo(contractid,contractname,contractsortid,contracttypeid,finstatus,delflag) values(?,'提醒合同',1,0,1,0)", c);
		exec("insert into fin_cbs_track(eventid,contractid,eventname,plandate,planfee,modifydate,delflag) values"
				+ "(?,?,'首付款',trunc(sysdate)+interval 2 day,500,sysdate,0),(?,?,'尾款',trunc(sysdate)+interval 30 day,300,sysdate,0),(?,?,'中期款',trunc(sysdate)+interval 3 day,1,sysdate,0)", c, c, c + 1, c, c + 2, c);
		try {
			assertNotNull(runScheduledJob("dayNotifyTrigger", new String[] { "0", "0", "7", "*" },
					"select count(*) from pj_alert where trigertype=48 and relatedid=? having count(*)>0", c));
			Thread.sleep(1000);
			assertEquals("1", queryOne("select count(*) from pj_alert where trigertype=48 and relatedid=?", c));
			assertEquals("0", queryOne("select count(*) from pj_alert where trigertype=48 and relatedid=?", c + 2));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=48 and relatedid in (?,?))", c, c + 2);
			exec("delete from pj_alert where trigertype=48 and relatedid in (?,?)", c, c + 2);
			exec("delete from cfg_msgschedule where msgscheduleid=?", c);
			exec("delete from fin_cbs_track where contractid=?", c);
			exec("delete from fin_cbs_baseinfo where contractid=?", c);
		}
	}

	/**
	 * The deviation job (CronScheduleWarpNotify) warns of a project's schedule variance of 15 (above the warning level 10, up to
	 * the alert level 20) while another project's indicators were only saved on its summary screen, its variances not yet computed;
	 * and alerts of the cost variance 25 (above 20) of the row saved there.
	 */
	public void testDeviationJobWarnsOfAScheduleVariance() throws Exception {
		login();
		long a = ProjectTestCase.newProject("未算偏差项目"), b = ProjectTestCase.newProject("进度偏差项目");
		for (String[] s : new String[][] { { "39", "10" }, { "40", "20" }, { "41", "10" }, { "42", "20" } })
			post("/system/msgConfig/addMsgConfigAction.do", "title", s[0], "msgScheduleID", "0", "content", "进度偏差", "isUse", "1",
					"timeTriger", "1", "notifyday", "0", "warpscope", s[1], "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			for (long p : new long[] { a, b })
				assertTrue(post("/wbs/project/summary/projectIndicatorAction.do", "projectID", String.valueOf(p), "action", "saveIndicator", "SCHEDULEINDICATOR", "1",
						"COSTINDICATOR", "1", "RISKINDICATOR", "1", "BENEFITINDICATOR", "1").contains("成功保存"));
			exec("update pj_indicatorinfo set schedulevariance='15',costvariance='25' where projectid=?", b);
			assertEquals("39 42", runScheduledJob("warpNotifyTrigger", new String[] { "0", "0", "2", "*" },
					"select group_concat(trigertype order by trigertype separator ' ') from pj_alert where projectid=? having count(*)>1", b));
			assertEquals("0", queryOne("select count(*) from pj_alert where projectid=?", a));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where projectid in (?,?))", a, b);
			exec("delete from pj_alert where projectid in (?,?)", a, b);
			exec("delete from cfg_msgschedule where title in ('39','40','41','42')");
			exec("delete from pj_indicatorinfo where projectid in (?,?)", a, b);
			exec("delete from wbs_calendar where projectid in (?,?)", a, b);
			exec("delete from pj_baseinfo where projectid in (?,?)", a, b);
		}
	}

	/**
	 * The light job (IndicatorLightSchedule), with lights of the shipped indicators set on the indicator settings screen, rates a task's
	 * duration variance (1) as it rates a phase's: planned 10 days, forecast 15, +50% over the red limit 20. A task written without
	 * metatype (as a resource request writes it) gets its light too. A project's delayed-payment ratio (18): a 400 plan of its 1000
	 * contract, paid late in two parts, is 40%. A project's milestone deviation rate (4): 3 of its 8 milestones missed is 37.5%.
	 */
	public void testLightJobRatesTaskDurationVariance() throws Exception {
		login();
		long t = System.currentTimeMillis() % 100000000L + 100000000L;
		setLights("task", "31_1_1", "10", "20");
		setLights("pj", "1_1_4", "30", "50", "1_8_18", "30", "50");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,metatype,milestoneortask,planstartdate,planenddate,forecaststartdate,forecastenddate,timesheetflag,delflag) values"
				+ "(?,?,'延期任务',0,0,'2026-11-02','2026-11-11','2026-11-02','2026-11-16',0,0)", t, t);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,milestoneortask,planstartdate,planenddate,timesheetflag,delflag) values(?,?,'申请任务',0,'2026-11-02','2026-11-11',0,0)", t + 1, t);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'回款项目',1,0,'9315',1,1,1,0)", t + 2, "L" + t);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag) values(?,?,'节点项目',1,0,'9316',1,1,1,0)", t + 3, "M" + t);
		for (int i = 1; i <= 8; i++) {
			exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,delflag) values(?,?,0,'节点',3,?,0)", t + 3 + i, t + 3, "000" + i);
			if (i <= 3) exec("insert into indicator_rpt(objecttype,objectid,indicator1) values(23,?,2)", t + 3 + i);
		}
		String c = post("/finance/addContractInfoAction.do", "contractID", "0", "contractName", "延迟合同", "contractTypeID", "0", "contractSortID", "1", "finstatus", "902",
				"departmentID", "1", "subscribeDate", "2026-01-05", "moneyTypeID", "1", "origialCapital", "1000", "currencyRate", "1", "sumFee", "1000", "parentContractID", "0");
		c = c.substring(c.indexOf("id=\"contractID\">") + 16, c.indexOf("</td>", c.indexOf("id=\"contractID\">")));
		get("/finance/addContractAccessAction.do?contractID=" + c + "&projectID=" + (t + 2));
		String e = post("/finance/contractTrackAction.do", "themethod", "savePlanIncome", "contractid", c, "planName", "一期", "planDate", "2026-01-10", "planFee", "400", "planPercent", "40", "objectID", "9");
		e = e.substring(e.lastIndexOf(":'") + 2, e.lastIndexOf("'}"));
		for (String d : new String[] { "2026-01-20", "2026-02-01" })
			post("/finance/contractTrackAction.do", "themethod", "saveActualIncome", "contractid", c, "eventid", e, "eventname", "一期", "planDate", d, "planFee", "200",
					"planPercent", "20", "sumfee", "1000", "sumActualFee", "0", "objectID", "9");
		try {
			// the projects are written last
			assertEquals("40", runScheduledJob("indicatorLightTrigger", new String[] { "0", "20", "3", "*" },
					"select variance4 from indicator_rpt where objecttype=1 and objectid=? and variance4>0", t + 2));
			assertEquals("2 50.0", queryOne("select concat_ws(' ',scheduleindicator,schedulevariable) from pj_schedule_indicator where id=? and type=1", t));
			assertEquals("0", queryOne("select scheduleindicator from pj_schedule_indicator where id=? and type=1", t + 1));
			assertEquals("37.5", queryOne("select variance1 from indicator_rpt where objecttype=1 and objectid=?", t + 3));
		} finally {
			exec("delete from obj_indicator_cfg where objecttype in (1,31) and category=-1");
			exec("delete from pj_schedule_indicator where id in (?,?)", t, t + 1);
			exec("delete from indicator_rpt where objectid in (?,?,?) and objecttype in (1,31)", t, t + 1, t + 2);
			exec("delete from pj_baseinfo where projectid in (?,?)", t + 2, t + 3);
			exec("delete from tk_baseinfo where projectid=?", t);
			exec("delete from indicator_rpt where objecttype in (1,23) and objectid between ? and ?", t + 3, t + 11);
			exec("delete from pj_phase where projectid=?", t + 3);
		}
	}

	/**
	 * The project job (ScheduleProjectAutoCount, trackProject) of a project whose work is summed from timesheets:
	 * a task with no approved assignment keeps its 100 planned minutes (read in hours, written back in minutes); the job then writes
	 * the project's earned value rows of the fiscal period (genEVReport).
	 */
	public void testProjectJobKeepsThePlannedMinutesOfATaskWithoutAssignment() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,effortmode,timesheetmode,planstartdate,planenddate,delflag)"
				+ " values(?,?,'工时汇总项目',1,0,?,1,1,2,2,curdate(),adddate(curdate(),60),0)", p, "H" + p, String.valueOf(p));
		exec("insert into tk_baseinfo(taskid,projectid,taskname,sequencekey,milestoneortask,timesheetflag,delflag,planworkload,actualworkload,planstartdate,planenddate)"
				+ " values(?,?,'未指派任务','0001',0,0,0,100,0,curdate(),curdate())", p + 1, p);
		try {
			// the job ends each project by taking its plan dates from its tasks
			assertEquals("100", runScheduledJob("projectAutoCountTrigger", new String[] { "0", "0", "1", "*" },
					"select t.planworkload from tk_baseinfo t, pj_baseinfo p where t.taskid=? and p.projectid=t.projectid and p.planenddate=t.planenddate", p + 1));
			// and writes the project's earned value of the fiscal period (rpt_projectev) after it
			String ev = null;
			for (int i = 0; i < 40 && ev == null; i++) {
				Thread.sleep(150);
				ev = queryOne("select count(*) from rpt_projectev where projectid=? having count(*)=4", p);
			}
			assertEquals("4", ev);
		} finally {
			exec("delete from rpt_projectev where projectid=?", p);
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** The project job run again after a further cost of 200 writes the cost row's variance from the new figures (-500), not from the row's old ones (-300). */
	public void testProjectJobRewritesTheCostVarianceFromTheNewFigures() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 100000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,planstartdate,planenddate,delflag)"
				+ " values(?,?,'偏差项目',1,0,?,1,1,curdate(),adddate(curdate(),60),0)", p, "V" + p, String.valueOf(p));
		exec("insert into feedetails(id,projectid,costsubject,money,occurdate,delflag) values(?,?,'2',300,sysdate,0)", p, p);
		try {
			assertEquals("-300", runScheduledJob("projectAutoCountTrigger", new String[] { "0", "0", "1", "*" },
					"select cast(costvar as decimal(10,0)) from rpt_projectev where projectid=? and evtype=0", p));
			exec("insert into feedetails(id,projectid,costsubject,money,occurdate,delflag) values(?,?,'2',200,sysdate,0)", p + 1, p);
			assertEquals("-500", runScheduledJob("projectAutoCountTrigger", new String[] { "0", "0", "1", "*" },
					"select cast(costvar as decimal(10,0)) from rpt_projectev where projectid=? and evtype=0 and ac=500", p));
		} finally {
			exec("delete from rpt_projectev where projectid=?", p);
			exec("delete from feedetails where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** The project job sums a task's approved timesheet hours (timesheetCostFee2) into its actual minutes: 7.3 hours are 438 minutes. */
	public void testProjectJobKeepsTheDecimalsOfTheTimesheetHours() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 500000000L;
		insertTimesheetProject(p, "1", "curdate()", 7.3);
		try {
			assertEquals("438", projectJobActualMinutes("actuallaborCostMode", p));
		} finally {
			deleteTimesheetProject(p);
		}
	}

	/**
	 * The project job writes an assigned task's planned work back in minutes: the assignment's 438 minutes while no hours are booked,
	 * 7.3 approved hours with 2.3 left (576) and 7.3 hours at 40% done (1095).
	 */
	public void testProjectJobKeepsThePlannedMinutesOfAssignedTasks() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 800000000L;
		insertTimesheetProject(p, "1", "curdate()", 7.3);
		exec("update wk_timesheet set aforecastremainwork=2.3 where timesheetid=?", p + 3);
		for (int i = 5; i <= 7; i += 2) {
			exec("insert into tk_baseinfo(taskid,projectid,taskname,sequencekey,milestoneortask,timesheetflag,delflag,planworkload,actualworkload) values(?,?,'指派任务',?,0,0,0,438,0)", p + i, p, "000" + i);
			exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,submitstatus,approvalstatus,workinbudget) values(?,?,?,1,1,1,438)", p + i + 1, p + i, p);
		}
		exec("insert into wk_timesheet(timesheetid,projectid,taskid,userid,timestartdate,timeenddate,delflag,acompletepercent) values(?,?,?,1,curdate(),curdate(),0,40)", p + 9, p, p + 7);
		exec("insert into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,timesheetdate,approvalstate,delflag) values(?,?,7.3,0,curdate(),1,0)", p + 10, p + 9);
		try {
			projectJobActualMinutes("actuallaborCostMode", p);
			assertEquals("576", queryOne("select planworkload from tk_baseinfo where taskid=?", p + 1));
			assertEquals("438 438", queryOne("select concat(t.planworkload,' ',a.workinbudget) from tk_baseinfo t, tk_assignment a where t.taskid=? and a.taskid=t.taskid", p + 5));
			assertEquals("1095", queryOne("select planworkload from tk_baseinfo where taskid=?", p + 7));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid=?", p + 9);
			deleteTimesheetProject(p);
		}
	}

	/**
	 * With phases shown on timesheets (TK_PHASE_DISPLAY), the project job writes a phase's actual work in days, as the phase's planned
	 * work is kept and as the phase card counts the phase's approved hours (hours / 8): 16 hours on the phase show 2.0 on its card
	 * beside its 2 planned days; they showed 16.0.
	 */
	public void testProjectJobWritesThePhasesActualWorkInDays() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 700000000L;
		insertTimesheetProject(p, "1", "curdate()", 16);
		exec("update pj_baseinfo set timesheetmode=1 where projectid=?", p);
		exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,phasetype,sequencekey,planworkload,currentphase,initphase,ismantory,"
				+ "methodtemplateid,percent,completepercent,phasestatus,approvalstatus,fixworkflow,delflag) values(?,?,0,'设计',0,0,'0001',2,0,0,0,0,0,0,0,0,0,0)", p + 5, p);
		exec("update wk_timesheet set taskphase=? where timesheetid=?", p + 5, p + 3);
		exec("update cfg_dictionarypara set paravalue='true' where paratypename='TK_PHASE_DISPLAY'");
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("actuallaborCostMode", "1");
		try {
			assertNotNull(runScheduledJob("projectAutoCountTrigger", new String[] { "0", "0", "1", "*" },
					"select actualworkload from pj_phase where phaseid=? and actualworkload is not null", p + 5));
			String page = post("/phase/initPhaseInfoAction.do", "projectID", String.valueOf(p), "phaseID", String.valueOf(p + 5), "phaseOrStep", "0");
			assertTrue(page, page.contains("<th>actualWorkload</th><td>2.0<"));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("actuallaborCostMode", "0");
			exec("update cfg_dictionarypara set paravalue='false' where paratypename='TK_PHASE_DISPLAY'");
			exec("delete from pj_phase where projectid=?", p);
			deleteTimesheetProject(p);
		}
	}

	/** Runs the project job with the operation option on (then off again) and answers the actual minutes it wrote to the project's task. */
	private String projectJobActualMinutes(String option, long p) throws Exception {
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown(option, "1");
		try {
			return runScheduledJob("projectAutoCountTrigger", new String[] { "0", "0", "1", "*" },
					"select actualworkload from tk_baseinfo where taskid=? and actualworkload<>0", p + 1);
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown(option, "0");
		}
	}

	/** A project with one task of 480 planned minutes assigned to the user, and his approved timesheet of the hours on the day (an SQL date). */
	private static void insertTimesheetProject(long p, String userid, String day, double hours) throws Exception {
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,effortmode,timesheetmode,planstartdate,planenddate,delflag)"
				+ " values(?,?,'工时项目',1,0,?,1,1,2,2,curdate(),adddate(curdate(),60),0)", p, "H" + p, String.valueOf(p));
		exec("insert into tk_baseinfo(taskid,projectid,taskname,sequencekey,milestoneortask,timesheetflag,delflag,planworkload,actualworkload) values(?,?,'填报任务','0001',0,0,0,480,0)", p + 1, p);
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,submitstatus,approvalstatus,workinbudget) values(?,?,?,?,1,1,480)", p + 2, p + 1, p, userid);
		exec("insert into wk_timesheet(timesheetid,projectid,taskid,userid,timestartdate,timeenddate,delflag) values(?,?,?,?," + day + "," + day + ",0)", p + 3, p, p + 1, userid);
		exec("insert into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,timesheetdate,approvalstate,delflag) values(?,?,?,0," + day + ",1,0)", p + 4, p + 3, hours);
	}

	private static void deleteTimesheetProject(long p) throws Exception {
		exec("delete from wk_timesheetdetail where timesheetid=?", p + 3);
		for (String table : "wk_timesheet tk_assignment rpt_projectev tk_baseinfo pj_baseinfo".split(" "))
			exec("delete from " + table + " where projectid=?", p);
	}

	/**
	 * With hours costed by resource type and a labor finance type required, the project job rates yesterday's timesheet of a user whose
	 * type was changed today (user screen) by the type he had then, which has a rate; the new one has none and would stop the job.
	 */
	public void testProjectJobRatesATimesheetByTheTypeTheUserHadThen() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 600000000L;
		int type = (int) (p % 1000000) + 1000000;
		exec("insert into cfg_resourcetype(resourcetypeid,name,resourcetypecode,financetypeid,delflag) values(?,'旧类型',?,15,0)", type, "T" + type);
		exec("insert into res_rate(rateid,resourcetypeid,projectid,hourrate,delflag) values(?,?,?,50,0)", p, type, p);
		String[] user = { "userName", "改类型" + p, "userFrom", "1", "offlineusr", "1", "loginName", "t" + p, "password", "p", "employeeCode", "T" + p,
				"attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "userID", "0", "resourceTypeID", String.valueOf(type) };
		String page = post("/org/addUserInfoAction.do", user);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td id=\"userID\">(\\d+);message=add</td>").matcher(page);
		assertTrue(page, m.find());
		user[user.length - 3] = m.group(1);
		user[user.length - 1] = "2";
		assertTrue(post("/org/addUserInfoAction.do", user).contains("成功更新"));
		insertTimesheetProject(p, m.group(1), "curdate()-interval 1 day", 8);
		try {
			assertEquals("480", projectJobActualMinutes("actuallaborFeetMode", p));
		} finally {
			deleteTimesheetProject(p);
			post("/org/deleteUserInfoAction.do", "userID", m.group(1));
			exec("delete from org_user_his where userid=?", m.group(1));
			exec("delete from res_rate where rateid=?", p);
			exec("delete from cfg_resourcetype where resourcetypeid=?", type);
		}
	}

	/**
	 * The resource load job (ResourceCountSchedule, ResLoadTable first) over a week that the newer timesheet grid saved and the
	 * approver approved: the grid writes no approved completion (acompletepercent, aforecastremainwork), which the job reads as
	 * numbers, so they start at 0; they were left empty and the job stopped at the first such timesheet and wrote no load. The
	 * timesheet ends on a week's first day (Monday), which counts in that week; it fell out of every week and went to this week.
	 */
	public void testResourceLoadJobCountsHoursApprovedOnTheGrid() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 300000000L;
		String mon = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).minusWeeks(11).toString(), tue = java.time.LocalDate.parse(mon).minusDays(6).toString();
		exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", p);
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,delflag,type,timesheetmode,effortmode,isopitem,currentstatus) values(?,'负荷工时',?,0,0,2,0,0,?)", p, "R" + p, p);
		exec("insert into pj_assignment(projectid,userid) values(?,1)", p);
		try {
			assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", tue, "endDate", mon, "projectID", String.valueOf(p), "taskName", "负荷",
					"taskID", "", "workItemID", "").trim());
			String t = queryOne("select taskid from tk_baseinfo where projectid=?", p);
			assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", tue, "endDate", mon, "type", "1",
					"para", "5{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + p + ",," + t).trim());
			String ts = queryOne("select timesheetid from wk_timesheet where taskid=?", t);
			assertEquals("{success:true}", post("/timesheet/approveTimeSheetAction.do", "startDate", tue, "endDate", mon, "para", ts, "type", "0", "role", "1").trim());
			assertEquals("5", runScheduledJob("resourceCountTrigger", new String[] { "0", "0", "4", "*" },
					"select timesheetwork from res_load where userid=1 and startdate=? and timesheetwork>0", mon));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", p);
			for (String table : "wk_timesheetapproval wk_timesheet wk_timesheetshow tk_assignment tk_baseinfo pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + table + " where " + (table.equals("wk_timesheetapproval") ? "timesheetid in (select timesheetid from wk_timesheet where projectid=?)" : "projectid=?"), p);
			exec("delete from workprocess_stat where statid=?", p);
		}
	}

	/**
	 * The resource load job run on the last day of a week (the start day of the week set to tomorrow) writes the week
	 * history of that week, which ends today: the day was compared with the week's last day by reference, never equal,
	 * so the job wrote the week before again.
	 */
	public void testWeekHistoryJobOnTheLastDayOfTheWeekWritesThatWeek() throws Exception {
		login();
		java.time.LocalDate today = java.time.LocalDate.now();
		String saved = queryOne("select startdayofweek from cfg_system");
		exec("update cfg_system set startdayofweek=?", (today.getDayOfWeek().getValue() % 7 + 1) % 7);
		try {
			assertEquals("1", runScheduledJob("resourceCountTrigger", new String[] { "0", "0", "4", "*" },
					"select userid from res_week_his_load where userid=1 and startdate=?", today.minusDays(6).toString()));
		} finally {
			exec("update cfg_system set startdayofweek=?", saved);
			exec("delete from res_week_his_load where startdate=?", today.minusDays(6).toString());
		}
	}

	/** The resource load job run twice in a week keeps one completion of the week (and of the day) per task: the later one. */
	public void testResourceLoadJobRunTwiceKeepsOneCompletionOfTheWeek() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 400000000L;
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,delflag,type) values(?,'两次负荷',?,0,0)", p, "L" + p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,completepercent,timesheetflag,delflag) values(?,?,'两次',trunc(sysdate),trunc(sysdate),30,0,0)", p, p);
		exec("insert into rpt_schdinfo(rptid,fromdate) values(177,date'2026-01-01')");
		try {
			String done = "select lastdate from rpt_schdinfo where rptid=177 and lastdate is not null";
			assertNotNull(runScheduledJob("resourceCountTrigger", new String[] { "0", "0", "4", "*" }, done));
			exec("update rpt_schdinfo set lastdate=null");
			exec("update tk_baseinfo set completepercent=40 where taskid=?", p);
			assertNotNull(runScheduledJob("resourceCountTrigger", new String[] { "0", "0", "4", "*" }, done));
			assertEquals("1 40 1 40", queryOne("select (select count(*)||' '||max(completepercent) from tk_cp_his where taskid=?)||' '||"
					+ "(select count(*)||' '||max(completepercent) from tk_cp_day_his where taskid=?) from dual", p, p));
		} finally {
			exec("delete from rpt_schdinfo where rptid=177");
			exec("delete from tk_cp_his where taskid=?", p);
			exec("delete from tk_cp_day_his where taskid=?", p);
			exec("delete from tk_baseinfo where taskid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/**
	 * Sets the lights of an object type (pj, task, ...) on the indicator settings screen, for every category: each entry
	 * ("objecttype_sort_indicator", lower and upper limit) chosen.
	 */
	private static void setLights(String type, String... entries) throws Exception {
		java.util.List<String> p = new java.util.ArrayList<String>(java.util.Arrays.asList("type", type, "fcategory", "-1", "indic", String.valueOf(entries.length / 3)));
		String names = "";
		for (int i = 0; i < entries.length; i += 3) {
			names += (i > 0 ? "," : "") + entries[i];
			p.addAll(java.util.Arrays.asList("val_" + entries[i] + "1", entries[i + 1], "val_" + entries[i] + "2", entries[i + 2], "indic" + i / 3, entries[i]));
		}
		p.add("valueName");
		p.add(names);
		assertTrue(post("/system/indicator/updateIndicatorsConfigAction.do", p.toArray(new String[0])).contains("成功"));
	}
}
