/*
 * Project-specific lookups for the EntityAccessChecker base class: the owning department, the
 * collaboration permission ID, the user's function map for a project, and whether the project
 * belongs to a guest department relative to the inherited workDept.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.EntityAccessChecker;

import java.util.HashMap;

/**
 * 项目对象的访问权限检查
 *
 */
public class ProjectAccessChecker extends EntityAccessChecker {

	private static String COLAUTH_ID = "80101";

	protected int getAttachDeptID(String objectID) throws Exception {
		// 返回项目所属部门
		return dao.getDeptOfProject(Long.parseLong(objectID));
	}

	protected String getColAuthID() {
		// 项目为有限协作权限
		return COLAUTH_ID;
	}

	protected HashMap getObjectFuncList(int userID, String objectID) throws Exception {
		/* 查询用户在具体对象上所能执行的功能 */
		return dao.getUserProjectFuncList(userID, Long.parseLong(objectID));
	}

	protected boolean hasObjectAuth(String objectID) {
		int userID = Integer.parseInt(objectID);
		// Integer division by 10000 keeps the leading digits, so "30125" gives 3 and returns true,
		// while "20125" gives 2 and returns false.
		int roleType = userID / 10000;
		if (roleType == 3 || roleType == 4)
			return true;
		else
			return false;
	}

	protected boolean isGuestDept(String objectID) throws Exception {
		//判断是否为客户部门
		return dao.isGuestDept(Long.parseLong(objectID), workDept);
	}
}
