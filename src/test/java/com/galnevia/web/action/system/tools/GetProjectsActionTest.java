package com.galnevia.web.action.system.tools;

import com.galnevia.WebTestCase;

/**
 * The projects offered to the WBS reset tool: searched by name or code, only projects that are not in a closed
 * status and have tasks.
 */
public class GetProjectsActionTest extends WebTestCase {

	public void testOpenProjectsWithTasksAreOffered() throws Exception {
		login();
		long p = Long.parseLong(queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo"));
		long t = Long.parseLong(queryOne("select nvl(max(taskid),0)+1000 from tk_baseinfo"));
		String n = "重置" + p;
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,type,delflag,departmentid,sequencekey,isopitem,parentprojectid,currentstatus,pptype)"
				+ " values(?,?,?,1,0,1,?,0,0,1,0),(?,?,?,1,0,1,?,0,0,3,0),(?,?,?,1,0,1,?,0,0,1,0)",
				p, n + "开", "CZ" + p + "a", "" + p, p + 1, n + "关", "CZ" + p + "b", "" + (p + 1), p + 2, n + "空", "CZ" + p + "c", "" + (p + 2));
		exec("insert into tk_baseinfo(taskid,projectid,taskname,timesheetflag,delflag) values(?,?,'t',0,0),(?,?,'t',0,0)", t, p, t + 1, p + 1);
		try {
			String page = post("/system/tools/getProjectsAction.do", "projectName", n, "projectCode", "", "fromtype", "1");
			assertTrue(page, page.contains("<td>" + n + "开</td>") && !page.contains(n + "关") && !page.contains(n + "空"));
			page = post("/system/tools/getProjectsAction.do", "projectName", "", "projectCode", "CZ" + p + "a");
			assertTrue(page, page.contains("<td>" + n + "开</td>"));
		} finally {
			exec("delete from tk_baseinfo where taskid in (?,?)", t, t + 1);
			exec("delete from pj_baseinfo where projectid between ? and ?", p, p + 2);
		}
	}
}
