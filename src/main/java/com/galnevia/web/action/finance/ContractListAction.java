/*
 * Builds the contract list page. It normalises the entity-context and project parameters to empty
 * strings and publishes them as request attributes. It then asks contractService for
 * "getContractList" with the object id, the requested view filter and fromType. On success the
 * reply's data map supplies the field list, the filter lists, the tree views, the field
 * configuration and the filter id the view should show. A null, fail-flag or exception-flag reply,
 * or a CommandException, forwards to "error" with a message.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Description:取得合同信息查询功能ACTION 
 */
public class ContractListAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo pUserInfo = (UserInfo)session.getAttribute("userInfo");
        String fromType = request.getParameter("fromType");
		if(fromType==null)
			fromType="";
		String mainEntityID = request.getParameter("mainEntityID");
		if(mainEntityID==null)
			mainEntityID="";
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID==null)
			mainEntityInstanseID="";
		String relationID = request.getParameter("relationID");
		if(relationID==null)
			relationID="";
		// All five context values are defaulted to empty strings before being set as attributes,
		// so the view never receives null for them.
		String isMainEntity = request.getParameter("isMainEntity");
		if(isMainEntity==null){
			isMainEntity="";
		}
		request.setAttribute("isMainEntity",isMainEntity);
		request.setAttribute("fromType",fromType);
		request.setAttribute("mainEntityID",mainEntityID);	
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);	
		request.setAttribute("relationID",relationID);	
        
        // projectID is published for the view only; it is not put in the command map.
        String projectID =  request.getParameter("projectID");
        if(projectID == null )
        	projectID = "";
        request.setAttribute("projectID",projectID);
        
        // The requested filter is only forwarded to the service. The viewFilter attribute the page
        // reads is set later from the reply, so the service decides which filter is active.
        String viewFilter = request.getParameter("viewFilter");    	// 得到查看过滤器
        if (viewFilter == null)
        	viewFilter = "";
        String sObjectID = request.getParameter("objectID");
        
       	// 将查询条件存入map;
        HashMap map = new HashMap();
        map.put("objectID", sObjectID); 
        map.put("viewFilter", viewFilter);
        map.put("fromType", fromType);
        CommandResponse retObj = null;
        int objectID ; 
        
        try{
	        // objectID must parse as an integer; it is parsed and handed to TranUtil as the object
	        // id before the command is run.
	        objectID = Integer.parseInt(sObjectID);
	        tran.setObjectId(Integer.parseInt(sObjectID));
	        // 取列表数据
	        retObj = tran.doProcess(map, "getContractList", 
	                          "contractService", pUserInfo);

	        // The null check comes first so the flags below are never read from a missing reply; a
	        // fail flag is reported before an exception flag.
	        if(retObj==null){
	        	request.setAttribute("errorMessage","没有完成调用");
	        	return mapping.findForward("error");
	        }
	            
	        if(retObj.getFailFlag()) {
	        	request.setAttribute("errorMessage","调用错误信息!" +retObj.getRetMsg());
	        	return mapping.findForward("error");
	        }
	            
	        if(retObj.getIsException()) {
	        	// 异常则将异常信息输出到页
	        	request.setAttribute("errorMessage","调用异常信息!" +retObj.getRetMsg());
	        	return mapping.findForward("error");
	        }
	            
	        // Each entry is cast to the type the view expects; a key missing from the data map
	        // simply yields a null attribute.
	        HashMap mplist = retObj.getData();    
	        //将信息放到request中
	        request.setAttribute("fieldList", (List)mplist.get("fieldList"));   
	        request.setAttribute("lastFilter", (String)mplist.get("lastFilter")); // 最后使用的过滤器
	        request.setAttribute("userFilters", (List)mplist.get("userFilters")); // 个人的过滤器
	        request.setAttribute("viewFilterList", (List)mplist.get("viewFilterList")); // 共享的过滤器
	        request.setAttribute("treeViewList", (ArrayList)mplist.get("treeViewList"));
	        request.setAttribute("viewFilter", (String)mplist.get("viewFilter"));   // 最后使用的过滤器Id
	        //*********************列表显示配置********************************
	        request.setAttribute("fieldConfig", mplist.get("fieldConfig"));			            								            	
        }catch (CommandException ce) {
		    	// A CommandException from doProcess is the only exception turned into the error
		    	// page here.
		    	request.setAttribute("errorMessage",
		            "未知的错误信息!" + ce.getMessage());
		    	return mapping.findForward("error");
		    }
	    	
            
        // Reached only after all three reply checks pass and every list attribute has been set.
        return mapping.findForward("success");

    }
}
