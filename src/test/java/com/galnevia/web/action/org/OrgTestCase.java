package com.galnevia.web.action.org;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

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

	/**
	 * Adds an offline user (offline users are not counted against the licence) through
	 * addUserInfoAction, in department 1 with the given roles; returns its id.
	 */
	protected String addOfflineUser(String loginName, String userName, String... roleIDs) throws Exception {
		String[] p = { "userID", "0", "userName", userName, "description", "测试用户", "userFrom", "1", "offlineusr", "1",
				"loginName", loginName, "password", loginName, "employeeCode", loginName.toUpperCase(),
				"email", loginName + "@example.com", "phoneNumber", "", "attachDeptID", "1", "delflag", "0",
				"workDeptValue", "1", "userRank", "0", "resourceTypeID", "1" };
		String[] all = new String[p.length + 2 * roleIDs.length];
		System.arraycopy(p, 0, all, 0, p.length);
		for (int i = 0; i < roleIDs.length; i++) {
			all[p.length + 2 * i] = "roleIDValue";
			all[p.length + 2 * i + 1] = roleIDs[i];
		}
		String page = post("/org/addUserInfoAction.do", all);
		Matcher m = Pattern.compile("<td id=\"userID\">(\\d+);message=add</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** POST encoded in UTF-8, for the actions that read their parameters as UTF-8 (the ajax pages). */
	protected String postUtf8(String path, String... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// the encoded form is plain ASCII, the same bytes in either charset
		return postBody(path, "application/x-www-form-urlencoded", sb.toString());
	}

	/**
	 * Saves a configurable form (saveDeptInfoAction, saveUserInfoAction) as its page posts it: the extra
	 * name/value pairs, then the system fields given as name, datatype, value triples.
	 */
	protected String saveForm(String path, String objectID, String workItemID, String[] extra, String... fields) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList(extra));
		p.addAll(Arrays.asList("objectID", objectID, "workItemID", workItemID, "fileListLen", "0", "fieldLen", String.valueOf(fields.length / 3)));
		for (int i = 0; i < fields.length / 3; i++)
			p.addAll(Arrays.asList("fieldList[" + i + "][fieldID]", fields[3 * i], "fieldList[" + i + "][fieldType]", fields[3 * i + 1],
					"fieldList[" + i + "][fieldValue]", fields[3 * i + 2], "fieldList[" + i + "][systype]", "1"));
		return postUtf8(path, p.toArray(new String[0]));
	}

	/** The first sheet of an export's .xls, named in its answer {'success':true,'fileName':'...'}; the file is removed. */
	protected static Sheet exportedSheet(String answer) throws Exception {
		File xls = new File("src/main/webapp/download/workItem/" + answer.replaceAll(".*'fileName':'(.*)'.*", "$1"));
		try {
			return Workbook.getWorkbook(xls).getSheet(0);
		} finally {
			xls.delete();
		}
	}

	protected static String seq(String deptID) throws Exception {
		return queryOne("select sequencekey from dpt_department where departmentid=?", deptID);
	}
}
