/*
 * Loads the people assigned to one task and renders them as a JavaScript object-literal string.
 * getWbsTaskResourceList runs one query joining the task to its assignments, adding each user's
 * name and virtual-resource flag. getWbsTaskResourceJson takes the resulting Vector and writes one
 * record per row.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.WebUITools;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class WbsTaskResourceDao {

	public Vector getWbsTaskResourceList(DBManager dbm, String taskid)
			throws Exception {
		Vector vecWbsTaskResoure = new Vector();
		StringBuffer strView = new StringBuffer();
		// The left join keeps the task row even when it has no assignments; userid, loadrate and
		// username then come back null.
		strView.append(
				"select tk.taskid,tk.taskname,tk.inchargepersonid,ta.userid,ta.loadrate,").
				append("(select username from org_userinfo ou where ou.userid=ta.userid) username,").
				append("(select virtualres from org_userinfo ou where ou.userid=ta.userid) virtualres ").
				append(" from tk_baseinfo tk ").
				append("left join tk_assignment ta on tk.taskid=ta.taskid ").
				append(" where tk.taskid=").append(checkNumber(taskid));
				
		// Query failures are printed and an empty Vector is returned. The exception for a
		// non-numeric taskid is thrown earlier, outside this try.
		try {

			vecWbsTaskResoure = dbm
					.executeQueryVector3LowerCase(strView.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vecWbsTaskResoure;

	}

	private static String checkNumber(String value) {
		if (value == null || !value.matches("-?\\d+"))
			throw new IllegalArgumentException("Invalid numeric value: " + value);
		return value;
	}

	/**
	 * Keys are unquoted and values single-quoted, so the output is a JavaScript object literal
	 * rather than strict JSON; totalProperty is the row count as a quoted string, and only
	 * username is escaped.
	 */
	public String getWbsTaskResourceJson(Vector vecWbsTaskResoure) {
		String json = "";
		StringBuffer strJson = new StringBuffer();
		Hashtable tmpHtable = null;
		strJson.append("{successProperty:true,totalProperty:'").append(
				vecWbsTaskResoure.size()).append("',root:[");
		for (int i = 0; i < vecWbsTaskResoure.size(); i++) {
			strJson.append("{");
			tmpHtable = (Hashtable) vecWbsTaskResoure.get(i);
			strJson.append("username:'").append(WebUITools.escapeJs(tmpHtable.get("username")))
					.append("',");
			// Virtual resources are labelled as such and given an empty userid.
			if ("1".equals(tmpHtable.get("virtualres"))) {
				strJson.append("virtualres:'虚拟资源',");
				strJson.append("userid:'',");
			} else {
				strJson.append("virtualres:'用户',");
				strJson.append("userid:'").append(tmpHtable.get("userid"))
						.append("',");
			}
			strJson.append("loadrate:'").append(tmpHtable.get("loadrate"))
					.append("',");
			// Puts a check mark on the row whose user is the task's person in charge.
			if (tmpHtable.get("userid").equals(tmpHtable.get("inchargepersonid")))
				strJson.append("inchargepersonid:'√'");
			else
				strJson.append("inchargepersonid:''");
			strJson.append("}");
			// A comma goes between records only, never after the last one.
			if (i < (vecWbsTaskResoure.size() - 1))
				strJson.append(",");
		}
		strJson.append("]}");
		json = strJson.toString();
		return json;

	}

}
