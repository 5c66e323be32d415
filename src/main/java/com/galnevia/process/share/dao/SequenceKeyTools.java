package com.galnevia.process.share.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.org.dao.DeptStructrueDAO;

/**
 * Builds an update that decrements the leading numeric prefix of sequence keys that sort after a
 * given key and share its parent prefix. It only returns the statement and never executes it.
 */
public class SequenceKeyTools {
	private static ILogger LOG = LoggerManager.getInstance().create(DeptStructrueDAO.class.getName());

	/**
	 * deleteNode is used as the table name. For example, with key "10000002" the rows under the
	 * parent "1000" whose first 8 characters sort after it ("10000003x", "10000010x") lose one.
	 * Rows are only changed when no row still holds the key itself.
	 */
	public String updateSequenceKey(DBManager dbm, String sequencekey, String deleteNode) throws Exception {
		int length = sequencekey.length();
		StringBuffer sql = new StringBuffer();
		// MySQL rejects a subquery on the table being updated, so on MySQL the existence check reads
		// it through a derived table. The check runs with the statement, after a delete batched
		// before it.
		boolean mysql = Environment.getInstance().getParameter("jdbc.dbtype").getValue().equalsIgnoreCase("mysql");
		String table = checkTableName(deleteNode);
		String key = escapeLiteral(sequencekey, mysql);
		String parent = escapeLiteral(sequencekey.substring(0, Math.max(0, length - 4)), mysql);
		if (mysql) {
			sql.append("update ").append(table).append(" set sequenceKey=");
			sql.append("concat(cast((cast(substr(sequencekey,1," + length + ") as signed)-1) as char(512)), substr(sequencekey,").append(length + 1).append(",length(sequenceKey))) ");
			sql.append(" where substr(sequencekey,1," + length + ")>\'" + key).append("\'");
			sql.append(" and sequencekey like \'" + parent + "%\'");
			sql.append(" and (select count(*) from (select sequencekey from " + table + " where sequencekey=\'" + key + "\') t)=0");
		} else {
			sql.append("update ").append(table).append(" set sequenceKey=");
			sql.append("cast((cast(substr(sequencekey,1," + length + ") as integer)-1) as varchar(512)) || substr(sequencekey,").append(length + 1).append(",length(sequenceKey)) ");
			sql.append(" where substr(sequencekey,1," + length + ")>\'" + key).append("\'");
			sql.append(" and sequencekey like \'" + parent + "%\'");
			sql.append(" and (select count(*) from " + table + " where sequencekey=\'" + key + "\')=0");
		}
		try {
			return sql.toString();
		} catch (Exception e) {
			LOG.error("updateSequenceKey() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Table names cannot be bound as parameters, so only letters, digits, "_", "." and "$" are
	 * accepted. Null or anything else throws IllegalArgumentException.
	 */
	private static String checkTableName(String name) {
		if (name == null || !name.matches("[A-Za-z0-9_.$]+")) {
			throw new IllegalArgumentException("Invalid table name: " + name);
		}
		return name;
	}

	/**
	 * MySQL treats backslash as an escape in string literals by default, so backslashes are
	 * doubled there before single quotes are doubled.
	 */
	private static String escapeLiteral(String value, boolean mysql) {
		String s = mysql ? value.replace("\\", "\\\\") : value;
		return s.replace("'", "''");
	}
}
