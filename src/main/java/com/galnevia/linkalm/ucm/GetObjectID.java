/*
 * Lookup helpers that each run one SQL query through DBManager and return an id. The id is 0 when
 * the query throws, after the stack trace is printed. newSequenceKey instead computes the next
 * four-digit key for a project and rethrows failures as plain Exception carrying only the message.
 * String arguments are quote-escaped before they go into a literal.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

public class GetObjectID {
	// doubles single quotes for use inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public int getUserID(DBManager dbmanager, String loginName) {
		int userID = 0;
		String tempsql = "select userid from org_userinfo where delflag=0 and loginname='"
				+ escapeSql(loginName) + "'";
		try {
			userID = dbmanager.executeQueryInt(tempsql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		return userID;
	}

	public int getDepartmentID(DBManager dbmanager, String departmentName) {
		int depID = 0;
		String tempsql = "select departmentid from dpt_department where delflag=0 and departmentname='"
				+ escapeSql(departmentName) + "' and rownum=1";
		try {
			depID = dbmanager.executeQueryInt(tempsql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		return depID;
	}

	public int getBugtypeID(DBManager dbmanager, String name) {
		int bugtypeID = 0;
		// Returns the classid of the first workprocess row with objectid 90, whatever name is
		// passed in.
		String tempsql = "select classid from workprocess where delflag=0 and objectid=90 and rownum=1";
		try {
			bugtypeID = dbmanager.executeQueryInt(tempsql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		return bugtypeID;
	}

	public int getdefaultstatID(DBManager dbmanager, String name) {
		int bugtypeID = 0;
		// Reads the same first workprocess row as getBugtypeID, but returns its defaultstatid.
		String tempsql = "select defaultstatid from workprocess where delflag=0 and objectid=90 and rownum=1";
		try {
			bugtypeID = dbmanager.executeQueryInt(tempsql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		return bugtypeID;
	}

	public int getProjectID(DBManager dbmanager, String projectCode) {
		int projectID = 0;
		String tempsql = "select projectid from pj_baseinfo where delflag=0 and projectcode='"
				+ escapeSql(projectCode) + "' and rownum=1";
		try {
			projectID = dbmanager.executeQueryInt(tempsql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		return projectID;
	}

	/**
	 * function 生成新的流水码 param params[projectID]
	 */
	public String newSequenceKey(DBManager dbmanager, long projectID)
			throws Exception {
		String newNumberKey = "";
		String NumberKey = "1001";
		String sql = "select max(sequenceKey) sequenceKey from tk_baseinfo where projectID="
				+ projectID + " and length(sequenceKey)=4";
		Hashtable map;
		Iterator it;
		String sequenceKey = "";
		try {
			it = dbmanager.executeQueryVector3(sql).iterator();
			if (it.hasNext()) {
				map = (Hashtable) it.next();
				sequenceKey = map.get("sequenceKey".toUpperCase()).toString();
				int length = sequenceKey.length();
				if (length > 3) {
					NumberKey = sequenceKey.substring(length - 4);
					// The last four characters are incremented and padded back to four digits.
					// Example: 0042 gives 0043, 1007 gives 1008, and 9999 gives 10000.
					int temp = Integer.parseInt(NumberKey);
					temp = temp + 1;
					if (temp < 10) {
						sequenceKey = sequenceKey
								.substring(0, length - 4)
								+ "000" + temp;
					} else if (temp < 100 && temp >= 10) {
						sequenceKey = sequenceKey
								.substring(0, length - 4)
								+ "00" + temp;
					} else if (temp < 1000 && temp >= 100) {
						sequenceKey = sequenceKey
								.substring(0, length - 4)
								+ "0" + temp;
					} else {
						sequenceKey = sequenceKey.substring(0, length - 4)
								+ temp;
					}
				}
			}
			// With no row returned, the key stays empty and falls back to 1001.
			if (sequenceKey.equals("")) {
				sequenceKey = "1001";
			}
		} catch (SQLException e) {
			// Both catches wrap the failure in a new Exception with only the message, so the
			// original type and stack trace are lost.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return String.valueOf(sequenceKey);
	}

}
