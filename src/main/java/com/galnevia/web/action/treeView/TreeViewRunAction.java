/*
 * Serves the browser side of a tree view through a Struts DispatchAction, where each public method
 * handles one request kind. Most handlers read request parameters and the session's userInfo into
 * a HashMap, pass it to TranUtil.doProcess with a command name on "treeViewRunService", and either
 * forward to a page or write text straight to the response through Write2Page. Tree rows are
 * serialized by hand into JavaScript object literals with unquoted keys and single-quoted values
 * escaped by jsStringValue. genJson and getChildrenData call each other to nest child nodes down
 * to a requested depth. Service failures are detected by isError, which leaves an errorMessage
 * request attribute for the error page.
 */
package com.galnevia.web.action.treeView;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.treeView.util.EntityOtherMsg;
import com.galnevia.process.treeView.util.ExportExcel;
import com.galnevia.process.treeView.util.GetTreeViewAccess;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Has no fields: every handler builds its own TranUtil and parameter map, so requests share
 * nothing here except what the session and the service layer hold.
 */
public class TreeViewRunAction extends DispatchAction{

	
	/********************************************************************************/
	/*                                                                              */
	/*                         树状视图数据获取                                         */
	/*                                                                              */                                                                              
	/********************************************************************************/
	
	
	/**
	 *第一步：获取树状视图中树根节点对象的数据
	 */
	public ActionForward getTreeViewData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		
    	 // The session is expected to already hold "userInfo"; userInfo.getUserID() is called
    	 // before the try block, so its absence surfaces as an exception thrown from the handler
    	 // rather than as the "[]" fallback.
    	 HttpSession session = request.getSession();
         TranUtil tran = new TranUtil();
         UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
         HashMap map = new HashMap();
         
         // treeViewID, showLevel and id go into the map as received strings; showLevel stays a
         // String here, unlike getChildrenData, which stores it as an Integer.
         String treeViewID  = request.getParameter("treeViewID");
         
         String showLevel  = request.getParameter("showLevel");
         String id =request.getParameter("id");
         String viewType=request.getParameter("viewType");
         
         // A request without viewType is treated as viewType "0".
         if(viewType==null){
        	 viewType="0";
         }
         
         map.put("viewType", viewType);
         map.put("treeViewID", treeViewID);
         map.put("showLevel", showLevel);
         map.put("userID", userInfo.getUserID());
         map.put("id", id);
         
         StringBuffer sb = new StringBuffer();
         
         try {
        	// The DAO step receives the same map object that doProcess receives next, so both run
        	// against one shared parameter map.
        	TreeViewRunDAO.getTreeViewIDMsg(map);
         	CommandResponse rsp = tran.doProcess(map, "getTreeViewData", "treeViewRunService", userInfo);
         	// When isError reports a failure it has already set errorMessage, and the handler
         	// forwards to "error" without writing any body.
         	if(isError(rsp , request))  return mapping.findForward("error");
         	
			// workViewListData is a list of rows, and each row is a list of WorkitemFormField
			// name/value pairs; a missing key makes size() throw, which lands in the generic
			// catch.
			List workViewListData=(List)rsp.getData().get("workViewListData");

			StringBuffer rows=new StringBuffer();
			
			// Every row after the first is prefixed with a comma. For example, two rows with
			// fields id=5,name=A and id=6,name=B produce [{id:'5',name:'A'},{id:'6',name:'B'}].
			for(int m=0;m<workViewListData.size();m++){
				List wform=(List)workViewListData.get(m);
				
				if(m==0){
					rows.append("{");
				}else{
					rows.append(",{");
				}
				
				for(int n=0;n<wform.size();n++){
					WorkitemFormField wfield=(WorkitemFormField)wform.get(n);
					if(n>0){
						rows.append(",");
					}
					
					// Field names are written raw as unquoted keys, so the output is a JavaScript
					// literal rather than strict JSON; only the value passes through
					// jsStringValue.
					rows.append(wfield.getName());
					rows.append(":'"+jsStringValue(wfield.getValue())+"'");
				}
				
				rows.append("}");
			}
			
			// rows is copied into sb only here, after the loop has finished, so an exception
			// part-way through leaves sb empty and the catch blocks output exactly "[]".
			sb.append("["+rows+"]");
         	
         }catch(CommandException cmdE) {
         	cmdE.printStackTrace();
         	sb.append("[]");
         }catch(Exception e) {
         	e.printStackTrace();
         	sb.append("[]");
         }
         
         try {
        	// Runs on every path that did not return the error forward, so the client always
        	// receives either the data or "[]".
        	Write2Page(sb.toString(),response);		//将数据转成json格式写到页面上去
         } catch (IOException e) {
        	e.printStackTrace(); 
         }
         
		// The body has already been written and the writer closed; every data-writing handler ends
		// with this empty-name forward lookup.
		return mapping.findForward("");
	}
	
	/**
	 * 树状视图中获取树干的子枝节点延伸
	 * @param userInfo
	 * @param treeViewID
	 * @param showLevel
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String getChildrenData(UserInfo userInfo,String treeViewID,int showLevel,String id)throws Exception{
	
		// Fetches one node's children for genJson, using the same DAO step and "getTreeViewData"
		// command as the root request, keyed by the parent's id. Any failure is caught and logged,
		// and the method returns "[]", so a failing branch becomes an empty children array instead
		// of aborting the whole tree.
		TranUtil tran = new TranUtil();
		 HashMap map = new HashMap();
         
         map.put("treeViewID", treeViewID);
         // Autoboxed to Integer, whereas getTreeViewData puts showLevel into the map as a String.
         map.put("showLevel", showLevel);
         map.put("userID", userInfo.getUserID());
         map.put("id", id);
         
         String  sb = "[]";
		
         try {
        	TreeViewRunDAO.getTreeViewIDMsg(map);
         	CommandResponse rsp = tran.doProcess(map, "getTreeViewData", "treeViewRunService", userInfo);
         	
         	// These checks follow the same order as isError but set no request attribute, because
         	// no request is available here; the bare Exception only routes control to the catch
         	// below.
         	if(rsp==null) throw new Exception();
         	
         	if(rsp.getFailFlag())  throw new Exception();
         	
         	if(rsp.getIsException())  throw new Exception();
         	
			List workViewListData=(List)rsp.getData().get("workViewListData");

			// genJson calls back into this method with showLevel reduced by one, so the recursion
			// depth is bounded by the original showLevel.
			sb=genJson(workViewListData,userInfo,treeViewID,showLevel);
         	
         }catch(CommandException cmdE) {
         	cmdE.printStackTrace();
         }catch(Exception e) {
         	e.printStackTrace();
         }
         return sb;
	}
	
	/**
	 * 将数据转换成字符串
	 * @param workViewListData
	 * @param userInfo
	 * @param treeViewID
	 * @param showLevel
	 * @return
	 * @throws Exception
	 */
	public String genJson(List workViewListData,UserInfo userInfo,String treeViewID,int showLevel)throws Exception{
		// Builds the same row literals as getTreeViewData, but can also append a nested children
		// array to each row.
		StringBuffer sb = new StringBuffer();
		
		StringBuffer rows=new StringBuffer();
		
		// Holds the raw, unescaped value of the row's field named "id" (in any letter case), which
		// becomes the parent id for the child lookup.
		String ides="";
		
		for(int m=0;m<workViewListData.size();m++){
			List wform=(List)workViewListData.get(m);
			
			if(m==0){
				rows.append("{");
			}else{
				rows.append(",{");
			}
			
			for(int n=0;n<wform.size();n++){
				WorkitemFormField wfield=(WorkitemFormField)wform.get(n);
				if(n>0){
					rows.append(",");
				}
				
				rows.append(wfield.getName());
				
				// The raw value is kept for the query, while the escaped copy goes into the output
				// on the next append.
				if(wfield.getName().equalsIgnoreCase("id")){
					ides=wfield.getValue();
				}
				
				rows.append(":'"+jsStringValue(wfield.getValue())+"'");
			}
			
			// Children are fetched only while showLevel-1 is above zero. With showLevel 3, root
			// rows get children fetched at level 2, those rows get children at level 1, and
			// level-1 rows get none. A showLevel of 1 or less adds no children key at all. Each
			// expanded row costs one more service call.
			if(showLevel-1>0){
				// expanded:true is always emitted together with children, so a node whose children
				// lookup returned "[]" is still marked expanded.
				rows.append(",expanded:true,children:");
				rows.append(getChildrenData(userInfo,treeViewID,showLevel-1,ides));
			}
			
			rows.append("}");
		}
		
		sb.append("["+rows+"]");
		
		return sb.toString();
	}
	
	/********************************************************************************/
	/*                            树形图点击新增工单数据获取                            */
	/*                                                                              */                                                                              
	/********************************************************************************/
	/**
	 * 树状视图中点击创建工单之后，生成新的工单表单
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getNewWorkItem(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		// Builds a form for a newly created work item. The row objects are joined by commas
		// without enclosing array brackets, so a single row yields one object literal. On failure
		// the fallback is "{}".
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        HashMap map = new HashMap();
        
        String treeViewID=request.getParameter("treeViewID");
        	
        String entityID=request.getParameter("entityID");
        	
        String workItemID=request.getParameter("workItemID");
        
        String treeViewNodeID=request.getParameter("treeViewNodeID");
        
        map.put("treeViewID", treeViewID);
        // The entity and work-item ids travel under the keys newEntityID and newWorkItemID, and
        // the clicked tree node's id travels under "id".
        map.put("newEntityID", entityID);
        map.put("newWorkItemID", workItemID);
        map.put("userID", userInfo.getUserID());
        map.put("id", treeViewNodeID);
        
        StringBuffer sb = new StringBuffer();
        
        try {
        	// A node id of exactly "-1" skips the DAO step. A missing parameter is null, which
        	// does not equal "-1", so it still goes through the DAO.
        	if(!"-1".equals(treeViewNodeID)){
        		TreeViewRunDAO.getTreeViewIDMsg(map);
        	}
			
        	CommandResponse rsp = tran.doProcess(map, "getNewWorkItem", "treeViewRunService", userInfo);
        	if(isError(rsp , request))  return mapping.findForward("error");
        	
			List workViewListData=(List)rsp.getData().get("workViewListData");

			for(int m=0;m<workViewListData.size();m++){
				List wform=(List)workViewListData.get(m);
				
				if(m==0){
					sb.append("{");
				}else{
					sb.append(",{");
				}
				
				for(int n=0;n<wform.size();n++){
					WorkitemFormField wfield=(WorkitemFormField)wform.get(n);
					if(n>0){
						sb.append(",");
					}
					
					sb.append(wfield.getName());
					
					sb.append(":'"+jsStringValue(wfield.getValue())+"'");
				}
				
				sb.append("}");
			}
         	
         }catch(CommandException cmdE) {
        	cmdE.printStackTrace();
        	sb.append("{}"); 
         }catch(Exception e) {
        	e.printStackTrace();
        	sb.append("{}"); 
         }
         
         try {
        	Write2Page(sb.toString(),response);     	 
         } catch (IOException e) {
        	e.printStackTrace();  
         }
         
		return mapping.findForward("");
	}
	
	/**
	 * 树状视图中获取更新时候新增工单数据
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getUpdateWorkItem(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		// Identical to getNewWorkItem except for the command name "getUpdateWorkItem", so a change
		// to the row format has to be made in both methods.
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        HashMap map = new HashMap();
        
        String treeViewID=request.getParameter("treeViewID");
        	
        String entityID=request.getParameter("entityID");
        	
        String workItemID=request.getParameter("workItemID");
        
        String treeViewNodeID=request.getParameter("treeViewNodeID");
        
        map.put("treeViewID", treeViewID);
        map.put("newEntityID", entityID);
        map.put("newWorkItemID", workItemID);
        map.put("userID", userInfo.getUserID());
        map.put("id", treeViewNodeID);
        
        StringBuffer sb = new StringBuffer();
        
        try {
        	
        	if(!"-1".equals(treeViewNodeID)){
            	TreeViewRunDAO.getTreeViewIDMsg(map);
        	}
			
        	CommandResponse rsp = tran.doProcess(map, "getUpdateWorkItem", "treeViewRunService", userInfo);
        	if(isError(rsp , request))  return mapping.findForward("error");
        	
			List workViewListData=(List)rsp.getData().get("workViewListData");

			for(int m=0;m<workViewListData.size();m++){
				List wform=(List)workViewListData.get(m);
				
				if(m==0){
					sb.append("{");
				}else{
					sb.append(",{");
				}
				
				for(int n=0;n<wform.size();n++){
					WorkitemFormField wfield=(WorkitemFormField)wform.get(n);
					if(n>0){
						sb.append(",");
					}
					
					sb.append(wfield.getName());
					
					sb.append(":'"+jsStringValue(wfield.getValue())+"'");
				}
				
				sb.append("}");
			}
         	
         }catch(CommandException cmdE) {
        	cmdE.printStackTrace();
        	sb.append("{}"); 
         }catch(Exception e) {
        	e.printStackTrace();
        	sb.append("{}"); 
         }
         
         try {
        	Write2Page(sb.toString(),response);     	 
         } catch (IOException e) {
        	e.printStackTrace();  
         }
         
		return mapping.findForward("");
	}
	
	/********************************************************************************/
	/*                                          显示树状视图                           */
	/*                                                                              */                                                                              
	/********************************************************************************/ 
	public  ActionForward getShowColumn(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		
		// Renders a page instead of writing data: it stores the service's tvbi and cssStr as
		// request attributes and forwards by entity category.
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        //根据treeViewID获得树状视图的树根和显示属性
        String treeViewID = request.getParameter("treeViewID");
        // A missing treeViewID is sent to the service as "".
        if(treeViewID == null) treeViewID = "";
        HashMap map = new HashMap();

        map.put("treeViewID", treeViewID);
        
        try {
        	CommandResponse rsp = tran.doProcess(map, "getShowColumn", "treeViewRunService", userInfo);
        	// Failures here go to "accessError" rather than the "error" forward used by the data
        	// handlers.
        	if(isError(rsp , request))  
        	{
        		return mapping.findForward("accessError");
        	}
        	HashMap h = rsp.getData();
        	TreeViewBaseInfo tvbi = (TreeViewBaseInfo)h.get("tvbi");
        	String cssStr = (String)h.get("cssStr");
        	request.setAttribute("tvbi", tvbi);
        	request.setAttribute("cssStr", cssStr);
        	
        	// A null tvbi throws at this call and ends in the catch below, which forwards to
        	// "accessError" with an errorMessage.
        	int mainEntityID = tvbi.getMainEntityID();
        	//获取其它实体对其的权限
			EntityOtherMsg eom = new EntityOtherMsg();
			// getOtherEntityMsg receives the full request and response; its outcome is read back
			// from the "isError" request attribute on the next line.
			eom.getOtherEntityMsg(mainEntityID, mapping, actionForm, request, response);
        	
			// When fromType is "relation", an isError of "true" is ignored and the page still
			// loads.
			if("true".equals((String)request.getAttribute("isError")) && !"relation".equals(request.getParameter("fromType"))){
				return mapping.findForward("accessError");
			}
			
        	// The range checks run before the EntityUtils checks. Ids 21 to 24 map to forward
        	// "-3", and 91 or 92 map to "-1", whatever EntityUtils would say about them. Other
        	// simple or work-item entities map to "-2", and any other id is used as is. For
        	// example, 23 forwards to "-3", and 50, if neither simple nor work-item, forwards to
        	// "50".
        	if(mainEntityID >=21 && mainEntityID <=24){
        		mainEntityID=-3;
        	}else if(mainEntityID == 91 || mainEntityID == 92){
        		mainEntityID=-1;
        	}else if(EntityUtils.isSimpleObject(mainEntityID) || EntityUtils.isWorkitemObject(mainEntityID)){
				mainEntityID = -2;
			}
			
        	return  mapping.findForward(mainEntityID+"");
        	
         }catch(Exception e) {
        	request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
       	    return mapping.findForward("accessError");
         }
         

	}
	
	/********************************************************************************/
	/*                     校验指定id的树状视图                                         */
	/*                                                                              */                                                                              
	/********************************************************************************/ 
	public ActionForward checkTreeView(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException{
		// Checks whether the tree view can be shown and forwards to "checkTreeView" if so.
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

        String treeViewID = request.getParameter("treeViewID");
        HashMap map = new HashMap();
        map.put("treeViewID", treeViewID);
        
        try {
        	CommandResponse rsp = tran.doProcess(map, "checkTreeView", "treeViewRunService", userInfo);
        	if(isError(rsp , request))  return mapping.findForward("error");
        	
        	String checkFlag = (String)rsp.getData().get("checkTreeView");
        	// Only the exact string "true" passes. Any other returned text, including null,
        	// becomes the errorMessage shown on the error page.
        	if(!"true".equals(checkFlag)){
        		request.setAttribute("errorMessage", checkFlag);
        		return mapping.findForward("error");
        	}
        	
         	return mapping.findForward("checkTreeView");
         }catch(Exception e) {
        	request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
       	    return mapping.findForward("error");
         }
	}
	
	/********************************************************************************/
	/*                    获取树状视图中是否拥有新建子枝节点区域的权限                   */
	/*                                                                              */                                                                              
	/********************************************************************************/
	
	public ActionForward getTreeViewCreateAccess(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        // The client receives an access code string: "0" by default, "2" when relation create
        // access is "true", and otherwise whatever GetTreeViewAccess.getCreateAccess returns.
        String access = "0";
        try{
        	String entityID = request.getParameter("entityID");
        	String fromType = request.getParameter("fromType");//fromType=relation :表明是关联实体
        	String mEntityID = request.getParameter("mEntityID");
        	String workItemID = request.getParameter("workItemID");
        	if(entityID == null) entityID = "";
        	if(fromType == null) fromType = "";
        	// In the relation branch, the entity id is sent as rEntityID, and mEntityID and
        	// workItemID are passed as received, possibly null.
        	if("relation".equals(fromType)){
        		HashMap map = new HashMap();
        		map.put("mEntityID", mEntityID);
        		map.put("rEntityID", entityID);
        		map.put("workItemID", workItemID);
        		CommandResponse rsp = tran.doProcess(map, "getRelationCreatAccess", "treeViewRunService", userInfo);
        		if(isError(rsp , request))  return mapping.findForward("error");
        		String r = (String)rsp.getData().get("access");
        		if("true".equals(r)) access = "2";
        	}else{
        		access = GetTreeViewAccess.getCreateAccess(entityID, userInfo, tran);
        	}
        	
        }catch(Exception ex){
        	// An exception in either branch forwards to "error" without writing any access code.
        	return  mapping.findForward("error");
        }
        try {
        	Write2Page(access,response);     	 
        } catch (IOException e) {
        	e.printStackTrace();  
        }
		return  mapping.findForward("");
	}
	
	
	
	
	/********************************************************************************/
	/*                     通过实体ID判断实体是否是简单实体                             */
	/*                                                                              */                                                                              
	/********************************************************************************/ 
	public ActionForward isSimpleEntity(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException{
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		HashMap map = new HashMap();
		String entityID = request.getParameter("entityID");
		boolean r = false;
		try {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric entityID; it
			// is caught, r stays false, and the client receives "false" rather than an error.
			r = EntityUtils.isSimpleObject(Integer.parseInt(entityID));
		} catch (Exception e) {
			e.printStackTrace();
		} 
        try {
        	Write2Page(String.valueOf(r),response);     	 
        } catch (IOException e) {
        	e.printStackTrace();  
        }
		return mapping.findForward("");
	}
	
	
	/********************************************************************************/
	/*                     获取新增工单的名称                                                 */
	/*                                                                              */                                                                              
	/********************************************************************************/ 
	public ActionForward getWorkItemName (ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException{
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		HashMap map = new HashMap();
		String entityID = request.getParameter("entityID");
		String displayName = "";
		try {
			// Looks the display name up locally rather than through the service. Any exception,
			// from parsing or from the lookup chain, leaves displayName as "" and "" is written.
			displayName = new WorkitemConfiguration().getWorkitem(Integer.parseInt(entityID)).getDisplayname();
		} catch (Exception e) {
			e.printStackTrace();
		} 
        try {
        	Write2Page(displayName,response);     	 
        } catch (IOException e) {
        	e.printStackTrace();  
        }
		return mapping.findForward("");
	}
	
	
	
	
	/********************************************************************************/
	/*                                   分阶段视图获取数据                          */
	/*                                                                              */                                                                              
	/********************************************************************************/
	public ActionForward getPhaseData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        HashMap map = new HashMap();
        
        // Collects the phase view's search and filter parameters. Several are normalized below,
        // but objectID, showLevel and isMainEntity are passed exactly as received.
        String objectID  = request.getParameter("objectID");
        
        String treeViewID  = request.getParameter("treeViewID");
        
        String showLevel  = request.getParameter("showLevel");
        String quickSearchText =request.getParameter("quickSearchText");//快速搜索文本
        String mainEntityInstanseID =request.getParameter("mainEntityInstanseID");//主实体实例ID
        String relationID =request.getParameter("relationID");//关系ID
        String isMainEntity =request.getParameter("isMainEntity");
        String fromType = request.getParameter("fromType");//fromType=relation :表明是从关联实体查询的
        String searchByFilterid = request.getParameter("searchByFilterid");
        String fieldName = request.getParameter("fieldName");
        String fieldType = request.getParameter("fieldType");
        String fieldValue = request.getParameter("fieldValue");
        // The field search triple is nested as a Hashtable under "searchFieldMap"; nulls become ""
        // because Hashtable rejects null values.
        Hashtable fieldsmap = new Hashtable();
        fieldsmap.put("fieldName", fieldName==null?"":fieldName);
        fieldsmap.put("fieldType", fieldType==null?"":fieldType);
        fieldsmap.put("fieldValue", fieldValue==null?"":fieldValue);
        
        // A missing or empty filter id becomes "-1".
        if(searchByFilterid == null || "".equals(searchByFilterid) ) searchByFilterid = "-1";
        
        if(mainEntityInstanseID == null ) mainEntityInstanseID = "";
        if(relationID==null) relationID="";
        
        if(treeViewID ==null ) treeViewID = "";
        
        if(quickSearchText == null) quickSearchText = "";
        
        if(fromType == null) fromType = "";
        
        map.put("treeViewID", treeViewID);
        map.put("showLevel", showLevel);
        map.put("objectID", objectID);
        map.put("quickSearchText", quickSearchText);
        map.put("userID", userInfo.getUserID());
        map.put("mainEntityInstanseID", mainEntityInstanseID);
        map.put("relationID", relationID);
        map.put("isMainEntity", isMainEntity);
        map.put("fromType", fromType);
        map.put("searchByFilterid", searchByFilterid);
        map.put("searchFieldMap", fieldsmap);
        
        StringBuffer sb = new StringBuffer();
        
        try {
        	
        	CommandResponse rsp = tran.doProcess(map, "getPhaseData", "treeViewRunService", userInfo);
        	if(isError(rsp , request))  return mapping.findForward("error");
        	
			List workViewListData=(List)rsp.getData().get("workViewListData");
			// With a treeViewID, rows go through genJson and get children nested up to showLevel;
			// showLevel must then parse as an int, or the NumberFormatException yields "[]".
			// Without a treeViewID, the output is a flat array built the same way as in
			// getTreeViewData.
			if(!"".equals(treeViewID)){
				sb.append(genJson(workViewListData,userInfo,treeViewID,Integer.parseInt(showLevel)));
			}else{
				StringBuffer rows=new StringBuffer();
				for(int m=0;m<workViewListData.size();m++){
					List wform=(List)workViewListData.get(m);
					if(m==0){
						rows.append("{");
					}else{
						rows.append(",{");
					}
					for(int n=0;n<wform.size();n++){
						WorkitemFormField wfield=(WorkitemFormField)wform.get(n);
						if(n>0){
							rows.append(",");
						}
						rows.append(wfield.getName());
						rows.append(":'"+jsStringValue(wfield.getValue())+"'");
					}
					rows.append("}");
				}
				sb.append("["+rows+"]");
			}
        }catch(CommandException cmdE) {
        	cmdE.printStackTrace();
        	sb.append("[]");
         }catch(Exception e) {
        	e.printStackTrace();
        	sb.append("[]");
         }
        try {
       	 	Write2Page(sb.toString(),response);		//将数据转成json格式写到页面上去
        } catch (IOException e) {
       	    e.printStackTrace(); 
        }
		return mapping.findForward("");
	}
	
	/**
	 * 将树状视图导出为excel
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public  ActionForward exportExcel(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		// Turns the client's row data into an Excel export described by the view's tvbi. The
		// string returned by ExportExcel.export is written as the body, or "" if anything fails.
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

        String data = request.getParameter("data");
        if(data!=null){
        	// This decodes a second time on top of the container's own parameter decoding, so the
        	// client must encode data one extra time; a literal "+" surviving to this step becomes
        	// a space.
        	data = URLDecoder.decode(data, "UTF-8");
        }
        
        //根据treeViewID获得树状视图的信息
        String treeViewID = request.getParameter("treeViewID");

        HashMap map = new HashMap();

        map.put("treeViewID", treeViewID);
        
        String r = "";
        
        try {
        	CommandResponse rsp = tran.doProcess(map, "getShowColumn", "treeViewRunService", userInfo);
        	if(isError(rsp , request))  return mapping.findForward("error");
        	HashMap m = rsp.getData();
        	TreeViewBaseInfo tvbi = (TreeViewBaseInfo)m.get("tvbi");
        	 // data is parsed as a JSON array of rows and passed to the exporter together with the
        	 // view description.
        	 JSONArray jsonarr = JSONArray.fromObject(data);  		//根据data里的数据生成json格式的数据
             ExportExcel ee = new ExportExcel();
    		 r = ee.export(tvbi,jsonarr);
        }catch(CommandException cmdE) {
         	cmdE.printStackTrace();
         }catch(Exception e) {
         	e.printStackTrace();
       }

       try {
        	Write2Page(r,response);
        } catch (IOException e) {
        	e.printStackTrace(); 
        }
         
		return mapping.findForward("");
	}
	
	/**
	 * 下载树状视图组导出的excel
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward downLoadFile(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)throws IOException {
		
		// Streams a previously exported file from the download area. It returns null after writing
		// the response itself, which tells Struts not to forward anywhere.
		try {	
			String fileName = request.getParameter("fileName");
			// 项目的根路径从 GlobalVariable 类中获取
	    	String      tempDir     = GlobalVariable.realRootPath.concat("/download");
	    	tempDir = tempDir.replaceAll("\\\\", "/");//替换反斜杠为/
	    	// 只取文件名部分，防止访问下载目录之外的文件
			String      exportPath  = "/treeView/" + new File(String.valueOf(fileName)).getName();
			String      	   filePath    = tempDir + exportPath;
			
			File file = new File(filePath);
			
		    // The header uses the client-supplied name, URL-encoded, while the path uses only its
		    // base name. Spaces are encoded as "+", so "a b.xls" is sent as "a+b.xls".
		    String dfileName=URLEncoder.encode(fileName,"UTF-8");
		    String[] fnames=file.getName().split("\\.");
		   //设置文件MIME类型
		    response.setContentType("application/Disposition");
		  //设置Content-Disposition
		    response.setContentLength((int)file.length());             
		    response.setHeader("Content-Disposition","attachment;filename="+dfileName);
		    //读取目标文件，通过response将目标文件写到客户端
		    //读取文件
		    FileInputStream in   = new FileInputStream(file);                
		    BufferedInputStream fis = new BufferedInputStream(in);  	
		    try {
			// The buffer holds the entire file. Each read may return fewer bytes than requested,
			// so the loop adds up the counts until they reach the file length and writes each
			// chunk from the start of the buffer.
			byte[] buffer = new byte[(int)file.length()];	
			//写文件
			int len = 0;
			OutputStream os = response.getOutputStream();    
			while(len < file.length()){
				int siz = fis.read(buffer, 0, (int)file.length());
				len = len + siz;
				os.write(buffer, 0, siz);
			}	
		    os.flush();
		    os.close();
		    } finally {
		    // The input stream is closed whether or not writing succeeded.
		    fis.close();  
		    }
		}catch(Exception e) {
         	e.printStackTrace();
      }
		return null ; 
	}
	
	

	/**
	 * Returns the icon path the service reports for an entity as plain text, or "" if the call
	 * throws.
	 */
	public ActionForward getWorkItemIconPath(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        String entityID = request.getParameter("entityID");
        HashMap map = new HashMap();
        
        map.put("entityID", entityID);
        
        String iconPath = "";
        
        try {
        	
        	CommandResponse rsp = tran.doProcess(map, "getWorkItemIconPath", "treeViewRunService", userInfo);
        	if(isError(rsp , request))  return mapping.findForward("error");
        	
        	iconPath = (String)rsp.getData().get("iconPath");
         	
         }catch(CommandException cmdE) {
        	cmdE.printStackTrace();
         }catch(Exception e) {
        	e.printStackTrace();
         }
         
         try {
        	Write2Page(iconPath,response);     	 
         } catch (IOException e) {
        	e.printStackTrace();  
         }
         
		return mapping.findForward("");
	}
	
	 /**
     * 应答错误信息
     * @param rsp
     * @param request
     * @return 如果response返回错误结果返回an error flag
     */
	private boolean isError(CommandResponse rsp ,HttpServletRequest request){
		// Checks run in a fixed order: null response, fail flag, then exception flag. The !eflag
		// guards stop at the first match, so getFailFlag is never called on a null response and
		// only one errorMessage is stored, with the service's retMsg appended where available.
		boolean eflag = false;
		
		if(!eflag && rsp == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			eflag = true;
		}
		
		if(!eflag && rsp.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
			eflag = true;
		}
		
		if(!eflag && rsp.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
			eflag = true;
		}
		return eflag;
	}
	
	/**
    *将最终的结果集写到页面上 
    * @param st   结果集
    * @param response  响应页面
    * @throws IOException
    */
   private static String jsStringValue(String v) {
        return v.replace("\\", "\\\\").replace("'", "‘").replace("\n", "").replace("\r", "")
                .replace("<", "\\u003c").replace(">", "\\u003e")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

   private void Write2Page(String st,HttpServletResponse response)throws IOException {
        // Writes the text and closes the writer, which commits the response, so each handler can
        // call this only once, and no later forward can add content.
        PrintWriter out = response.getWriter();
        out.write(st);
        out.close();
    }
}
