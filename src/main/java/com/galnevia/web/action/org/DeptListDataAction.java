/*
 * Serves department list data to the client. It reads sort, filter, quick-search, relation and
 * tree-view parameters from the request and packs them into one map, with a nested treeMap and
 * searchFieldMap. It sends that map to the deptService command through TranUtil. The returned rows
 * become either tree JSON from TreeViewRunAction or a flat JavaScript object literal, which is
 * written straight to the response with line breaks removed. Any failure is sent in the same
 * shape, as a single row carrying _errMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @描述：部门列表视图[部门列表数据]
 */
public class DeptListDataAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response){
		
		HttpSession session= request.getSession();
		TranUtil tranUtil=new TranUtil();

		// The user comes from the session and is used just below, outside the try, so a session
		// without userInfo throws a NullPointerException before any output is written.
		UserInfo  userInfo=(UserInfo)session.getAttribute("userInfo");
		String treeViewID=request.getParameter("treeViewID");
		String showLevel = request.getParameter("showLevel");
		if(treeViewID == null){
			treeViewID="";	
		}
		HashMap treemap=new HashMap();
		treemap.put("treeViewID", treeViewID);
		treemap.put("showLevel", showLevel);
		treemap.put("userID", userInfo.getUserID());
		
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		if(mainEntityInstanseID == null){mainEntityInstanseID="";}
		if(relationID == null){relationID="";}
		
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType=request.getParameter("fromType");
		if(fromType == null) fromType="";
		String objectID=request.getParameter("objectID");
		String sort = request.getParameter("sort");
		  if(sort == null) sort="";
		String dir =request.getParameter("dir");
		   if(dir == null) dir="";
		String searchByFilterID=request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		
		// A missing filter id is sent to the service as "-1", under the key searchByFilterid.
		if(searchByFilterID==null) searchByFilterID="-1";
		if(quickSearchText==null) quickSearchText="";
		
		 // When a tree view is requested, sortName goes to the service empty, while sortDir is
		 // still passed through unchanged.
		 if(!"".equals(treeViewID)){
		 
			 sort = ""; 
		 }
		HashMap inputdata = new HashMap();
		inputdata.put("objectID", objectID);
		inputdata.put("sortName", sort);
		inputdata.put("sortDir", dir);
		inputdata.put("searchByFilterid", searchByFilterID);
		inputdata.put("mainEntityInstanseID", mainEntityInstanseID);
		inputdata.put("relationID", relationID);
		inputdata.put("fromType", fromType);
		inputdata.put("isMainEntity",isMainEntity);
		inputdata.put("treeMap", treemap);
		StringBuffer jsonSB = new StringBuffer();
		try {
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			
			// Hashtable rejects null values, so each parameter is defaulted to an empty string
			// before it is put.
			Hashtable ht = new Hashtable();
			ht.put("fieldName", (fieldName==null)?"":fieldName);
			ht.put("fieldType", (fieldType==null)?"":fieldType);
			ht.put("fieldValue", (fieldValue==null)?"":fieldValue);
			ht.put("quickSearchText", (quickSearchText == null)?"":quickSearchText);//快速搜索内容
			
			inputdata.put("searchFieldMap",ht);
			//构建搜索sql
			if(request.getParameter("quickSearchText")!=null && !quickSearchText.equals("")){
				String escapedText = quickSearchText.replace("'", "''");
				ht.put("(departmentname", " like '%"+escapedText+"%' or description like '%"+escapedText+"%')");
			}
     
			List  workViewListData = null;

			// Requests whose fromType is "relation" are sent to getDeptList2, and all others to
			// getDeptList.
			String cmd = "getDeptList";
			if("relation".equals(fromType)){
				cmd = "getDeptList2";
			}
			CommandResponse cmdResp = tranUtil.doProcess(inputdata, cmd, "deptService", userInfo );	
			// A null response, a fail flag or an exception flag are each turned into an Exception,
			// which the generic handler below renders as an error row with the service message.
			if(cmdResp == null){
			    throw new Exception("没有完成调用");
			}
			
			if(cmdResp.getFailFlag()){
			    throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			}
			 
			if(cmdResp.getIsException()){
			    throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			}
			
			HashMap combolist = cmdResp.getData();
			List wiListData = (List)cmdResp.getData().get("workViewListData");
			if(!"".equals(treeViewID)){
				// If showLevel is missing or not numeric, parseInt throws NumberFormatException,
				// which also ends up as an error row.
				int iTreeViewShowLevel = Integer.parseInt(showLevel);

				TreeViewRunAction tvRunService = new TreeViewRunAction();
				String treeViewJSON = tvRunService.genJson(wiListData, userInfo, treeViewID, iTreeViewShowLevel);
				jsonSB.append(treeViewJSON);	
				
			}else{
			    
			    //构造json
				@SuppressWarnings("unchecked")
				
				StringBuffer json = new StringBuffer();
				// Each row is a List of WorkitemFormField. Field names are written unquoted and
				// values are single-quoted after escaping, so two rows each holding a field a
				// produce {a:'1'},{a:'2'}.
				for(int i=0;i<wiListData.size();i++){
				    List wiList = (List)wiListData.get(i);
    				if(i==0) json.append("{");
    				else json.append(",{");
    				for(int j=0;j<wiList.size();j++){
    				    WorkitemFormField wfField = (WorkitemFormField)wiList.get(j);
    				    if(j>0) json.append(",");
						json.append(wfField.getName());
						json.append(":'" + WebUITools.escapeJs(wfField.getValue())+"'");

					}
					json.append("}");
				}
		
				jsonSB.append("{successProperty:true,root:[" + json +"]}");
	    		
			}

		} catch (CommandException e) {
			// CommandException is caught first, so no stack trace is printed for it, but the
			// output has the same shape as the generic case.
			jsonSB.append("{successProperty:true,root:[{_errMessage:'"+e.getMessage()+"'}]}");
		}catch (Exception e) {
		    e.printStackTrace();
			jsonSB.append("{successProperty:true,root:[{_errMessage:'"+e.getMessage()+"'}]}");
		}	
		
		try {
		    // Carriage returns and newlines are removed from the whole payload before it is
		    // written and the writer is closed.
		    response.getWriter().write(jsonSB.toString().replaceAll("\n", "").replaceAll("\r", ""));
		    response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");
	}	
}
