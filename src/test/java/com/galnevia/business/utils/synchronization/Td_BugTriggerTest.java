package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * TD defect synchronization (tdBugTrigger, DataSynchronization.getbuginfo): the projects of the
 * department 科技部 that are not closed have their defects read from the TD databases (trTDConfig: the
 * url of pm_sync with each TD database's name added, each reading td.bug) into pj_bug_inspur.
 */
public class Td_BugTriggerTest extends WebTestCase {

	private static String newId(String name) throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname=?", name);
		return queryOne("select uidvalue from uidgenerator where uidname=?", name);
	}

	/**
	 * A project in its type's close status is left out and keeps the defects and history copied before, beside an open
	 * project of the department whose code differs only in letter case (TK<n>, tk<n>), which gets its defects from each of
	 * the twelve databases.
	 */
	public void testClosedProjectLeftOut() throws Exception {
		login();
		tdDatabases();
		String n = String.valueOf(10000 + System.currentTimeMillis() % 90000L);
		String open = "TK" + n, closed = "tk" + n;
		String dept = newId("departmentid"), pOpen = newId("projectid"), pClosed = newId("projectid"), closeStatus = newId("statid"), type = newId("paraid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,'科技部','10009901',1,0)", dept);
		exec("insert into cfg_projecttypestatus(typeid,initstatusid,closestatusid,projecttype) values(?,1,?,1)", type, closeStatus);
		String pj = "insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag)"
				+ " values(?,?,?,1,0,'9901',?,1,?,0)";
		exec(pj, pOpen, open, "在建项目", dept, 1);
		exec(pj, pClosed, closed, "关闭项目", dept, closeStatus);
		exec("insert into td.bug(bg_bug_id,bg_detected_by,bg_detection_date,bg_status,bg_summary,bg_responsible,bg_project,bg_user_04,bg_user_08,bg_user_17)"
				+ " values(1,'测试员',date '2026-11-02','New','缺陷','开发员',?,?,'开发员','开发员')", "PRJ" + open, "PRJ" + open);
		exec("insert into pj_bug_inspur(bug_id,status,summary,bug_from,projectcode) values(4,'Closed','旧缺陷','xm_zc_java_db',?)", closed);
		exec("insert into pj_history_inspur(\"KEY\",table_naem,column_name,new_value,bug_from,projectcode) values(4,'BUG','BG_STATUS','Closed','xm_zc_java_db',?)", closed);
		try {
			assertEquals("12", runScheduledJob("tdBugTrigger", new String[] { "0", "30", "0", "*" },
					"select count(*) from pj_bug_inspur where projectcode=? having count(*)=12", open));
			assertEquals("旧缺陷", queryOne("select group_concat(summary) from pj_bug_inspur where projectcode=?", closed));
			assertEquals("Closed", queryOne("select new_value from pj_history_inspur where \"KEY\"=4 and projectcode=?", closed));
		} finally {
			exec("delete from td.bug where bg_project=?", "PRJ" + open);
			exec("delete from pj_bug_inspur where projectcode in (?,?)", open, closed);
			exec("delete from pj_history_inspur where projectcode in (?,?)", open, closed);
			exec("delete from pj_baseinfo where projectid in (?,?)", pOpen, pClosed);
			exec("delete from cfg_projecttypestatus where closestatusid=?", closeStatus);
			exec("delete from dpt_department where departmentid=?", dept);
		}
	}

	/** A defect not yet given to a developer (no responsible person in any of the columns read) is copied like the others. */
	public void testDefectWithoutDeveloper() throws Exception {
		login();
		tdDatabases();
		String code = "TK" + String.valueOf(10000 + System.currentTimeMillis() % 90000L);
		String dept = newId("departmentid"), project = newId("projectid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,'科技部','10009902',1,0)", dept);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,delflag)"
				+ " values(?,?,'在建项目',1,0,'9902',?,1,1,0)", project, code, dept);
		exec("insert into td.bug(bg_bug_id,bg_detected_by,bg_detection_date,bg_status,bg_summary,bg_project,bg_user_04)"
				+ " values(2,'测试员',date '2026-11-03','New','未分派缺陷',?,?)", "PRJ" + code, "PRJ" + code);
		try {
			assertEquals("12", runScheduledJob("tdBugTrigger", new String[] { "0", "30", "0", "*" },
					"select count(*) from pj_bug_inspur where projectcode=? having count(*)=12", code));
		} finally {
			exec("delete from td.bug where bg_project=?", "PRJ" + code);
			exec("delete from pj_bug_inspur where projectcode=?", code);
			exec("delete from pj_history_inspur where projectcode=?", code);
			exec("delete from pj_baseinfo where projectid=?", project);
			exec("delete from dpt_department where departmentid=?", dept);
		}
	}

	/** The twelve TD databases the job reads (each a pm_sync<name> database) and the tables they read, td.bug and td.history. */
	private static void tdDatabases() throws Exception {
		String[] dbs = { "cp_wh_defects_db", "xm_zc_gsxm_db", "xm_zc_psxm_db", "xm_zc_jtxm_db", "xm_zc_java_db", "xm_zc_hrxm_db", "xm_zc_hyxm_db",
				"xm_zc_zclxm_db", "xm_zc_zhbhy_db", "cp_fb_fb_gs_db", "cp_fb_fb_ps_db", "cp_fb_fb_java_db" };
		for (String d : dbs) exec("create database if not exists pm_sync" + d);
		exec("create database if not exists td");
		exec("create table if not exists td.bug(bg_bug_id number, bg_detected_by varchar2(100), bg_detection_date date, bg_detection_version varchar2(100),"
				+ " bg_status varchar2(100), bg_dev_comments varchar2(1000), bg_summary varchar2(1000), bg_priority varchar2(100), bg_severity varchar2(100),"
				+ " bg_responsible varchar2(100), bg_project varchar2(100), bg_user_01 varchar2(100), bg_user_04 varchar2(100), bg_user_05 varchar2(100),"
				+ " bg_user_06 varchar2(100), bg_user_08 varchar2(100), bg_user_09 varchar2(100), bg_user_10 varchar2(100), bg_user_13 varchar2(100),"
				+ " bg_user_15 varchar2(100), bg_user_17 varchar2(100))");
		exec("create table if not exists td.history(hs_key number, hs_table_name varchar2(100), hs_column_name varchar2(100), hs_change_date date,"
				+ " hs_changer varchar2(100), hs_new_value varchar2(100))");
	}
}
