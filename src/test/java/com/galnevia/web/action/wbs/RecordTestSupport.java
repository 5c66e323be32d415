package com.galnevia.web.action.wbs;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			ids[i] = queryOne("select max(statid) from workprocess_stat where objectid=? and statname=?", objectid, "环节" + i);
		}
		post("/system/workflow/addTypeAction.do", "name", "流转", "description", "d", "defaultstatid", ids[0], "classid", "0", "objectid", objectid);
		ids[2] = queryOne("select max(classid) from workprocess where objectid=? and classname='流转'", objectid);
		post("/system/workflow/addVariAction.do", "name", "推进", "description", "d", "startstatid", ids[0], "arrivestatid", ids[1],
				"variid", "0", "objectid", objectid, "typeid", ids[2]);
		ids[3] = queryOne("select max(variid) from workprocess_vari where objectid=? and variname='推进'", objectid);
		return ids;
	}

	/** Switches on the dictionary screen (编号是否可输, config 124) whether the number of a record may be typed: value true or false. */
	protected static void typedNumbers(String paraid, String name, String value) throws Exception {
		post("/system/paramanager/updateParaAction.do", "ID", "124", "paraID", paraid, "paraName", name, "paraValue", value);
	}

	/**
	 * Saves a new work item of the project (entity 90 defect, 91 problem, 92 risk) through the work-item form, which reads
	 * its fields as UTF-8: its name and a type made on the workflow screens (it starts in 环节0); returns its id.
	 */
	protected String saveWorkItem(String entity, String name) throws Exception {
		String type = workflow(entity)[2];
		String page = postBody("/mywork/workItem/saveWorkItemInfoAction.do", "application/x-www-form-urlencoded", "objectID=" + entity
				+ "&workItemID=0&projectID=" + projectid + "&fieldLen=2&fileListLen=0&statUserFlag=false&fieldList%5B0%5D%5BfieldID%5D=name"
				+ "&fieldList%5B0%5D%5BfieldType%5D=0&fieldList%5B0%5D%5Bsystype%5D=1&fieldList%5B0%5D%5BfieldValue%5D=" + URLEncoder.encode(name, "UTF-8")
				+ "&fieldList%5B1%5D%5BfieldID%5D=objtype&fieldList%5B1%5D%5BfieldType%5D=0&fieldList%5B1%5D%5Bsystype%5D=1&fieldList%5B1%5D%5BfieldValue%5D=" + type);
		assertTrue(page, page.contains("'success':true"));
		return page.replaceAll("(?s).*'workItemID':'(\\d+)'.*", "$1");
	}

	/** The first page of a project work-item grid (list data) as the administrator, a member of the open project, sees it. */
	protected String workItemGrid(String path, String entity) throws Exception {
		exec("update pj_baseinfo set isopitem=0, currentstatus=1 where projectid=?", projectid);
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,1,1)", projectid);
		try {
			return post(path, "objectID", entity, "projectID", projectid, "start", "0", "limit", "20", "weekProgress", "0");
		} finally {
			exec("delete from pj_projectaccess where projectid=? and userid=1", projectid);
		}
	}

	/** The row of a grid page with the given record id, or "" when the page has none. */
	protected static String gridRow(String page, String id) {
		Matcher m = Pattern.compile("\\{[^{}]*\\bid:'" + id + "'[^{}]*\\}").matcher(page);
		return m.find() ? m.group() : "";
	}

	protected static int count(String sql, Object... args) throws Exception {
		return Integer.parseInt(queryOne(sql, args));
	}
}
