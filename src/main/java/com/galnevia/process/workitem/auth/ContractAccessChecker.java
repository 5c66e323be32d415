/*
 * Supplies the contract-specific lookups that the EntityAccessChecker base class relies on: the
 * owning department, the collaboration permission ID, and the user's function map for one
 * contract, each read through the inherited dao.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.EntityAccessChecker;

import java.util.HashMap;

/**
 * 合同对象的访问权限检查
 *
 */
public class ContractAccessChecker extends EntityAccessChecker {

	private static String COLAUTH_ID = "80401";

	protected int getAttachDeptID(String objectID) throws Exception {
		// 返回合同所属部门
		return dao.getDeptOfFinance(Long.parseLong(objectID));
	}

	protected String getColAuthID() {
		// 合同为有限协作权限
		return COLAUTH_ID;
	}

	protected HashMap getObjectFuncList(int userID, String objectID) throws Exception {
		return dao.getUserContractFuncList(userID, Integer.parseInt(objectID));
	}

	protected boolean hasObjectAuth(String objectID) {
		return true;
	}
}
