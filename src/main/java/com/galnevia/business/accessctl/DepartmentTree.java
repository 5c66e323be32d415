/*
 * Holds the department map loaded through DepartmentTreeDAO; getData returns null until
 * getDepartmentTree has run.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 部门树
 */
public class DepartmentTree {

	/*
	 * 部门列表, HashMap
	 */
	private HashMap data = null;
	
	/*
	 * 构造函数
	 */
	public DepartmentTree() {
	}
	
	/*
	 * 取得部门列表
	 */
	public void getDepartmentTree(DBManager dbm) throws SQLException {
		DepartmentTreeDAO tree = new DepartmentTreeDAO(dbm);
		try {
			// Replaces any earlier map; if the query fails, the exception is rethrown and the
			// previous map is kept.
			data = tree.getDepartmentTree();
		} catch (SQLException e) {
			throw e;
		}
	}

	/*
	 * 取得部门列表
	 */
	public HashMap getData() {
		return data;
	}

}
