package com.galnevia.test.testWebServer;

import com.galnevia.WebTestCase;

/**
 * A SOAP call through Axis (/project/services/*) made by the code's own client, TestService, with its
 * endpoint set to the running webapp: ProjectService.getAppointedResource lists a project's assignments.
 */
public class ProjectServiceSoapTest extends WebTestCase {

	public void testGetAppointedResource() throws Exception {
		addProject(9601, "接口项目", "SOAP1");
		exec("insert into pj_assignment(assignmentid, projectid, userid, assignmentpercent, ismatch, planstartdate, planenddate) "
				+ "values (9601, 9601, 1, 50, 1, date'2026-01-05', date'2026-02-27')");
		exec("insert into pj_assignment(assignmentid, projectid, userid, assignmentpercent, ismatch) values (9602, 9601, 1, 20, 1)");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String r = client.testService("ProjectService", "getAppointedResource", new String[] { "projectCodes" }, new String[] { "SOAP1" });
		assertTrue(r, r.contains("<projects><project code=\"SOAP1\"><user employeecode=\"admin\""));
		assertTrue(r, r.contains("assignmentpercent=\"50.0\" planStartDate=\"2026-01-05\" planEndDate=\"2026-02-27\""));
		assertTrue(r, r.contains("assignmentpercent=\"20.0\""));

		r = client.testService("ProjectService", "getAppointedResource", new String[] { "projectCodes" }, new String[] { "NOSUCH" });
		assertEquals("<result type=\"fail\" msg=\"项目不存在\"/>", r);
		r = client.testService("ProjectService", "getAppointedResource", new String[] { "projectCodes" }, new String[] { "" });
		assertEquals("<result type=\"fail\" msg=\"项目编号不能为空\"/>", r);
	}

	/** A project type added on the type screen (workprocess, object 1) is taken by updateProjects. */
	public void testUpdateTakesATypeOfTheTypeScreen() throws Exception {
		login();
		addProject(9603, "接口项目", "SOAP3");
		post("/system/workflow/addTypeAction.do", "name", "接口类型", "description", "", "classid", "0", "objectid", "1", "defaultstatid", "1");
		String type = queryOne("select max(classid) from workprocess where objectid=1 and classname='接口类型'");
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String r = client.testService("ProjectService", "updateProjects", new String[] { "input" }, new String[] { "<projects><project code=\"SOAP3\">"
				+ "<name>接口项目</name><remark></remark><projectstatus>未开始</projectstatus><projecttype>接口类型</projecttype><department>HQ</department>"
				+ "<parentprojectcode></parentprojectcode><planstartdate>2026-01-05</planstartdate><planenddate>2026-02-27</planenddate><requirestartdate>"
				+ "</requirestartdate><requireenddate></requireenddate><actualstartdate></actualstartdate><actualenddate></actualenddate></project></projects>" });
		assertEquals("<result type=\"success\" msg=\"\"/>", r);
		assertEquals(type, queryOne("select projectstatusid from pj_baseinfo where projectid=9603"));
	}

	/** Moving a project (the last of its siblings, so none move up after it) under another one by updateProjects renumbers that project's sequence key alone. */
	public void testUpdateUnderAParentKeepsOtherKeys() throws Exception {
		long[] id = new long[3];
		for (int i = 0; i < 3; i++) {
			exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='projectid'");
			id[i] = Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname='projectid'"));
			exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
					+ "values (?, '接口项目', ?, 1, 0, 1, ?, 0, 0, 1)", id[i], "SK" + id[i], "K" + id[i] + (i == 1 ? "A0001" : "A"));
		}
		try {
			TestService client = new TestService();
			client.url = BASE + "/services/";
			String r = client.testService("ProjectService", "updateProjects", new String[] { "input" }, new String[] { "<projects><project code=\"SK" + id[1]
					+ "\"><name>接口项目</name><remark></remark><projectstatus>未开始</projectstatus><projecttype>一般项目</projecttype><department>HQ</department>"
					+ "<parentprojectcode>SK" + id[0] + "</parentprojectcode><planstartdate></planstartdate><planenddate></planenddate><requirestartdate>"
					+ "</requirestartdate><requireenddate></requireenddate><actualstartdate></actualstartdate><actualenddate></actualenddate></project></projects>" });
			assertEquals("<result type=\"success\" msg=\"\"/>", r);
			assertEquals("K" + id[0] + "A0001", queryOne("select sequencekey from pj_baseinfo where projectid=?", id[1]));
			assertEquals("K" + id[2] + "A", queryOne("select sequencekey from pj_baseinfo where projectid=?", id[2]));
		} finally {
			// keys that are no numbers stay out of the next new project's numbering (the largest four-character key)
			exec("delete from pj_baseinfo where projectid in (?,?,?)", id[0], id[1], id[2]);
		}
	}

	/** An assignment that the database refuses (a remark past its 4000 characters) is answered as failed, not as success. */
	public void testRefusedAssignmentAnswersFail() throws Exception {
		String code = counterProject();
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String r = client.testService("ProjectService", "appointedResource", new String[] { "input" }, new String[] { "<projects><project code=\"" + code
				+ "\"><user employeecode=\"admin\" forecastStartDate=\"\" forecastEndDate=\"\" planStartDate=\"\" planEndDate=\"\" startDate=\"\" endDate=\"\" "
				+ "actualStartDate=\"\" actualEndDate=\"\" assignmentpercent=\"50\" remark=\"" + String.format("%04001d", 0) + "\"/></project></projects>" });
		assertTrue(r, r.startsWith("<result type=\"fail\"") && r.contains("Data too long"));
		assertEquals("0", queryOne("select count(*) from pj_assignment a, pj_baseinfo p where a.projectid=p.projectid and p.projectcode=?", code));
	}

	/** An assignment naming an employee code that no user has is answered as failed by that code (the lookup's fail text was parsed as an id and the call broke). */
	public void testAssignmentOfUnknownEmployeeAnswersFail() throws Exception {
		String code = counterProject();
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String r = client.testService("ProjectService", "appointedResource", new String[] { "input" }, new String[] { "<projects><project code=\"" + code
				+ "\"><user employeecode=\"NOSUCHEMP\" forecastStartDate=\"\" forecastEndDate=\"\" planStartDate=\"\" planEndDate=\"\" startDate=\"\" endDate=\"\" "
				+ "actualStartDate=\"\" actualEndDate=\"\" assignmentpercent=\"50\" remark=\"\"/></project></projects>" });
		assertTrue(r, r.startsWith("<result type=\"fail\"") && r.contains("[User不存在][NOSUCHEMP]"));
	}

	/** A move under another project that the database refuses (a characteristic past its column) is answered as failed and leaves the project where it was. */
	public void testRefusedMoveLeavesTheProjectInPlace() throws Exception {
		exec("insert into cfg_characgroup(characgroupid, name, delflag) values (97001, '接口组', 0)");
		exec("insert into cfg_charac(charaid, name, datatype, modulename, delflag, characgroupid, ismandatory, ismulti) values (97002, '接口特性', 'S', 'PJ', 0, 97001, 0, 0)");
		try {
			String parent = counterProject(), code = counterProject();
			exec("insert into pj_projectcharac(projectid, characid, stringvalue) select projectid, 97002, '旧值' from pj_baseinfo where projectcode=?", code);
			TestService client = new TestService();
			client.url = BASE + "/services/";
			String r = client.testService("ProjectService", "updateProjects", new String[] { "input" }, new String[] { "<projects><project code=\"" + code
					+ "\"><name>接口项目</name><remark></remark><projectstatus>未开始</projectstatus><projecttype>一般项目</projecttype><department>HQ</department>"
					+ "<parentprojectcode>" + parent + "</parentprojectcode><planstartdate></planstartdate><planenddate></planenddate><requirestartdate>"
					+ "</requirestartdate><requireenddate></requireenddate><actualstartdate></actualstartdate><actualenddate></actualenddate>"
					+ "<characs><charac key=\"接口特性\" value=\"" + String.format("%0300d", 0) + "\"/></characs></project></projects>" });
			assertTrue(r, r.startsWith("<result type=\"fail\"") && r.contains("Data too long"));
			assertEquals("0", queryOne("select parentprojectid from pj_baseinfo where projectcode=?", code));
			assertEquals("旧值", queryOne("select c.stringvalue from pj_projectcharac c, pj_baseinfo p where c.projectid=p.projectid and p.projectcode=?", code));
		} finally {
			exec("delete from cfg_charac where charaid=97002");
			exec("delete from cfg_characgroup where characgroupid=97001");
		}
	}

	/** A project row of its own, its id drawn from the projectid counter and its number as its key; returns its code. */
	private static String counterProject() throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname='projectid'");
		String id = queryOne("select uidvalue from uidgenerator where uidname='projectid'");
		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
				+ "values (?, '接口项目', ?, 1, 0, 1, ?, 0, 0, 1)", id, "SK" + id, id);
		return "SK" + id;
	}

	private static String update(String code, String department, String roles) {
		TestService client = new TestService();
		client.url = BASE + "/services/";
		return client.testService("ProjectService", "updateProjects", new String[] { "input" }, new String[] { "<projects><project code=\"" + code
				+ "\"><name>接口项目</name><remark></remark><projectstatus>未开始</projectstatus><projecttype>一般项目</projecttype><department>" + department
				+ "</department><parentprojectcode></parentprojectcode><planstartdate></planstartdate><planenddate></planenddate><requirestartdate>"
				+ "</requirestartdate><requireenddate></requireenddate><actualstartdate></actualstartdate><actualenddate></actualenddate>" + roles
				+ "</project></projects>" });
	}

	/** The department code and a project role's usercode name the live department and user, not removed ones that kept the codes. */
	public void testUpdateTakesTheLiveDepartmentAndUserOfTheirCodes() throws Exception {
		login();
		post("/org/addDeptStructrueInfoAction.do", "deptID", "1", "departmentName", "旧部门", "departmentCode", "SOAPD", "description", "", "accountCode", "");
		post("/org/delDeptAction.do", "objectID", "6", "deptids[]", queryOne("select departmentid from dpt_department where departmentcode='SOAPD'"));
		post("/org/addDeptStructrueInfoAction.do", "deptID", "1", "departmentName", "新部门", "departmentCode", "SOAPD", "description", "", "accountCode", "");
		String live = liveNamesake("同名", "SOAPU");
		String code = counterProject();
		assertEquals("<result type=\"success\" msg=\"\"/>", update(code, "SOAPD", "<roles><role rolename=\"项目经理\" usercode=\"SOAPU\"/></roles>"));
		assertEquals(queryOne("select departmentid from dpt_department where departmentcode='SOAPD' and delflag=0"),
				queryOne("select departmentid from pj_baseinfo where projectcode=?", code));
		assertEquals(live, queryOne("select group_concat(a.userid) from pj_projectaccess a, pj_baseinfo p where a.projectid=p.projectid and p.projectcode=?", code));
	}
}
