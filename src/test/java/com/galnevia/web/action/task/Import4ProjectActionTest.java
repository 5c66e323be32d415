package com.galnevia.web.action.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * MS Project files into a project (an MSPDI XML file, read by MPXJ), and the check-out and
 * check-in of a project plan for the desktop client.
 */
public class Import4ProjectActionTest extends TaskWebTestCase {

	private byte[] plan() throws Exception {
		InputStream in = getClass().getResourceAsStream("plan.xml");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * The file is read and its tasks are written, up to the removal of the old links of each task:
	 * "delete from tk_taskrelation tt where ..." (a table alias in DELETE) is refused by this
	 * database, so the import reports the failure and rolls back as one unit.
	 */
	public void testMspdiFileImportIsReadAndRolledBackAsOneUnit() throws Exception {
		login();
		int p = newProject("MspProject", "2027-01-04", "2027-01-29");
		String page = upload("/task/import4ProjectAction.do", "plan.xml", plan(), "projectID", String.valueOf(p), "isTemplate", "0");
		assertTrue(page, page.contains("id=\"ret\""));
		assertTrue(page, page.contains("导入失败"));
		assertTrue(page, page.contains("tt where tt.projectid =" + p));
		assertEquals("0", queryOne("select count(*) from tk_baseinfo where projectid = ?", p));
	}

	public void testCheckOutAndCheckIn() throws Exception {
		login();
		int p = newProject("DesktopProject", "2027-01-04", "2027-01-29");
		String path = "/task/vPWBSFuncAction.do";
		assertEquals("1", post(path, "projectID", String.valueOf(p), "action", "getCheckFlag", "xml", "").trim());
		String r = post(path, "projectID", String.valueOf(p), "action", "checkOut", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"0\""));
		assertEquals("2", queryOne("select checkoutflag from pj_baseinfo where projectid = ?", p));
		assertEquals("1", queryOne("select checkoutuserid from pj_baseinfo where projectid = ?", p));
		assertEquals("0", post(path, "projectID", String.valueOf(p), "action", "getCheckFlag", "xml", "").trim());
		r = post(path, "projectID", String.valueOf(p), "action", "checkIn", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"0\""));
		assertEquals("0", queryOne("select checkoutflag from pj_baseinfo where projectid = ?", p));
		// checking in again is refused with the message of the default bundle
		r = post(path, "projectID", String.valueOf(p), "action", "checkIn", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"104\"") && r.contains("项目还没有检出，不能检入"));
	}

	/** The columns a user shows in the desktop plan are kept per user (usr_custom). */
	public void testShownColumnsAreKept() throws Exception {
		login();
		int p = newProject("DesktopColumns", "2027-01-04", "2027-01-29");
		post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "showcol", "xml", "Name,Start");
		assertEquals("Name,Start", queryOne("select showcol from usr_custom where userid = 1"));
	}

	/**
	 * The plan tree of a project with a task is built (the chart's refresh interval WBS_AUTOUPDATE and the
	 * user's columns are read, a task without a baseline counts 0 for it); a status that opens 40201 for
	 * reading is written as in MSPProjectListTest.
	 */
	public void testPlanTreeOfProjectWithTask() throws Exception {
		login();
		int p = newProject("DesktopTree", "2027-01-04", "2027-01-29");
		newTask(p, 1, "TreeTask", "2027-01-04", "2027-01-08");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("<title>success</title>") && page.contains("TreeTask"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
		}
	}
}
