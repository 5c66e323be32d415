package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.WebUITools;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the groups in obj_wfgroup whose delflag is 0 and renders them as an array literal of
 * {id,name} objects.
 */
public class SearchUserGroupDAO {
	private static ILogger log = LoggerManager.getInstance().create(SearchUserGroupDAO.class.getName());
	private DBManager dbm = null;

	public SearchUserGroupDAO(DBManager dbManager) {
		dbm = dbManager;
	}

	/**
	 * Ids are wrapped in single quotes as they stand, names are escaped for the quoted literal, and
	 * remark is selected but never emitted.
	 * A null or empty result gives "[]".
	 */
	public String getSearchUserGroupData() throws SQLException, Exception {
		StringBuffer returnStringBuffer = new StringBuffer("[");
		String sql = "select groupid,groupname,remark from obj_wfgroup where delflag=0";
		Vector resultVector = dbm.executeQueryVector3(sql);
		if (resultVector != null && resultVector.size() != 0) {
			for (int i = 0; i < resultVector.size(); i++) {
				Hashtable hashtable = (Hashtable) resultVector.get(i);
				String id = hashtable.get("GROUPID").toString();
				String name = WebUITools.escapeJs(hashtable.get("GROUPNAME").toString());
				// Only the first element goes in without a leading comma, so the list stays
				// well-formed.
				if (i == 0) {
					returnStringBuffer.append("{id:'" + id + "',name:'" + name + "'}");
				} else {
					returnStringBuffer.append(",{id:'" + id + "',name:'" + name + "'}");
				}
			}
		}
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}
}
