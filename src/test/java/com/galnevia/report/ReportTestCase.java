package com.galnevia.report;

import com.galnevia.WebTestCase;

/**
 * Base of the tests of reports, CMMI, custom-entity work items, tree views and the outside links:
 * adds a project row of their own.
 */
public abstract class ReportTestCase extends WebTestCase {

	/** A project row of its own (id, code), type 1, in the head office. */
	protected static void addProject(int id, String name, String code) throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
				+ "values (?, ?, ?, 1, 0, 1, ?, 0, 0, 0)", id, name, code, String.valueOf(id));
	}
}
