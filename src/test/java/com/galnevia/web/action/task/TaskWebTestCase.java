package com.galnevia.web.action.task;

import com.galnevia.WebTestCase;

/**
 * Projects and tasks for the task tests: plain rows in pj_baseinfo and tk_baseinfo, and a
 * multipart upload as the upload pages send it.
 */
public abstract class TaskWebTestCase extends WebTestCase {

	/** A project running from start to end (yyyy-MM-dd); returns its id. */
	protected static int newProject(String name, String start, String end) throws Exception {
		int id = Integer.parseInt(queryOne("select nvl(max(projectid), 9000) + 1 from pj_baseinfo where projectid > 9000"));
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, parentprojectid, sequencekey, type, delflag,"
				+ " planstartdate, planenddate) values(?, ?, ?, 0, ?, 1, 0, to_date(?, 'yyyy-MM-dd'), to_date(?, 'yyyy-MM-dd'))",
				id, "P" + id, name, String.valueOf(id), start, end);
		return id;
	}

	/** A top-level task numbered mspwbsid in the project; returns its taskid. */
	protected static int newTask(int projectid, int mspwbsid, String name, String start, String end) throws Exception {
		exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname = 'taskid'");
		int id = Integer.parseInt(queryOne("select uidvalue from uidgenerator where uidname = 'taskid'"));
		exec("insert into tk_baseinfo(taskid, projectid, parenttaskid, mspwbsid, wbscode, sequencekey, taskname, tasktypeid, metatype,"
				+ " planstartdate, planenddate, planduration, planworkload, forecaststartdate, forecastenddate,"
				+ " forecastduration, forecastworkload, taskstatus, delflag, timesheetflag)"
				+ " values(?, ?, 0, ?, ?, ?, ?, 0, 0, to_date(?, 'yyyy-MM-dd'), to_date(?, 'yyyy-MM-dd HH24:mi:ss'), 480, 480,"
				+ " to_date(?, 'yyyy-MM-dd'), to_date(?, 'yyyy-MM-dd HH24:mi:ss'), 480, 480, 0, 0, 0)",
				id, projectid, mspwbsid, String.valueOf(mspwbsid), String.format("%04d", mspwbsid), name,
				start, end + " 23:59:59", start, end + " 23:59:59");
		return id;
	}
}
