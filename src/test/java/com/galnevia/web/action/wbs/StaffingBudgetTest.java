package com.galnevia.web.action.wbs;

/**
 * Staffing budget: the resource types that each department may budget for in a project.
 */
public class StaffingBudgetTest extends ProjectTestCase {

	public void testChooseResourceTypesPerDepartment() throws Exception {
		long id = newProject("人员预算项目");
		String pid = String.valueOf(id);
		String page = post("/wbs/getPersonTypeAction.do", "projectID", pid, "wbsType", "true", "financeTypeID", "0");
		assertTrue(page, page.contains("员工") && page.contains("外包") && page.contains("总部"));

		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"1\"/><ResList ID=\"2\"/></ResLists>"
				+ "<Ress><Res DeptID=\"1\" Res=\"1,1\"/></Ress></ResourceCheck>";
		page = postBody("/wbs/updatePersonTypeAction.do?projectID=" + pid + "&wbsType=true&financeTypeID=0", "text/xml", xml);
		assertEquals("success", page.trim());
		assertEquals("1,2", queryOne("select group_concat(resourcetypeid order by resourcetypeid) from pj_resourcerefence"
				+ " where projectid=? and departmentid=1 and isused=2 and flag=0", id));

		page = post("/wbs/getPersonTypeAction.do", "projectID", pid, "wbsType", "true", "financeTypeID", "0");
		assertTrue(page, page.contains("Resource=\"1|1"));
	}

	public void testChosenTypesInTheSecondList() throws Exception {
		long id = newProject("人员预算列表");
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><ResourceCheck><ResLists><ResList ID=\"1\"/></ResLists>"
				+ "<Ress><Res DeptID=\"1\" Res=\"1\"/></Ress></ResourceCheck>";
		assertEquals("success", postBody("/wbs/updatePersonTypeAction.do?projectID=" + id + "&wbsType=true&financeTypeID=0", "text/xml", xml).trim());
		String page = post("/wbs/getPersonTypeSecondAction.do", "projectID", String.valueOf(id), "wbsType", "true", "financeTypeID", "0");
		assertTrue(page, page.contains("isUsed</th><td>1"));
	}
}
