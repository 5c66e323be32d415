package com.galnevia.web.action.wbs;

/**
 * The project's property forms, built from the work-item configuration of projects (entity 1): the new
 * form saves a project (AddPropertyAction), and the project opens in the edit form of its status.
 */
public class ProjectPropertyFormTest extends ProjectTestCase {

	public void testNewFormSavesAProjectThatOpensInTheEditForm() throws Exception {
		String page = get("/wbs/getPropertyAction.do?projectID=0&typeID=1");
		assertTrue(page, page.contains("newform") && page.contains("基本信息"));
		String name = "FormProject" + System.nanoTime() % 100000;
		String r = saveNewForm(name, name);
		assertTrue(r, r.contains("'success':true"));
		String id = queryOne("select projectid from pj_baseinfo where projectname=?", name);
		try {
			assertTrue(r, r.contains("'objectID':'" + id + "'"));
			assertEquals("1", queryOne("select projectstatusid from pj_baseinfo where projectid=?", id));
			assertEquals("1", queryOne("select count(*) from pj_demandqueue where projectid=? and pubstat=1", id));
			assertEquals("1", queryOne("select count(*) from pj_indicatorinfo where projectid=?", id));
			page = get("/wbs/getPropertyAction.do?projectID=" + id + "&typeID=1");
			assertTrue(page, page.contains("<title>success</title>") && page.contains("editform"));
		} finally {
			// the project trees of later tests read every project with its numbers (this one's completion is left empty)
			exec("update pj_baseinfo set delflag=1 where projectid=?", id);
		}
	}

	/** A project name with an apostrophe is saved as typed. */
	public void testNewFormSavesANameWithAnApostrophe() throws Exception {
		String code = "FormQuote" + System.nanoTime() % 100000, name = "O'Neil " + code;
		String r = saveNewForm(name, code);
		assertTrue(r, r.contains("'success':true"));
		String id = queryOne("select projectid from pj_baseinfo where projectname=?", name);
		exec("update pj_baseinfo set delflag=1 where projectid=?", id);
		assertTrue(r, r.contains("'objectID':'" + id + "'"));
	}

	/** Saves the new project form (AddPropertyAction) with the given name and code; returns the reply. */
	private String saveNewForm(String name, String code) throws Exception {
		String[] fields = { "projectname", "0", name, "projectcode", "0", code, "planstartdate", "8", "2027-01-04", "departmentid", "0", "1",
				"currentstatus", "0", "1", "projectstatusid", "0", "1", "isopitem", "0", "0", "delflag", "0", "0", "pptype", "0", "0", "tracktype", "0", "0", "prioritytypeid", "0", "0" };
		java.util.List<String> params = new java.util.ArrayList<String>(java.util.Arrays.asList("objectID", "0", "workItemID", "1", "objectID2", "",
				"workItemID2", "", "fromType", "", "fileListLen", "0", "fieldLen", String.valueOf(fields.length / 3)));
		for (int i = 0; i < fields.length / 3; i++)
			params.addAll(java.util.Arrays.asList("fieldList[" + i + "][fieldID]", fields[3 * i], "fieldList[" + i + "][fieldType]", fields[3 * i + 1],
					"fieldList[" + i + "][fieldValue]", fields[3 * i + 2], "fieldList[" + i + "][systype]", "1"));
		return post("/wbs/addPropertyAction.do", params.toArray(new String[0]));
	}
}
