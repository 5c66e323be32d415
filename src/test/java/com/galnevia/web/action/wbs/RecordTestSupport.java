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

	/** Made on the workflow screens for an object: statuses from and to, a type starting in from, an action from one to the other. */
	protected String[] workflow(String objectid) throws Exception {
		String[] ids = new String[4];
		for (int i = 0; i < 2; i++) {
			post("/system/workflow/addStatusAction.do", "name", "环节" + i, "description", "d", "statid", "-1", "objectid", objectid,
					"firperson", "2", "lastperson", "0", "startwfperson", "0");
			ids[i] = queryOne("select max(statid) from workprocess_stat where objectid=?", objectid);
		}
		post("/system/workflow/addTypeAction.do", "name", "流转", "description", "d", "defaultstatid", ids[0], "classid", "0", "objectid", objectid);
		ids[2] = queryOne("select max(classid) from workprocess where objectid=?", objectid);
		post("/system/workflow/addVariAction.do", "name", "推进", "description", "d", "startstatid", ids[0], "arrivestatid", ids[1],
				"variid", "0", "objectid", objectid, "typeid", ids[2]);
		ids[3] = queryOne("select max(variid) from workprocess_vari where objectid=?", objectid);
		return ids;
	}

	/** Switches on the dictionary screen (编号是否可输, config 124) whether the number of a record may be typed: value true or false. */
	protected static void typedNumbers(String paraid, String name, String value) throws Exception {
		post("/system/paramanager/updateParaAction.do", "ID", "124", "paraID", paraid, "paraName", name, "paraValue", value);
	}

	protected static int count(String sql, Object... args) throws Exception {
		return Integer.parseInt(queryOne(sql, args));
	}
}
