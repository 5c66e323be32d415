/*
 * Checks a user's access to document components by asking DocAccessChecker once per component id,
 * using a fixed entity and flow flag. Returns the levels as strings keyed by component id.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.auth.DocAccessChecker;

import java.util.HashMap;
import java.util.List;

public class DocumentAccessChecker implements IAccessChecker {
	private int entityid = -1;
	private boolean flowflag = false;

	/**
	 * entityid and flowflag are fixed for the instance and passed to every per-component check.
	 */
	public DocumentAccessChecker(int entityid, boolean flowflag) {
		super();
		this.entityid = entityid;
		this.flowflag = flowflag;
	}
	
	public HashMap<String,String> getAccessLevel(DBManager dbm,int userId,List<String> componentIds,String objectId) throws Exception{
		HashMap<String,String> result = new HashMap<String,String>();
		
		//构建ID数组,生成需要检查权限的ID
		DocAccessChecker curAccessChecker = new DocAccessChecker();
		int id = -1;
		int auth = 0;
		for(int i= 0 ; i< componentIds.size() ; i ++){
			// Each component id and the object id must parse as integers; otherwise
			// NumberFormatException ends the whole call.
			id = Integer.parseInt(componentIds.get(i));
			auth = curAccessChecker.getAccessLevel(dbm, entityid, userId, Integer.parseInt(objectId), id, flowflag);
			// If a component id is repeated, the later entry overwrites the earlier one.
			result.put(String.valueOf(id), String.valueOf(auth));
		}
		
		return result;
	}

	/**
	 * 文档权限不区分是否检查对象权限
	 * @throws Exception 
	 * @see com.galnevia.business.accessctl.IAccessChecker#getAccessLevel(DBManager, int, List, String, boolean)
	 */
	public HashMap<String,String> getAccessLevel(DBManager dbm,int userId,List<String> componentIds,String objectId,boolean checkObjectAuth) throws Exception {
		return getAccessLevel(dbm,userId,componentIds,objectId);
	}

}
