package com.galnevia.test.testWebServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.galnevia.WebTestCase;

/**
 * The web service that the MS Project desktop client calls (Axis, /project/services/MSPService), driven by the
 * code's own SOAP client TestService: getHostDate gives the server's date and first day of the week;
 * getProjectList(user, password) checks the login first and answers "01" when it fails (the list itself:
 * MSPProjectListTest).
 */
public class MSPServiceSoapTest extends WebTestCase {

	public void testHostDateAndLogin() throws Exception {
		TestService client = new TestService();
		client.url = BASE + "/services/";
		String r = client.testService("MSPService", "getHostDate", new String[0], new String[0]);
		assertTrue(r, r.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ","));

		r = client.testService("MSPService", "getProjectList", new String[] { "usr", "pwd" }, new String[] { "admin", "wrong" });
		assertEquals("01", r);
	}
}
