/*
 * Serves the contract grid's data as a JSON-like text body written straight to the response
 * instead of forwarding to a page. It turns the paging, sorting, filtering, quick-search and
 * entity-context parameters into a command map for contractService's "getContractViewListData". It
 * copies three fee totals from the reply into request attributes. Rows are rendered either through
 * TreeViewRunAction when a tree view is chosen or as a flat list of name:'value' objects. Errors
 * are rendered in the same body shape as a single row carrying _errMessage, and escapeJs keeps
 * string values from breaking the single-quoted output.
 */
package com.galnevia.web.action.finance;

import com.galnevia.business.utils.NumbersFormat;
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
 * Description:取得合同列表数据
 */
public class ContractListDataAction extends Action {
   

    /**
     * Description: perform the action
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
    	
    	// 取出session信息
        HttpSession session = request.getSession();
        
        //调用逻辑模块ID 的封装
        TranUtil tran = new TranUtil();

   
        // pUserInfo is dereferenced below for the tree map, so this action expects a session
        // carrying userInfo.
        UserInfo pUserInfo = (UserInfo)session.getAttribute("userInfo");
        String treeViewID = request.getParameter("treeViewID");
        String showLevel = request.getParameter("showLevel");
        // viewType defaults to "0"; showLevel has no default and is parsed only when a tree view
        // is rendered.
        String viewType = request.getParameter("viewType");
        if(treeViewID==null)
        	treeViewID="";
        if(viewType==null)
        	viewType="0";
        // treeViewID为0且viewType为1时返回空内容
        if("0".equals(treeViewID) && "1".equals(viewType))
        {
	        // With treeViewID "0" and viewType "1", the body is left empty and the writer is
	        // closed. The method then ends with findForward and an empty name, the same ending
	        // used after normal JSON output.
	        try {
				response.getWriter().write("");
				response.getWriter().close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            return mapping.findForward("");
        }
        // The tree settings travel as a nested map under "treeMap" in the command map, including
        // the user id taken from the session.
        HashMap treeMap = new HashMap();
        treeMap.put("treeViewID", treeViewID);
        treeMap.put("showLevel", showLevel);
        treeMap.put("userID", pUserInfo.getUserID());
        treeMap.put("viewType", viewType);
        
        String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		if(mainEntityInstanseID==null)
			mainEntityInstanseID="";
		if(relationID==null)
			relationID="";
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType = request.getParameter("fromType");
		if(fromType==null)
			fromType="";
        String projectID =  request.getParameter("projectID");
        if(projectID == null )
        	projectID = "";
        String sObjectID = request.getParameter("objectID");
        
        // sort and dir default to empty strings and are sent as sortName and sortDir.
        String sort = request.getParameter("sort")==null?"":request.getParameter("sort");
        String dir = request.getParameter("dir")==null?"":request.getParameter("dir");
        
        
        //*************翻页信息获取*****************************
        String start = request.getParameter("start");
        String limit = request.getParameter("limit");
        String searchByFilterid = request.getParameter("searchByFilterid");
        String quickSearchText = request.getParameter("quickSearchText");
        if(start==null)
        	start="0";
        if(limit==null)
        	limit="10";
        // A missing searchByFilterid is sent as "-1", and a missing quickSearchText as an empty
        // string.
        if(searchByFilterid==null)
        	searchByFilterid="-1";
        if(quickSearchText==null)
        	quickSearchText="";
        // start is a row offset and limit a page size, so the page number is offset/size+1 with
        // integer division. For example, start=20, limit=10 gives page 3, and start=25 also gives
        // page 3. The defaults of 0 and 10 give page 1.
        String pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit)+1);
        // 列表树显示时，设定查询条件
        if(!"".equals(treeViewID))
        {
        	// A tree view needs every row at once, so paging is replaced by page 1 of 999999999
        	// rows and the sort column is cleared; dir is still sent.
        	pageNo = "1";
        	limit = "999999999";
        	sort = "";
        }
        
        //**************翻页信息获取结束**********************
        //将信息存入map
        HashMap map = new HashMap();
        map.put("objectID", sObjectID);
        map.put("pageNo", pageNo);
        map.put("pageSize", limit);
        map.put("sortName", sort);
        map.put("sortDir", dir);
        map.put("searchByFilterid", searchByFilterid);
        map.put("mainEntityInstanseID", mainEntityInstanseID);	
		map.put("relationID", relationID);	
		map.put("fromType", fromType);	
		map.put("projectID", projectID);
		map.put("isMainEntity", isMainEntity);	
		map.put("treeMap",treeMap);
        
        StringBuffer json = new StringBuffer();
        
        try{
        	
		//获取多字段全文检索条件
        String fieldName = request.getParameter("fieldName");
        String fieldType = request.getParameter("fieldType");
        String fieldValue = request.getParameter("fieldValue");

		// A Hashtable rejects null values, so every absent search parameter is replaced by an
		// empty string before it is stored.
		Hashtable searchFieldMap = new Hashtable();
		searchFieldMap.put("fieldName",fieldName==null?"":fieldName);
		searchFieldMap.put("fieldType",fieldType==null?"":fieldType);
		searchFieldMap.put("fieldValue",fieldValue==null?"":fieldValue);
		searchFieldMap.put("quickSearchText",quickSearchText==null?"":quickSearchText);
		map.put("searchFieldMap",searchFieldMap);
		
	        CommandResponse retObj = null;

	        // 取列表数据
	        retObj = tran.doProcess(map, "getContractViewListData", "contractService",
	        		pUserInfo); 
	
			// Failed replies are turned into exceptions so they fall into the generic catch below
			// and are reported in the JSON body rather than on an error page.
			if (retObj == null){
    			throw new Exception("没有完成调用");
    		}
			if(retObj.getFailFlag()){
    			throw new Exception("调用错误信息!" +retObj.getRetMsg());
    		}
			if(retObj.getIsException()){	            
				throw new Exception("调用错误信息!" +retObj.getRetMsg());			
    		}
			// 得到所有的返回值
        	HashMap mplist = retObj.getData();  
            //列表内容
			List workViewListData = (List)mplist.get("workViewListData");
            // The three totals are read with toString, so allsumfee, actualsumfee and shousumfee
            // must all be present in the data map. A missing one throws NullPointerException,
            // which the generic catch reports as _errMessage.
            request.setAttribute("allsumfee",mplist.get("allsumfee").toString());
            request.setAttribute("actualsumfee",mplist.get("actualsumfee").toString());
            request.setAttribute("shousumfee",mplist.get("shousumfee").toString());
            
        	//需要改成json数据格式返回  
        	if(!"".equals(treeViewID))
        	{
        		// A missing or non-numeric showLevel raises NumberFormatException here and ends in
        		// the error body.
        		int iLevel = Integer.parseInt(showLevel);
        		TreeViewRunAction treeRun = new TreeViewRunAction();
        		json.append(treeRun.genJson(workViewListData,pUserInfo,treeViewID,iLevel));
        	}
        	else
        	{
	            // Each row is a list of WorkitemFormField objects. Only the first row is written
	            // without a leading comma, so rows come out as {a:'x',b:'y'},{a:'z',b:'w'}.
	            StringBuffer content = new StringBuffer();
	            for(int i = 0 ; i < workViewListData.size() ; i ++) {
		           	List contract = (List)workViewListData.get(i);
		           	if(i == 0)
		           		content.append("{");
		           	else
		           		content.append(",{");
	           		for(int j = 0 ; j < contract.size() ; j ++) {
	           			WorkitemFormField formField = (WorkitemFormField)contract.get(j);
	           			if(j > 0)
			           		content.append(",");
	           			//用金额类型来区分
	           			if("sumfee".equals(formField.getName())||"origialcapital".equals(formField.getName())){
	           				// sumfee and origialcapital values are parsed with Double.valueOf and
	           				// passed through NumbersFormat.doubleFormats with 2. An empty or
	           				// non-numeric amount throws and turns the whole response into the
	           				// error body.
	           				content.append(formField.getName());
			           		content.append(":'" + NumbersFormat.doubleFormats(Double.valueOf(formField.getValue()),2) + "'");
	           			}else{
	           				content.append(formField.getName());
			           		// Other values are escaped. A null value prints as the text null
			           		// inside the quotes, because escapeJs returns null and string
			           		// concatenation renders it that way.
			           		content.append(":'" + escapeJs(formField.getValue()) + "'");
	           			}
	           			
	           		}
	           		content.append("}");           		
	           	}
	            // Example output:
	            // {totalProperty:2,successProperty:true,root:[{code:'C1'},{code:'C2'}]}. rowTotal
	            // must be present, or the generic catch takes over.
	            json.append("{totalProperty:" + mplist.get("rowTotal").toString());
            	json.append(",successProperty:true,root:[" + content + "]}");          
        	}      	
            
        } catch(CommandException ce) {
            // Errors still report successProperty:true, so the client must look for _errMessage in
            // the single root row to tell them apart.
            json.append("{successProperty:true,root:[{_errMessage:'" + 
               escapeJs(ce.getMessage()) + "'}]}");
        } catch (Exception e) {
            e.printStackTrace();
            json.append("{successProperty:true,root:[{_errMessage:'" + 
                    escapeJs(e.getMessage()) + "'}]}");  
		}
        try {
			// Carriage returns and line feeds are removed from the whole body, including those
			// inside values, so the text stays on one line.
			response.getWriter().write(json.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        return mapping.findForward("");
    }

    // 转义反斜杠和单引号，避免破坏返回的json
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, because in the other order the
        // backslash added for a quote would itself be doubled. Example: it's becomes it\'s, and
        // a\b becomes a\\b.
        if(value == null)
        	return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
