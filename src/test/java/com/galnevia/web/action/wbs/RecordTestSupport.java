package com.galnevia.web.action.wbs;

import com.galnevia.WebTestCase;

/**
 * Project records are kept per project: each test makes its own plain project row (pj_baseinfo),
 * as the project screens would leave it, and logs in as the administrator.
 */
public abstract class RecordTestSupport extends WebTestCase {

	protected String projectid;

	protected void setUp() throws Exception {
		super.setUp();
		login();
		projectid = queryOne("select greatest(nvl(max(projectid),0),100000)+1 from pj_baseinfo");
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,sequencekey,type,parentprojectid,projectstatusid,effortmode,delflag,departmentid,"
				+ "planstartdate,planenddate,createdate) values(?,?,?,?,1,0,1,0,0,1,sysdate,adddate(sysdate,60),sysdate)",
				projectid, "P" + projectid, "项目" + projectid, projectid);
	}

	protected static int count(String sql, Object... args) throws Exception {
		return Integer.parseInt(queryOne(sql, args));
	}
}
