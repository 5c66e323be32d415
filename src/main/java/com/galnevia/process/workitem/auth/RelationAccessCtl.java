/*
 * Works out a user's list, create, delete and relate levels in a relation view. Both entity types
 * are mapped to component IDs through RelationComponentCollection, and each gets a checker from
 * EntityAccessCheckerFactory. One level is read per checker for the same object ID, and the two
 * levels are combined into a RelationAccess.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.IAccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关联视图中对象公共权限
 *
 */
public class RelationAccessCtl {
	private static ILogger log = LoggerManager.getInstance().create("RelationAccessCtl");
	public RelationAccessCtl()
	{
	}

	public RelationAccess getRelationAccess(DBManager dbmgr,int userid, int relationentity , int objectid,int createentity, boolean debugModel, int accesslevel ) throws Exception
	{
		RelationAccess ra = new RelationAccess();

		/*
		 * 获取视图中的列表视图、关联视图、创建、删除操作的权限
		 */
		try
		{
			EntityAccessCheckerFactory f = new EntityAccessCheckerFactory();
			IAccessChecker checker = f.getChecker(relationentity, debugModel);
			IAccessChecker createchecker = f.getChecker(createentity, debugModel);
			List relation = new ArrayList();
			List create = new ArrayList();
			relation.add(String.valueOf(RelationComponentCollection.getRelationComponent(relationentity).getRelate()));
			create.add(String.valueOf(RelationComponentCollection.getRelationComponent(createentity).getCreate()));

			// Each checker returns levels keyed by the component ID string, so the same list
			// element is used as the lookup key below. A null checker, an unknown entity or a
			// missing key raises an exception, which is logged and rethrown.
			HashMap relateACL = checker.getAccessLevel(dbmgr, userid, relation, String.valueOf(objectid));
			HashMap createACL = createchecker.getAccessLevel(dbmgr, userid, create, String.valueOf(objectid), false);

			int relateACLLevel = Integer.parseInt((String)relateACL.get(relation.get(0)));
			int createACLLevel = Integer.parseInt((String)createACL.get(create.get(0)));

			if ( debugModel)
			{
				// In debug mode the caller's accesslevel acts as a floor: accesslevel 2 with a
				// computed 1 gives 2.
				relateACLLevel = Math.max(accesslevel, relateACLLevel);
			}

			ra.setReadlist(relateACLLevel);
			ra.setCreate(relateACLLevel,createACLLevel);
			ra.setDelete(relateACLLevel);
			ra.setRelate(relateACLLevel);
		}
		catch (Exception ex)
		{
			log.error("获取关联视图权限:" + ex.getMessage());
			throw ex;
		}

		return ra;
	}
}
