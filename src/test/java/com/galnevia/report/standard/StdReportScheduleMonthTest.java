package com.galnevia.report.standard;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.galnevia.WebTestCase;

/**
 * The monthly standard report job (StdReportScheduleMonth), set to fire in a moment through the trigger
 * screen: each running project gets the month's report (the run then stops at the given SQL
 * "select maxvalue ..."). It reads every project's tasks, so it runs before the screens' tests write
 * tasks without dates.
 */
public class StdReportScheduleMonthTest extends WebTestCase {

	private static final File CONFIG = new File("src/main/webapp/WEB-INF/tranconfig.xml");

	public void testMonthReportOfARunningProject() throws Exception {
		login();
		long p = System.currentTimeMillis() % 100000000L + 200000000L;
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,isopitem,"
				+ "planstartdate,planenddate,createdate,modifydate,modifyperson,delflag) values(?,?,'月度标准报',1,0,'9307',1,1,1,0,'2026-01-05','2027-06-30',sysdate,sysdate,1,0)", p, "S" + p);
		byte[] saved = Files.readAllBytes(CONFIG.toPath());
		try {
			String[] t = new SimpleDateFormat("s m H").format(new Date(System.currentTimeMillis() + 2000)).split(" ");
			assertTrue(post("/system/updateTriggerAction.do", "triggerName", "stdReportMonthTrigger", "seconds", t[0], "minutes", t[1], "hours", t[2],
					"dayofmonth", "*", "month", "*", "dayofweek", "?", "year", "*").contains("修改定时处理设置成功"));
			String type = null;
			for (int i = 0; i < 60 && type == null; i++) {
				Thread.sleep(150);
				type = queryOne("select c.rpttype from std_rpt_cover c, std_rpt_pjinfo i where i.rptid=c.rptid and i.projectid=?", p);
			}
			assertEquals("月报", type);
		} finally {
			post("/system/updateTriggerAction.do", "triggerName", "stdReportMonthTrigger", "seconds", "0", "minutes", "30", "hours", "5",
					"dayofmonth", "L", "month", "*", "dayofweek", "?", "year", "*");
			Files.write(CONFIG.toPath(), saved);
		}
	}
}
