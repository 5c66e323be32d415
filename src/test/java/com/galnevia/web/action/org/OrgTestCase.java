package com.galnevia.web.action.org;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.WebTestCase;

/**
 * Shared steps of the organisation tests: departments made through the department structure page,
 * and plain statements on the test database.
 */
public abstract class OrgTestCase extends WebTestCase {

	/** Adds a department under the given one through addDeptStructrueInfoAction; returns its id. */
	protected String addDept(String parentID, String name, String code) throws Exception {
		String page = post("/org/addDeptStructrueInfoAction.do", "deptID", parentID, "departmentName", name,
				"departmentCode", code, "description", name, "accountCode", code);
		Matcher m = Pattern.compile("deptStructrueTreeAction\\.do\\?deptID=(\\d+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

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

	protected static String seq(String deptID) throws Exception {
		return queryOne("select sequencekey from dpt_department where departmentid=?", deptID);
	}
}
