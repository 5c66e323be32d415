/*
 * Chooses an IAccessChecker implementation for an entity type ID. It tests fixed IDs first, then a
 * chain of EntityUtils category predicates, and falls back to the plain EntityAccessChecker when
 * nothing matches. RelationAccessCtl uses the returned checker to read access levels.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.DocumentAccessChecker;
import com.galnevia.business.accessctl.EntityAccessChecker;
import com.galnevia.business.accessctl.FinAccessChecker;
import com.galnevia.business.accessctl.IAccessChecker;
import com.galnevia.business.utils.EntityUtils;

/**
 * 产生对象的权限判定类
 *
 */
public class EntityAccessCheckerFactory {
	public IAccessChecker getChecker(int entityID, boolean debugModel) {
		IAccessChecker checker = null;
		// Branches are tested in order, so an ID that matches several predicates gets the checker
		// of the first match. IDs 0, 1, 9, 10 to 12 and 90 to 92 are settled before any predicate
		// is asked.
		try
		{
			if (entityID ==0 || entityID ==1) {//项目主页

				checker = new ProjectAccessChecker();
			} else if(entityID == 9) {//合同
				checker = new ContractAccessChecker();
			} else if (entityID >= 10 && entityID <=12) {
				checker = new WorkitemAccessChecker(entityID);
			} else if (entityID >= 90 && entityID <= 92) {
				checker = new WorkitemAccessChecker(entityID);
			} else if (EntityUtils.isWorkitemObject4User(entityID)) {
				checker = new VocationAccessChecker(entityID);
			} else if (EntityUtils.isWorkitemObject4Voc(entityID)) {
				checker = new VocationAccessChecker(entityID);
			} else if (EntityUtils.isWorkItem4vn(entityID) || EntityUtils.isSimpObj4vn(entityID)) {
				checker = new VNAccessChecker(entityID);
			} else if (EntityUtils.isSimpleObject4User(entityID)) {
				checker = new VocationAccessChecker(entityID);
			} else if (EntityUtils.isSimpleObject4Voc(entityID)) {
				checker = new VocationAccessChecker(entityID);
			}else if (EntityUtils.isDocObject(entityID)) {
				checker = new DocumentAccessChecker(entityID,debugModel);
			}else if (EntityUtils.isFinObject(entityID)) {
				checker = new FinAccessChecker(entityID,debugModel);
			} else if (EntityUtils.isWorkitemObject4phase(entityID)) {
				checker = new VocationAccessChecker(entityID);
			} else {
				checker = new EntityAccessChecker();
			}
		} catch(Exception ex)
		{
			// An exception from a predicate or a constructor is only printed, and null is then
			// returned, so callers can receive a null checker.
			ex.printStackTrace();
		}

		return checker;
	}


}
