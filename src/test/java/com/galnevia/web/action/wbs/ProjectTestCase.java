package com.galnevia.web.action.wbs;

import com.galnevia.WebTestCase;

/**
 * Tests of the project pages: logs in as admin and makes the projects they work on. A project row is
 * written straight to the database, in the status and with the calendar that the tests need.
 */
public abstract class ProjectTestCase extends WebTestCase {

	protected void setUp() throws Exception {
		super.setUp();
		login();
	}

	/** Next id of the program's own id generator, so that ids never clash with the code's. */
	protected static long newId(String uidname) throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname=?", uidname);
		return Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname=?", uidname));
	}

	/** A project (type 1, in its type's first status) of the first department, planned over 2026. */
	public static long newProject(String name) throws Exception {
		long id = newId("projectid");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,type,parentprojectid,sequencekey,departmentid,projectstatusid,currentstatus,"
				+ "effortmode,timesheetmode,taskmode,tracktype,isopitem,planstartdate,planenddate,createdate,modifydate,modifyperson,delflag)"
				+ " values(?,?,?,1,0,?,1,1,1,0,0,0,0,0,'2026-01-05','2026-06-30',sysdate,sysdate,1,0)", id, "T" + id, name,
				String.format("%04d", id % 10000));
		exec("insert into wbs_calendar(projectid,caldate,workflag,delflag,modifyperson,modifydate)"
				+ " select ?,caldate,workflag,0,modifyperson,modifydate from wbs_calendar where projectid=-1 and delflag=0", id);
		return id;
	}

	/**
	 * A top-level phase of a project at the given position (1, 2, ...), planned from start to end. Written
	 * straight to the database: the phase form's save needs the entity configuration of phases, which is
	 * not loaded here.
	 */
	protected static long newPhase(long projectId, String name, int position, String start, String end, int mandatory) throws Exception {
		long id = newId("phaseid");
		exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,currentphase,initphase,ismantory,"
				+ "methodtemplateid,percent,completepercent,planstartdate,planenddate,phasestatus,approvalstatus,fixworkflow,delflag)"
				+ " values(?,?,0,?,0,?,0,0,?,0,0,0,?,?,0,0,0,0)", id, projectId, name, String.format("%04d", position), mandatory, start, end);
		return id;
	}

	/** An open phase of a new project that the administrator holds, as the trees of his own phases list it. */
	protected static long adminsOpenPhase(String projectName) throws Exception {
		long a = newPhase(newProject(projectName), "概要设计", 1, "2026-01-05", "2026-02-27", 0);
		long open = newId("statid");
		exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(21,?,'进行',0,0)", open);
		exec("update pj_phase set phasestatus=? where phaseid=?", open, a);
		exec("insert into pj_phase_access(roleid,accesstype,id,userid) values(1,2,?,1)", a);
		return a;
	}
}
