package com.galnevia.test.testWebServer;

import com.galnevia.WebTestCase;

/**
 * MSPService.getProjectList through the code's own SOAP client: a project is listed when its status
 * opens the plan function 40201 (workflow definition's access screen, workprocess_access) and the user holds
 * 40201 and the status component in the project (here as a member in the administrator's role); a project in
 * a status that does not open 40201 is left out.
 * The access screen opens 40201 for reading in status 执行中 (its "delete workprocess_access where ..."
 * without FROM, which the translator completes, then the new row).
 */
public class MSPProjectListTest extends WebTestCase {

	public void testListedWhenStatusOpensWbs() throws Exception {
		addProject(9651, "MSP执行项目", "MSP1");
		addProject(9652, "MSP未开始项目", "MSP2");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=9651");
		exec("update pj_baseinfo set currentstatus=1, pptype=0 where projectid=9652");
		login();
		for (String pid : new String[] { "9651", "9652" })
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "1", "idstr", "1");
		post("/system/workflow/addDomainAction.do", "objectid", "1", "accessid", "2", "read", "40201");
		assertEquals("1 1", queryOne("select concat_ws(' ', accesstype, flag) from workprocess_access where objectid=1 and accessid=2 and domainid=40201"));
		try {
			TestService client = new TestService();
			client.url = BASE + "/services/";
			String r = client.testService("MSPService", "getProjectList", new String[] { "usr", "pwd" }, new String[] { "admin", "admin" });
			assertTrue(r, ("|" + r + "|").contains("|9651,MSP执行项目,MSP1|"));
			assertFalse(r, r.contains("9652"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
		}
	}
}
