/*
 * Builds a WorkitemAccess for a vn entity. The create level comes from the entity-level
 * VNEntityAccessChecker and is always set. The other levels are filled only for a positive object
 * ID with a known WorkItem configuration. They come from the map VNObjectAccessChecker returns,
 * read under component IDs from DefaultVNComponent and the fixed IDs 98 and 99.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.org.bean.DefaultVNComponent;
import com.galnevia.process.org.bean.VNEntityAccessChecker;
import com.galnevia.process.org.bean.VNObjectAccessChecker;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.Map;

public class VNAccessCtl {
	/*
	 * 取得变更信息
	 */
	public static WorkitemAccess getWorkitemInfo(DBManager dbmgr, int userID, int objectId, int entityid, int viewmode)
			throws Exception {
		WorkitemAccess workitemAccess = new WorkitemAccess();
		workitemAccess.initElementAccess();

		{ // 取得创建权限
			VNEntityAccessChecker checker = new VNEntityAccessChecker(dbmgr, entityid, userID);
			workitemAccess.setCreate(getAccess(checker.getUserPurviewMap(), DefaultVNComponent.getCreate(entityid)));
		}

		if (objectId > 0) {

			WorkItem w = new WorkitemConfiguration().getWorkitem(entityid);

			if (null == w) {
				return workitemAccess;
			}

			VNObjectAccessChecker oac = new VNObjectAccessChecker();
			// viewmode 2 passes "mainpage" to the object checker; every other value passes an
			// empty string.
			Map accesslevel = oac.getAccessLevel(dbmgr, entityid, userID, w, objectId,
					viewmode == 2 ? "mainpage" : "");

			{
				// Component 98 raises the delete level and component 99 raises the detail view
				// level, so a delete level of 0 with 98 at 2 gives delete 2.
				workitemAccess.setDelete(Math.max(getAccess(accesslevel, DefaultVNComponent.getDelete(entityid)),
						getAccess(accesslevel, 98)));
				workitemAccess.setViewdetail(Math.max(getAccess(accesslevel, DefaultVNComponent.getProperty(entityid)),
						getAccess(accesslevel, 99)));
				workitemAccess.setAccessCtrl(getAccess(accesslevel, DefaultVNComponent.getAccessControl(entityid)));
				workitemAccess.setRelation(getAccess(accesslevel, DefaultVNComponent.getRelation(entityid)));
			}

			// 取得变更转交权限
			int access = getAccess(accesslevel, 98);

			if (access == 2) {
				workitemAccess.setChgowner(true);
			} else {
				workitemAccess.setChgowner(false);
			}

			access = getAccess(accesslevel, DefaultVNComponent.getProperty(entityid));
			boolean hasFullAccess = false;
			// Either 98 or 99 at level 2 counts as full access for the dealer view.
			if (getAccess(accesslevel, 98) == 2 || getAccess(accesslevel, 99) == 2)
				hasFullAccess = true;
			workitemAccess.setViewDealer(access, hasFullAccess);
		}
		return workitemAccess;
	}

	private static int getAccess(Map accesslevel, int id) {
		if (accesslevel.get(id) == null) {
			// IDs missing from the map count as 0; stored values are parsed as ints.
			return 0;
		} else {
			return Integer.parseInt(accesslevel.get(id).toString());
		}
	}
}
