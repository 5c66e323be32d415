package com.galnevia.report;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.galnevia.WebTestCase;

/**
 * Base of the tests of reports, CMMI, custom-entity work items, tree views and the outside links:
 * adds a statement runner for the rows a test makes.
 */
public abstract class ReportTestCase extends WebTestCase {

	protected static int exec(String sql, Object... args) throws Exception {
		Connection con = db();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	/** A project row of its own (id, code), type 1, in the head office. */
	protected static void addProject(int id, String name, String code) throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
				+ "values (?, ?, ?, 1, 0, 1, ?, 0, 0, 0)", id, name, code, String.valueOf(id));
	}
}
