/*
 * Checks access to one entity group's work item rows for the shared entity access framework. The
 * group number set in the constructor is put into the table name when the object's department is
 * looked up. Object-level checks always pass, and no per-object function list is supplied.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.EntityAccessChecker;

import java.util.HashMap;

/**
 * 任务对象的访问权限检查类
 *
 */
public class WorkitemAccessChecker extends EntityAccessChecker {
	
	/**
	 * 传入对象所在任务的族群代号
	 * @param entityId 任务所在族群
	 */
	public WorkitemAccessChecker(int entityId) {
		this.entityid = entityId;
	}
	
	/**
	 * 取得对象被分配的组织
	 */
	@Override
	protected int getAttachDeptID(String id) throws Exception {
		// For group 12 this reads column id of table WORKITEM_12; an id that is not an integer
		// throws NumberFormatException.
		return this.dao.getDeptOfObject(Integer.parseInt(id), TABLENAME.replaceFirst("XXX", String.valueOf(this.entityid)), 
				COLNAME);
	}

	/**
	 * 取得权限代号
	 */
	@Override
	protected String getColAuthID() {
		return COLAUTH_ID;
	}

	/**
	 * 不提供对象的操作权限清单，传回null
	 */
	@Override
	protected HashMap getObjectFuncList(int oid, String objName)
			throws Exception {
		return null;
	}

	
	/**
	 * 任何id 都视为有权限
	 */
	@Override
	protected boolean hasObjectAuth(String id) {
		return true;
	}

	//表名中的XXX以该族群代号替换
	private int entityid = -1;
	private static String COLAUTH_ID = "80201"; 
	private static final String COLNAME = "id";
	private static final String TABLENAME = "WORKITEM_XXX";
}
