/*
 * Loads the whole department table through a caller-supplied DBManager into a map from department
 * id to DepartmentTreeItem. Each item carries its parent department id, name and description, so
 * callers can walk upward through the hierarchy. After the read, the result set and the manager's
 * current statement are closed in a finally block, whether or not the read failed.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 部门树DAO
 */
public class DepartmentTreeDAO {

	/*
	 * 日志
	 */
	private ILogger log = LoggerManager.getInstance().create(DepartmentTreeDAO.class.getName());

	/*
	 * 数据库管理器
	 */
	private DBManager dbm = null;

	/*
	 * 构造函数
	 */
	public DepartmentTreeDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/*
	 * 取得部门列表
	 */
	public HashMap getDepartmentTree() throws SQLException {
		
		HashMap result = new HashMap();
		StringBuffer sql = new StringBuffer();
		
		// 构造SQL语句
		sql.append("select departmentid, superiordepartmentid, departmentname, description");
		sql.append(" from dpt_department");
		
		// 记录日志
		log.debug(sql);
		
		// 执行SQL语句
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				
				// 取得一个部门的信息
				DepartmentTreeItem item = new DepartmentTreeItem();
				item.setDepartmentID(rs.getInt(1));
				// getInt returns 0 for a SQL NULL, so a department with no superior gets parent id
				// 0.
				item.setParentID(rs.getInt(2));
				item.setDepartmentName(rs.getString(3));
				item.setDescription(rs.getString(4));
				
				// 保存
				result.put(new Integer(item.getDepartmentID()), item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// 记录日志
			log.fatal(e.getMessage());

			// The exception is logged and then rethrown unchanged, so the caller still sees the
			// original SQLException.
			throw e;
		} finally {
			// 释放连接
			if (rs != null) {
				rs.close();
			}
			// The statement behind dbm.read is closed too, so each call releases what it opened.
			if (dbm.getStatement() != null) {
				dbm.getStatement().close();
			}
		}
		return result;
	}

}
