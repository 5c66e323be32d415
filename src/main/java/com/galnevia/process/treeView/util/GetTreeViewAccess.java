/*
 * Resolves a create-access value, as a string, for a tree-view node identified by an object id
 * string. getCreateAccess matches the id against fixed literals and either returns a constant or
 * hands off to one private helper. Each helper builds a request map and calls tran.doProcess with
 * an operation name and a service name. It then reads the answer from the result's displayFlag
 * data entry, from getDisplayFlag, or from a WorkitemAccess create level. Several helpers first
 * call tran.setObjectId, which changes the passed TranUtil and must happen before doProcess.
 */
package com.galnevia.process.treeView.util;

import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

public class GetTreeViewAccess {
	
	/**
	 * Ids are compared with literal-first equals, so a null objectID matches no branch and falls
	 * to the last one, as does any id not listed here.
	 */
	public static String getCreateAccess(String objectID,UserInfo info,TranUtil tran) throws Exception{
		String result="0";
		if("0".equals(objectID) || "1".equals(objectID)){
			result=getProjectCreateAccess(objectID,info,tran);
		}else if("6".equals(objectID)){
			result=getDeptCreateAccess(objectID, info, tran);
		}else if("7".equals(objectID)){
			result=getUserCreateAccess(objectID,info,tran);
		}else if("9".equals(objectID)){//合同清单
			result=getContractCreateAccess(objectID,info,tran);
		}else if("41".equals(objectID)){//任务计划表
			// This id gets a fixed value with no service call.
			result="2";
		}else if("45".equals(objectID)){//预算计划表
			result=getBudgetCreateAccess(objectID,info,tran);
		}else if("46".equals(objectID)){//成本/费用计划表
			result=getFeeCreateAccess(objectID,info,tran);
		}else if("31".equals(objectID) || "21".equals(objectID) || "22".equals(objectID) || "23".equals(objectID) || "24".equals(objectID)){
			// These five ids always yield "0" with no service call.
			result="0";
		}else if("91".equals(objectID) || "92".equals(objectID)){
			result=getWorkItemCreateAccess(objectID, info, tran);
		}else{//其余的都是业务类型
			result=getVocationWorkItemCreateAccess(objectID,info,tran);
		}
		return result;
	}
	
	/**
	 * Passes the id as workItemID in the request and does not call setObjectId, unlike the
	 * contract, dept, user, budget and fee helpers.
	 */
	private static String getProjectCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		reqMap.put("workItemID", objectID);
		return tran.doProcess(reqMap, "projectViewToolbar", "mainViewService", info).getData().get("displayFlag").toString();
	}
	
	/**
	 * Sends an empty request, so the id reaches the service only through setObjectId; parseInt
	 * cannot fail here because only "9" is routed to this method.
	 */
	private static String getContractCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		tran.setObjectId(Integer.parseInt(objectID));
		return String.valueOf(tran.doProcess(reqMap, "getContractListToolbar", "contractService", info).getDisplayFlag());
	}
	
	private static String getDeptCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		tran.setObjectId(Integer.parseInt(objectID));
		return String.valueOf(tran.doProcess(reqMap, "getDeptListToolbar", "deptService", info).getDisplayFlag());
	}
	
	/**
	 * Same setObjectId pattern as the dept helper, but the flag is read from the data map instead
	 * of getDisplayFlag.
	 */
	private static String getUserCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		tran.setObjectId(Integer.parseInt(objectID));
		return tran.doProcess(reqMap, "getUserAccess", "myUserService", info).getData().get("displayFlag").toString();
	}
	
	/**
	 * The cast raises ClassCastException if the "access" entry holds any other type.
	 */
	private static String getWorkItemCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		reqMap.put("objectID", objectID);
		reqMap.put("projectID", "");
		reqMap.put("workItemID", "");
		WorkitemAccess myWorkitemAccess=(WorkitemAccess)tran.doProcess(reqMap, "getWorkItemAccess", "myWorkItemService", info).getData().get("access");
		return String.valueOf(myWorkitemAccess.getCreateLevel());
	}
	
	/**
	 * Sends the same request as getWorkItemCreateAccess to a different service, and handles every
	 * id that getCreateAccess does not list.
	 */
	private static String getVocationWorkItemCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		reqMap.put("objectID", objectID);
		reqMap.put("projectID", "");
		reqMap.put("workItemID", "");
		WorkitemAccess myWorkitemAccess=(WorkitemAccess)tran.doProcess(reqMap, "getWorkItemAccess", "workItemService4Vocation", info).getData().get("access");
		return String.valueOf(myWorkitemAccess.getCreateLevel());
	}
	
	/**
	 * Puts the id both in the request map and on tran, and returns displayFlag rather than a
	 * create level; the fee helper below differs only in the service name.
	 */
	private static String getBudgetCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		reqMap.put("objectID", objectID);
		reqMap.put("projectID", "");
		reqMap.put("workItemID", "");
		tran.setObjectId(Integer.parseInt(objectID));
		return tran.doProcess(reqMap, "getWorkItemAccess", "budgetManagerService", info).getData().get("displayFlag").toString();
	}
	
	private static String getFeeCreateAccess(String objectID,UserInfo info,TranUtil tran)throws Exception{
		HashMap<String,String> reqMap=new HashMap<String,String>();
		reqMap.put("objectID", objectID);
		reqMap.put("projectID", "");
		reqMap.put("workItemID", "");
		tran.setObjectId(Integer.parseInt(objectID));
		return tran.doProcess(reqMap, "getWorkItemAccess", "feeManagerService", info).getData().get("displayFlag").toString();
	}
	
}
