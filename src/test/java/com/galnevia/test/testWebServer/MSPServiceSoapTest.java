package com.galnevia.test.testWebServer;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import com.galnevia.WebTestCase;

/**
 * The web service that the MS Project desktop client calls (Axis, /project/services/MSPService), driven by the
 * code's own SOAP client TestService: getHostDate gives the server's date and first day of the week;
 * getProjectList(user, password) checks the login first and answers "01" when it fails (the list itself:
 * MSPProjectListTest).
 */
public class MSPServiceSoapTest extends WebTestCase {

	public void testHostDateAndLogin() throws Exception {
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String r = client.testService("MSPService", "getHostDate", new String[0], new String[0]);
		assertTrue(r, r.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ","));

		r = client.testService("MSPService", "getProjectList", new String[] { "usr", "pwd" }, new String[] { "admin", "wrong" });
		assertEquals("01", r);
	}

	private static String task(int uid, String name, String links) {
		return planTask(uid, name, "2027-01-04T08:00:00", "2027-01-05T17:00:00", links);
	}

	/**
	 * A plan of a project kept in MS Project (pptype 0, checked out by the administrator) is uploaded as the
	 * client sends it (appendString, then upload), edited and uploaded again: the second upload updates the
	 * tasks and the link's lag instead of failing on the tasks' control option (tk_baseinfo.option1, which no
	 * insert writes) and instead of adding the link again (the upload writes no relatetype and finds the links
	 * it wrote by relatetype 0).
	 */
	public void testPlanUploadedAgainUpdatesTasksAndLinks() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype) values (9661, 'MSPU', 'MSPU', 0, '9661', 1, 0, 0, 0)");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String[] p = { "sFileName", "sReserve", "xmlname" }, u = { "admin", "admin", "9661,MSPU" };
		try {
			for (String lag : new String[] { "0", "4800" }) {
				exec("update pj_baseinfo set checkoutflag=1, checkoutuserid=1 where projectid=9661");
				String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
						+ task(0, "MSPU", "") + task(1, "Design", "") + task(2, "Build" + lag, "<PredecessorLink><PredecessorUID>1</PredecessorUID><Type>1</Type><LinkLag>" + lag + "</LinkLag></PredecessorLink>")
						+ "</Tasks><Resources/><Assignments/></Project>";
				assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9661,MSPU", xml }));
				assertEquals("00", client.testService("MSPService", "upload", p, u));
			}
			assertEquals("Build4800", queryOne("select taskname from tk_baseinfo where projectid=9661 and mspwbsid=2"));
			assertEquals("1", queryOne("select count(*) from tk_taskrelation where projectid=9661"));
			assertEquals("4800", queryOne("select bufferdays from tk_taskrelation where projectid=9661"));
		} finally {
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9661");
		}
	}

	/**
	 * The days of an uploaded plan's calendar take their item ids from the calendar item counter, as the system
	 * calendar's items do; they took them from the calendar counter, so a system calendar day added later could get
	 * the same id, and deleting that day deleted the plan's day too.
	 */
	public void testUploadedCalendarDaysTakeCalendarItemIds() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, checkoutflag, checkoutuserid) values (9662, 'MSPC', 'MSPC', 0, '9662', 1, 0, 0, 0, 1, 1)");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String[] u = { "admin", "admin", "9662,MSPC" };
		try {
			String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays>"
					+ "<WeekDay><DayType>0</DayType><DayWorking>0</DayWorking><TimePeriod><FromDate>2027-03-01T00:00:00</FromDate><ToDate>2027-03-01T23:59:00</ToDate></TimePeriod></WeekDay>"
					+ "</WeekDays></Calendar></Calendars><Tasks>" + task(0, "MSPC", "") + task(1, "Design", "") + "</Tasks><Resources/><Assignments/></Project>";
			assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9662,MSPC", xml }));
			assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, u));
			assertEquals(queryOne("select uidvalue from uidgenerator where uidname='calendaritemId'"),
					queryOne("select i.itemid from cfg_calendaritem i, cfg_calendar c where i.calendarid=c.calendarid and c.projectid=9662"));
		} finally {
			exec("delete from cfg_calendaritem where calendarid in (select calendarid from cfg_calendar where projectid=9662)");
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9662");
		}
	}

	/**
	 * A task without an actual start and with nothing done is uploaded as not started (taskstatus 0), as the Gantt
	 * saves it, on the first upload and on the next; an empty ActualStart was taken for a start (status 1, in progress).
	 */
	public void testTaskNotStartedKeepsStatusNotStarted() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype) values (9663, 'MSPN', 'MSPN', 0, '9663', 1, 0, 0, 0)");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String[] u = { "admin", "admin", "9663,MSPN" };
		String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
				+ task(0, "MSPN", "") + task(1, "Design", "") + "</Tasks><Resources/><Assignments/></Project>";
		try {
			for (int i = 0; i < 2; i++) {
				exec("update pj_baseinfo set checkoutflag=1, checkoutuserid=1 where projectid=9663");
				assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9663,MSPN", xml }));
				assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, u));
				assertEquals("0", queryOne("select taskstatus from tk_baseinfo where projectid=9663 and mspwbsid=1"));
			}
		} finally {
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9663");
		}
	}

	/**
	 * The plan file that the client sends beside the plan (CreateBlankFile, then the upload names it <projectid>.mpp) is
	 * handed back by download as the address the client fetches it from (mspFile, then the file name); mspFile was
	 * set nowhere, so download answered "null9664.mpp".
	 */
	public void testDownloadGivesAddressOfUploadedPlanFile() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, checkoutflag, checkoutuserid) values (9664, 'MSPD', 'MSPD', 0, '9664', 1, 0, 0, 0, 1, 1)");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String[] u = { "admin", "admin", "9664,MSPD" };
		try {
			// the size goes as an int, which TestService does not send
			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress(new URL(BASE + "/services/MSPService"));
			call.addParameter("filename", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("numsize", Constants.XSD_INT, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName(client.url, "CreateBlankFile"));
			assertEquals("", call.invoke(new Object[] { "9664_admin.mpp.tmp", new Integer(3) }));
			String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
					+ task(0, "MSPD", "") + task(1, "Design", "") + "</Tasks><Resources/><Assignments/></Project>";
			assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9664,MSPD", xml }));
			assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, u));
			String url = client.testService("MSPService", "download", new String[] { "sFileName", "sReserve", "xmlname", "mode" }, new String[] { "admin", "admin", "9664,MSPD", "edit" });
			assertTrue(url, url.startsWith("http") && url.endsWith("/9664.mpp"));
			InputStream in = new URL(url).openStream();
			int n = 0;
			while (in.read() >= 0) n++;
			in.close();
			assertEquals(3, n);
		} finally {
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9664");
		}
	}

	/**
	 * A subproject's plan uploaded with a later finish than the parent's task for it marks the parent plan for a new
	 * export (modifyflag 1); the check compared that task with the subproject's finish as it was before the upload,
	 * so the parent was marked one upload late.
	 */
	public void testSubprojectFinishMovedMarksParentPlan() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, modifyflag, planenddate) values (9665, 'MSPP', 'MSPP', 0, '9665', 1, 0, 0, 0, 0, to_date('2027-01-05 17:00:00','yyyy-mm-dd hh24:mi:ss'))");
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, checkoutflag, checkoutuserid, planenddate) values (9666, 'MSPS', 'MSPS', 9665, '96650001', 3, 0, 0, 0, 1, 1, to_date('2027-01-05 17:00:00','yyyy-mm-dd hh24:mi:ss'))");
		exec("insert into tk_baseinfo(taskid, projectid, taskname, wbscode, sequencekey, parenttaskid, delflag, timesheetflag, tasktypeid, relatesubprojectid, mspwbsid, planenddate) values (96651, 9665, 'MSPS', '1', '0001', 0, 0, 0, 1, 9666, 1, to_date('2027-01-05 17:00:00','yyyy-mm-dd hh24:mi:ss'))");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		try {
			String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-08T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
					+ task(0, "MSPS", "") + task(1, "Design", "") + "</Tasks><Resources/><Assignments/></Project>";
			assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9666,MSPS", xml }));
			assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, new String[] { "admin", "admin", "9666,MSPS" }));
			assertEquals("1", queryOne("select modifyflag from pj_baseinfo where projectid=9665"));
		} finally {
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid in (9665, 9666)");
		}
	}

	/**
	 * synchronize hands the client the plan's tasks; a task that a timesheet made outside the plan (timesheetflag 1, no
	 * WBS code) is not one of them. The task list took it too, so it was paired with the plan's task types by position
	 * and the answer was 99.
	 */
	public void testSynchronizeLeavesOutTimesheetTask() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, checkoutflag, checkoutuserid, planstartdate) values (9667, 'MSPT', 'MSPT', 0, '9667', 1, 0, 0, 0, 1, 1, to_date('2027-01-04','yyyy-mm-dd'))");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		try {
			String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
					+ task(0, "MSPT", "") + task(1, "Design", "") + "</Tasks><Resources/><Assignments/></Project>";
			assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9667,MSPT", xml }));
			assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, new String[] { "admin", "admin", "9667,MSPT" }));
			exec("insert into tk_baseinfo(taskid, projectid, taskname, description, modifydate, modifyperson, delflag, timesheetflag) values (96671, 9667, 'Support', '', sysdate, 1, 0, 1)");
			String r = client.testService("MSPService", "synchronize", new String[] { "usr", "pwd", "prj", "usemode" }, new String[] { "admin", "admin", "9667,MSPT", "1" });
			assertTrue(r, r.contains("<Name>Design</Name>") && !r.contains("Support"));
		} finally {
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9667");
		}
	}
	/**
	 * synchronize hands a task's percent complete back as the whole number the upload reads (PercentComplete / 100 is
	 * stored), as it hands work in hours and duration in days; it handed the stored fraction, so a task uploaded at 50%
	 * came back as 0.5 and, sent again unchanged, was stored as 0.005.
	 */
	public void testSynchronizeGivesPercentCompleteAsUploaded() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, planstartdate) values (9668, 'MSPW', 'MSPW', 0, '9668', 1, 0, 0, 0, to_date('2027-01-04','yyyy-mm-dd'))");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String[] u = { "admin", "admin", "9668,MSPW" };
		String pc = "50";
		try {
			for (int i = 0; i < 2; i++) {
				exec("update pj_baseinfo set checkoutflag=1, checkoutuserid=1 where projectid=9668");
				String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
						+ task(0, "MSPW", "") + task(1, "Design", "").replace("<PercentComplete>0<", "<PercentComplete>" + pc + "<") + "</Tasks><Resources/><Assignments/></Project>";
				assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9668,MSPW", xml }));
				assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, u));
				assertEquals("0.5", queryOne("select completepercent from tk_baseinfo where projectid=9668 and mspwbsid=1"));
				String r = client.testService("MSPService", "synchronize", new String[] { "usr", "pwd", "prj", "usemode" }, new String[] { "admin", "admin", "9668,MSPW", "1" });
				pc = r.replaceAll("(?s).*<Name>Design</Name>.*?<PercentComplete>([^<]*)</PercentComplete>.*", "$1");
				assertEquals(r, "50.0", pc);
			}
		} finally {
			for (String t : "tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9668");
		}
	}
	/**
	 * An upload rolls the work of what a phase is linked to up into the phase (PhaseManageDAO.updatePhasePlan), summed
	 * in hours and kept in days (hours / 8), as the phase's own figure is kept: a phase linked to a phase of 5 days and a
	 * task of 960 minutes (2 days) holds 7 days. The linked phase's days were added as hours, so it held (5 + 16) / 8.
	 */
	public void testUploadRollsLinkedPhaseAndTaskUpInDays() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag, effortmode, pptype, planstartdate) values (9669, 'MSPH', 'MSPH', 0, '9669', 1, 0, 0, 0, to_date('2027-01-04','yyyy-mm-dd'))");
		exec("update uidgenerator set uidvalue=uidvalue+2 where uidname='phaseid'");
		long b = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname='phaseid'")), a = b - 1;
		String cols = "insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,currentphase,initphase,ismantory,methodtemplateid,percent,completepercent,planstartdate,planenddate,forecastdate,forecastenddate,planworkload,phasestatus,approvalstatus,fixworkflow,delflag)";
		exec(cols + " values(?,9669,0,'A',0,'0001',0,0,0,0,0,0,'2027-01-04','2027-01-29',null,null,0,0,0,0,0)", a);
		exec(cols + " values(?,9669,0,'B',0,'0002',0,0,0,0,0,0,'2027-01-04','2027-01-29','2027-01-06','2027-01-12',5,0,0,0,0)", b);
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String[] u = { "admin", "admin", "9669,MSPH" };
		String xml = "<?xml version=\"1.0\"?><Project><FinishDate>2027-01-05T17:00:00</FinishDate><CalendarUID>1</CalendarUID><Calendars><Calendar><UID>1</UID><Name>C</Name><WeekDays/></Calendar></Calendars><Tasks>"
				+ task(0, "MSPH", "") + task(1, "Design", "").replace("<Work>0<", "<Work>960<") + "</Tasks><Resources/><Assignments/></Project>";
		try {
			for (int i = 0; i < 2; i++) {
				exec("update pj_baseinfo set checkoutflag=1, checkoutuserid=1 where projectid=9669");
				assertEquals("00", client.testService("MSPService", "appendString", new String[] { "sFileName", "sReserve", "xmlname", "context" }, new String[] { "admin", "admin", "9669,MSPH", xml }));
				assertEquals("00", client.testService("MSPService", "upload", new String[] { "sFileName", "sReserve", "xmlname" }, u));
				if (i == 0) {
					String t = queryOne("select taskid from tk_baseinfo where projectid=9669 and mspwbsid=1");
					post("/phase/insertPhaseMapinfoAction.do", "projectID", "9669", "phaseID", String.valueOf(a), "phaseOrStep", "0", "typeID", "1", "postprojectid", "9669",
							"postphaseid", String.valueOf(b), "postwbstype", "1");
					post("/phase/insertPhaseMapinfoAction.do", "projectID", "9669", "phaseID", String.valueOf(a), "phaseOrStep", "0", "typeID", "1", "postprojectid", "9669",
							"postphaseid", t, "postwbstype", "11");
				}
			}
			assertEquals("7", queryOne("select planworkload from pj_phase where phaseid=?", a));
		} finally {
			exec("delete from wbs_map where preprojectid=9669");
			for (String t : "pj_phase tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=9669");
		}
	}
	/**
	 * synchronize hands the planner's assignments of live tasks only: a task taken out of the desktop plan (setTaskInfo)
	 * after hours were logged on it keeps its row (delflag 1) and its assignment, which was handed under that task.
	 */
	public void testSynchronizeLeavesOutAssignmentOfRemovedTask() throws Exception {
		login();
		long p = com.galnevia.web.action.wbs.ProjectTestCase.newProject("MSPR");
		exec("update pj_baseinfo set pptype=1 where projectid=?", p);
		String a = "/task/vPWBSFuncAction.do?action=setTaskInfo&projectID=" + p, s = "2026-07-13T08:00:00", f = "2026-07-14T17:00:00";
		String head = planHead(f) + planTask(0, "P", s, f, "<PredecessorLinks/>");
		try {
			post(a, "xml", head + planTask(1, "D", s, f, "<PredecessorLinks/>") + "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources>"
					+ "<Assignments><Assignment><UID>1</UID><TaskUID>1</TaskUID><ResourceUID>1</ResourceUID><USERID>1</USERID><Units>1</Units><Notes/><Work>960</Work>"
					+ "<Start>" + s + "</Start><Finish>" + f + "</Finish></Assignment></Assignments></Project>");
			String tk = queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=1", p), row = p + "_" + tk + "_-1";
			post("/mywork/saveTimeSheetAction.do", "startDate", "2026-07-13", "endDate", "2026-07-19", "ptt", row, "rw_wcd_" + row, "20", "rw_gx_" + row + "_0", "4");
			post(a, "xml", head + "</Tasks><Resources/><Assignments/></Project>");
			assertEquals("1 1", queryOne("select delflag || ' ' || (select count(*) from tk_assignment where taskid=t.taskid) from tk_baseinfo t where taskid=?", tk));
			TestService client = new TestService();
			client.url = BASE + "/services/";
			String r = client.testService("MSPService", "synchronize", new String[] { "usr", "pwd", "prj", "usemode" }, new String[] { "admin", "admin", p + ",T" + p, "1" });
			assertTrue(r, r.contains("<Assignments") && !r.contains("<TaskID>" + tk + "</TaskID>"));
		} finally {
			for (String x : "wk_timesheet tk_assignment tk_baseinfo".split(" "))
				exec("delete from " + x + " where projectid=?", p);
		}
	}
}
