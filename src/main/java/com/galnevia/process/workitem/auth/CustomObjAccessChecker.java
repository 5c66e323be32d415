/*
 * Access checker for custom simple objects whose tables are named per entity type. Each lookup
 * puts the entity ID into a table-name template and passes that name, with the key column, to the
 * inherited dao.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.EntityAccessChecker;

import java.util.HashMap;

/**
 * 自定义对象的访问权限
 *
 */
public class CustomObjAccessChecker extends EntityAccessChecker {
	/**
	 * Set by the constructor and put in place of the first XXX in each table-name template, so
	 * entity 205 turns SIMPOBJ_XXX into SIMPOBJ_205 and SIMPOBJ_XXX_ACCESS into
	 * SIMPOBJ_205_ACCESS.
	 */
	private int entityid = -1;
	private static String COLAUTH_ID = "80201";

	private final static String COLNAME = "id";
	private final static String TABLENAME = "SIMPOBJ_XXX";
	private final static String ACCESSCOLNAME = "id";
	private final static String ACCESSTABLENAME = "SIMPOBJ_XXX_ACCESS";

	public CustomObjAccessChecker(int entityid) {
		this.entityid = entityid;
	}

	protected int getAttachDeptID(String objectID) throws Exception {
		return dao.getDeptOfObject(Integer.parseInt(objectID), TABLENAME.replaceFirst("XXX", String.valueOf(entityid)),
				COLNAME);
	}

	protected String getColAuthID() {
		// 类简单对象的为有限协作权限
		return COLAUTH_ID;
	}

	protected HashMap getObjectFuncList(int userID, String objectID) throws Exception {
		return dao.getUserObjectFuncList(userID, Integer.parseInt(objectID),
				ACCESSTABLENAME.replaceFirst("XXX", String.valueOf(entityid)), ACCESSCOLNAME);
	}

	protected boolean hasObjectAuth(String objectID) {
		return true;
	}

}
