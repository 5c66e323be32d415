/*
 * Gives updaters a narrow view of a DBManager: each method forwards its SQL unchanged to the
 * wrapped instance, so all statements share that instance's connection and transaction.
 */
package com.galnevia.update.mgr;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 数据库操作对象屏蔽类
 */
public class DBM4Update {
	
	private DBManager dbm;
	
	public DBM4Update(DBManager dbm) {
		this.dbm = dbm;
	}
	
	public DBManager getDBManager() {
		return dbm;
	}
	
	public Hashtable queryForHashtable(String sql) throws SQLException,
			Exception{
		return dbm.executeQueryHashtable(sql);
	};
	
	public Vector queryForVector(String sql) throws SQLException, Exception{
		return dbm.executeQueryVector3(sql);
	};
	
	public void execute(String sql)throws SQLException, Exception {
		dbm.insert(sql);
	};
	
	public long queryLong(String sql)throws SQLException, Exception {
		return dbm.executeQueryLong(sql);
	};
	
	public String queryString(String sql)throws SQLException, Exception {
		return dbm.executeQueryString(sql);
	};
	
	public double queryDouble(String sql)throws SQLException, Exception {
		return dbm.executeQueryDouble(sql);
	};
	
	/**
	 * Runs the statements one at a time in list order and skips null or empty entries; each
	 * element is cast to String, and nothing is committed here.
	 */
	public void executeBatch(List sqls) throws SQLException, Exception {
		for (int i = 0; i < sqls.size(); i++) {
			String sql = (String) sqls.get(i);
			if (sql == null || "".equals(sql))
				continue;

			this.execute(sql);
		}
	}

}
