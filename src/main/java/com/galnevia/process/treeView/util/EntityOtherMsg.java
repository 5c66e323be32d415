/*
 * Fills the request attributes a tree view page needs, based on the entity ID of the parent
 * window. The public entry method picks one private handler by ID. Each handler follows the same
 * pattern: it builds a parameter map, points a new TranUtil at the ID, and calls doProcess with an
 * operation name and a service name. It then either copies selected keys from the returned data
 * map into request attributes, or, when isError reports a failure, runs a second call to
 * treeViewRunService just to get treeViewList. The request and the session's "userInfo" attribute
 * are the only shared state; the class keeps nothing between calls.
 */
package com.galnevia.process.treeView.util;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.mywork.workItem.WorkItemListToolbarAction;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Has no fields, and every handler creates its own TranUtil and parameter map, so no handler sees
 * data left over from another call.
 */
public class EntityOtherMsg {
	
	
	//入口执行程序,根据父窗口不同的实体类型获得对应的数据
	public void getOtherEntityMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// IDs 0 and 1 both go to the project handler, 91 and 92 both go to the work item handler,
		// and 21 to 24 go to the phase handler. Any ID not matched, such as 5 or a negative value,
		// falls through to getVocationWorkItemMsg. The branches are exclusive, so exactly one
		// handler runs per call.
		if(entityID==0||entityID==1){
			getProjectMsg(entityID, mapping, form, request, response);
		}else
		if(entityID==7){
			getUserMsg(entityID, mapping, form, request, response);
		}else if(entityID==41){
			getDocumentMsg(entityID,mapping, form, request, response);
			
		}else if(entityID==6){
			getDeptMsg(entityID,mapping, form, request, response);
			
		}else if(entityID>=21&&entityID<=24){
			// The range is inclusive at both ends: 21 and 24 reach getPhaseMsg, while 20 and 25
			// fall to the final else.
			getPhaseMsg(entityID,mapping, form, request, response);
		}else if(entityID==31){
			getWBSMsg(entityID,mapping, form, request, response);
			
		}else if(entityID==91){
			// 91 and 92 share one handler; the only difference between simple and non-simple
			// objects is made inside it, through EntityUtils.isSimpleObject.
			getWorkItemMsg(entityID,mapping, form, request, response);
		}
		else if(entityID==92){
			getWorkItemMsg(entityID,mapping, form, request, response);
		}else if(entityID==45){
			getBudgetMsg(entityID,mapping, form, request, response);
		}else if(entityID==46){
			getFeeMsg(entityID,mapping, form, request, response);
		}else if(entityID==9){
			getContractMsg(entityID,mapping, form, request, response);
		}
		else {
			//原来的各种列表情况
			getVocationWorkItemMsg(entityID,mapping, form, request, response);
		}
		
	}
	
	//项目实体信息
	private void getProjectMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		// getSession() creates a session if none exists. If the session has no "userInfo"
		// attribute, userInfo is null and is passed to doProcess as is.
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		
		// This handler sends the ID under the key "workItemID", while every other handler in this
		// class uses "objectID". Any service reading this map must look for that key.
		tuMap.put("workItemID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		// The object ID is set on the TranUtil before doProcess, in every handler, so the call is
		// made for this entity.
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getProViewField","mainViewService",userInfo);
		// On failure, isError has already stored errorMessage and isError. The fallback call fills
		// only treeViewList, so the page can still draw the tree while the other view attributes
		// stay unset.
		if (isError(tuResponse,request)) {
			//出错时只取树视图列表
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		//设置主界面所需参数
		HashMap projectViewMap = tuResponse.getData();					
		
		// A cast on a missing key yields null without error. A value of another type throws
		// ClassCastException, and the attributes after it are then not set.
		request.setAttribute("userFilters", (List)projectViewMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)projectViewMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)projectViewMap.get("viewFilter"));
		request.setAttribute("indicator", (Vector)projectViewMap.get("indicator"));
		// Only the project handler sets searchByFilterid, and it always sets it to "0".
		request.setAttribute("searchByFilterid","0");
		request.setAttribute("fieldConfig",projectViewMap.get("fieldConfig"));
		// The entity list comes from EntityUtils, not from the service response. Only the project,
		// WBS and fallback handlers set it.
		request.setAttribute("entityList", EntityUtils.getEntityList());
		request.setAttribute("treeViewList", (ArrayList)projectViewMap.get("treeViewList"));
	}
    //合同列表
	private void getContractMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		// Contracts take their view data from getContractList rather than from a view-field
		// operation, but the response is read through the same keys as the other list handlers.
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getContractList","contractService",userInfo);
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		// The project handler does not set fieldList, but this handler and every later list
		// handler do.
		request.setAttribute("fieldList", (List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig", dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
		
	}
	
	//部门列表
	private void getDeptMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getDeptViewField","deptService",userInfo);
				
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList", (List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		// The dept, user and WBS handlers cast fieldConfig to Hashtable. The contract, project,
		// work item, fallback, budget, fee and document handlers store it uncast.
		request.setAttribute("fieldConfig", (Hashtable)dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
		
		
		
	}
	
	//用户列表
	private void getUserMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getUserViewField","myUserService",userInfo);
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig", (Hashtable)dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
	}
	
	//WBS任务
	private void getWBSMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getWorkViewField","myTaskTreeService",userInfo);
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig", (Hashtable)dataMap.get("fieldConfig"));
		request.setAttribute("entityList", EntityUtils.getEntityList());
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
	}
	
	
	/**
	 * Serves entity IDs 91 and 92. It adds an empty loadmenudata key, which the project, contract,
	 * dept, user, WBS and phase handlers do not send.
	 */
	private void getWorkItemMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
	
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");

		HashMap tuMap = new HashMap();
		
		
		tuMap.put("objectID", entityID);
		
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tuMap.put("loadmenudata", "");
		
		String timestamp = null;
		
		
						
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =null;
		// Simple objects use the operation getWorkViewFieldForsimp and all others use
		// getWorkViewField. Both go to the same myWorkItemService.
		if(EntityUtils.isSimpleObject(entityID)){
			//简单对象的工作列表内容
			tuResponse = tu.doProcess(tuMap,"getWorkViewFieldForsimp","myWorkItemService",userInfo);
		}else{
			tuResponse = tu.doProcess(tuMap,"getWorkViewField","myWorkItemService",userInfo);
		}
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig",dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
		// The toolbar properties are added only on the success path, after the list attributes are
		// in place. The error path returns before reaching this line.
		WorkItemListToolbarAction.setProperties(request);
		
	}
	
	
	
	/**
	 * Handles every entity ID the dispatcher does not match explicitly. It is the only handler
	 * that calls workItemService4Vocation.
	 */
	private void getVocationWorkItemMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");

		HashMap tuMap = new HashMap();
		
		
		tuMap.put("objectID", entityID);
		
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tuMap.put("loadmenudata", "");
		

		
		String timestamp = null;
		
		
						
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =null;
		
			// Unlike getWorkItemMsg, there is no simple-object branch here; every ID reaching this
			// handler uses getWorkViewField.
			tuResponse = tu.doProcess(tuMap,"getWorkViewField","workItemService4Vocation",userInfo);
		
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig",dataMap.get("fieldConfig"));
		request.setAttribute("entityList", EntityUtils.getEntityList());
		// fromType is taken from the incoming request parameter, not from the service map. The map
		// was sent an empty fromType, and a missing parameter stores null.
		request.setAttribute("fromType",request.getParameter("fromType"));
		// objIcon is read only by this handler; the other handlers leave it unset.
		request.setAttribute("objIcon", (String)dataMap.get("objIcon"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
		WorkItemListToolbarAction.setProperties(request);
		
	}
	
	
	//阶段视图
	private void getPhaseMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Handles IDs 21 to 24. Even on success it exposes only treeViewList from the phase
		// response, with no field lists or filters.
		HttpSession hs = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getPhaseRelationList","phaseManageService",userInfo);
		
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
	}

	//预算
	private void getBudgetMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		HttpSession hs = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tuMap.put("loadmenudata", "");
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getWorkViewField","budgetManagerService",userInfo);
		
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig", dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
	}
	
	//费用
	private void getFeeMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		HttpSession hs = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tuMap.put("loadmenudata", "");
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getWorkViewField","feeManagerService",userInfo);
		
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig", dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));
	}
	
	
	//文档列表
	private void getDocumentMsg(int entityID, ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		HttpSession hs  = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)hs.getAttribute("userInfo");
		HashMap tuMap = new HashMap();
		tuMap.put("objectID", entityID);
		tuMap.put("viewFilter", "");
		tuMap.put("fromType","");
		tuMap.put("loadmenudata", "");

		
		tu.setObjectId(entityID);
		//生成主界面内容
		CommandResponse tuResponse =
		tu.doProcess(tuMap,"getDocumentViewFiled","documentViewService",userInfo);
		
		if (isError(tuResponse,request)) {
			request.setAttribute("treeViewList", (ArrayList)tu.doProcess(tuMap,"getTreeViewList","treeViewRunService",userInfo).getData().get("treeViewList"));
			return ;
		}
		
		HashMap dataMap = tuResponse.getData();					

		request.setAttribute("fieldList",(List)dataMap.get("fieldList"));
		request.setAttribute("userFilters", (List)dataMap.get("userFilters"));
		request.setAttribute("viewFilterList",(List)dataMap.get("viewFilterList"));		
		request.setAttribute("viewFilter", (String)dataMap.get("viewFilter"));
		request.setAttribute("fieldConfig", dataMap.get("fieldConfig"));
		request.setAttribute("treeViewList", (ArrayList)dataMap.get("treeViewList"));

		
	}
	/**
	 * Returns true and sets errorMessage plus isError="true" in one of three cases, checked in
	 * order: a null response, a fail flag, or an exception flag. If both flags are set, the fail
	 * flag wins and its message is shown. When it returns false, the request is not touched.
	 */
	private boolean isError(CommandResponse tuResponse,HttpServletRequest request){
		if(tuResponse==null){
			request.setAttribute("errorMessage","没有完成调用");
			request.setAttribute("isError","true");
			return true;
		}
		if (tuResponse.getFailFlag()) {
			// The service's generic "no permission for this module" text is rewritten to say the
			// user lacks permission on the tree view's top-level entity. Other text in the message
			// is kept after the prefix.
			request.setAttribute("errorMessage", "调用错误信息!" + tuResponse.getRetMsg().replaceAll("用户没有本模块操作权限，请联系系统管理员", "用户没有此树视图顶级实体的操作权限，请联系系统管理员"));
			request.setAttribute("isError", "true");
			return true;
		} else if (tuResponse.getIsException()) {
			// Exception responses keep their message unchanged apart from the prefix.
			request.setAttribute("errorMessage", "调用异常信息!" + tuResponse.getRetMsg());
			request.setAttribute("isError", "true");
			return true;
		}
		return false;
		
	}
}
