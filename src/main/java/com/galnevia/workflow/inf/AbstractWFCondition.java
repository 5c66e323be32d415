/*
 * Bridges the workflow engine's Condition check to a database-backed test that subclasses supply
 * through parse. passesCondition opens a fresh DBManager connection and reads the object type and
 * id from the transient variables. It hands them to parse and closes the connection in finally,
 * whatever the outcome. Any failure, including a missing or non-numeric variable, is rethrown as a
 * RuntimeException.
 */
package com.galnevia.workflow.inf;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 工作流condition（如 if else）的扩展抽象类
 * </p>
 */
public abstract class AbstractWFCondition implements Condition {

	/**
	 * 判断条件是否成立
	 * 
	 * @param dbm
	 *            DBManager
	 * @param objectType
	 *            对象类型
	 * @param objectID
	 *            对象id
	 * @param args
	 *            参数列表
	 * @return
	 */
	public abstract boolean parse(DBManager dbm, int objectType, int objectID, List args);

	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
		DBManager dbm = new DBManager();
		boolean result = false;
		int objID, objType;

		try {

			dbm.newConnection();
			objType = Integer.parseInt(transientVars.get("OBJECTTYPE").toString());
			objID = Integer.parseInt(transientVars.get("OBJECTID").toString());

			// The args map configured on the condition is not passed on; parse always receives a
			// new empty list.
			result = parse(dbm, objType, objID, new ArrayList());
		} catch (Exception ex) {
			throw new RuntimeException("流程条件判断失败", ex);
		} finally {
			dbm.closeConnection();
		}
		return result;
	}
}
