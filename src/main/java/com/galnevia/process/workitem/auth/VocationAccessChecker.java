/*
 * Answers IAccessChecker queries for the work item and simple object types that
 * EntityAccessCheckerFactory routes here. It loads the entity's WorkItem configuration, asks
 * VCObjectAccessChecker for the user's level map on one object, and copies the level of each
 * requested component ID out as a string.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.IAccessChecker;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作调度的访问权限检查
 *
 */
public class VocationAccessChecker implements IAccessChecker {
	private int entityid = -1;

	public VocationAccessChecker(int entityid) {
		this.entityid = entityid;
	}

	/**
	 * 取得用户对一组功能的访问权限
	 */
	public HashMap<String, String> getAccessLevel(DBManager dbmgr, int userid, List<String> component, String objectIDs)
			throws Exception {
		// 定一个hashmap来返回
		HashMap result = new HashMap();

		// An empty request gets an empty map. Otherwise every ID starts at "0", so a missing work
		// item configuration answers each ID with no access.
		if (component.size() == 0)
			return result;

		// 将全部功能先设置为无权限
		for (int i = 0; i < component.size(); i++) {
			result.put(component.get(i), "0");
		}

		WorkItem w = new WorkitemConfiguration().getWorkitem(entityid);

		if (null == w) {
			return result;
		}

		VCObjectAccessChecker oac = new VCObjectAccessChecker();
		// objectIDs is parsed whole, so it must hold one integer ID.
		Map accesslevel = oac.getAccessLevel(dbmgr, entityid, userid, w, Integer.parseInt(objectIDs), "");

		// 将所有component里的项填充值
		for (int i = 0; i < component.size(); i++) {
			String id = component.get(i);
			result.put(id, getAccess(accesslevel, Integer.parseInt(id)));
		}

		return result;
	}

	/**
	 * 取得用户对一组功能的访问权限
	 */
	public HashMap<String, String> getAccessLevel(DBManager dbmgr, int userid, List<String> component, String objectIDs,
			boolean debugModel) throws Exception {
		// debugModel is ignored; the result matches the four-argument call.
		return this.getAccessLevel(dbmgr, userid, component, objectIDs);
	}

	private String getAccess(Map accesslevel, int id) {
		// The boxed Integer key matches only Integer keys in the returned map; a missing key
		// yields "0".
		if (accesslevel.get(id) == null) {
			return "0";
		} else {
			return accesslevel.get(id).toString();
		}
	}
}
