/*
 * Builds a WorkitemAccess for work item and simple object entities. The create level comes from
 * the entity-level VCEntityAccessChecker. For a positive object ID with a known WorkItem
 * configuration, the object-level map from VCObjectAccessChecker then fills the other levels.
 * Which levels are set depends on whether EntityUtils classes the entity as a work item, a phase
 * work item or a simple object.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.Map;

/**
 * 工作调度的访问权限控制
 *
 */
public class VocationAccessCtl {
	/*
	 * 取得工作项信息
	 */
	public static WorkitemAccess getWorkitemInfo(DBManager dbmgr, int userID, int objectId, int entityid, int viewmode)
			throws Exception {
		WorkitemAccess workitemAccess = new WorkitemAccess();
		workitemAccess.initElementAccess();

		{ // 取得创建权限
			VCEntityAccessChecker checker = new VCEntityAccessChecker(dbmgr, entityid, userID);
			workitemAccess.setCreate(getAccess(checker.getUserPurviewMap(), DefaultVCComponent.getCreate(entityid)));
		}

		// Object levels are read only for a positive object ID; otherwise only create is set after
		// initElementAccess.
		if (objectId > 0) {

			WorkItem w = new WorkitemConfiguration().getWorkitem(entityid);

			if (null == w) {
				return workitemAccess;
			}

			VCObjectAccessChecker oac = new VCObjectAccessChecker();
			// viewmode 2 passes "mainpage" to the object checker; any other value passes an empty
			// string.
			Map accesslevel = oac.getAccessLevel(dbmgr, entityid, userID, w, objectId,
					viewmode == 2 ? "mainpage" : "");

			// 本体对象
			if (EntityUtils.isWorkitemObject(entityid) || EntityUtils.isWorkitemObject4phase(entityid)) {
				workitemAccess.setDelete(Math.max(getAccess(accesslevel, DefaultVCComponent.getDelete(entityid)),
						getAccess(accesslevel, 98)));
				workitemAccess.setViewdetail(Math.max(getAccess(accesslevel, DefaultVCComponent.getProperty(entityid)),
						getAccess(accesslevel, 99)));
				workitemAccess.setAccessCtrl(getAccess(accesslevel, DefaultVCComponent.getAccessControl(entityid)));
				workitemAccess.setRelation(getAccess(accesslevel, DefaultVCComponent.getRelation(entityid)));
			} else if (EntityUtils.isSimpleObject(entityid)) {
				workitemAccess.setDelete(getAccess(accesslevel, DefaultVCComponent.getDelete(entityid)));
				workitemAccess.setViewdetail(
						Math.max(getAccess(accesslevel, DefaultVCComponent.getProperty(entityid)), viewmode));
				workitemAccess.setDoc(getAccess(accesslevel, DefaultVCComponent.getDocument(entityid)));
				workitemAccess.setFlow(getAccess(accesslevel, DefaultVCComponent.getFlow(entityid)));
				workitemAccess.setAccessCtrl(getAccess(accesslevel, DefaultVCComponent.getAccessControl(entityid)));
				workitemAccess.setRelation(getAccess(accesslevel, DefaultVCComponent.getRelation(entityid)));
			}

			// 取得变更转交权限
			int access = getAccess(accesslevel, 98);

			if (access == 2) {
				workitemAccess.setChgowner(true);
			} else {
				workitemAccess.setChgowner(false);
			}

			access = getAccess(accesslevel, DefaultVCComponent.getProperty(entityid));
			boolean hasFullAccess = false;
			// Unlike in VNAccessCtl, only component 99 at level 2 counts as full access here.
			if (getAccess(accesslevel, 99) == 2)
				hasFullAccess = true;
			workitemAccess.setViewDealer(access, hasFullAccess);
		}

		return workitemAccess;
	}

	private static int getAccess(Map accesslevel, int id) {
		// IDs missing from the map count as 0; stored values are parsed as ints.
		if (accesslevel.get(id) == null) {
			return 0;
		} else {
			return Integer.parseInt(accesslevel.get(id).toString());
		}
	}
}
