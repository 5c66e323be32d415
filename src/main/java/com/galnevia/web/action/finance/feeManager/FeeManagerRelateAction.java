/*
 * Prepares the fee-manager relate page. execute copies the relation parameters and projectID into
 * request attributes, turning null into "". It then calls "getBudgetManagerRelate" of
 * "feeManagerService" with objectID, viewFilter and fromType. The returned field list, filters,
 * field configuration and tree views are set as request attributes before forwarding to "success".
 * A null, failed or exceptional response, or a CommandException, forwards to "error" with an
 * errorMessage attribute.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.mywork.workItem.WorkItemListToolbarAction;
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

public class FeeManagerRelateAction extends Action{
	 public ActionForward execute(ActionMapping mapping, ActionForm form,
	            HttpServletRequest request, HttpServletResponse response) {
	        HttpSession session = request.getSession();
	        TranUtil util = new TranUtil();
	        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
	        //关系相关参数
	        String fromType = request.getParameter("fromType");
	        if (fromType == null)
	            fromType = "";
	        String mainEntityID = request.getParameter("mainEntityID");
	        if(mainEntityID==null)
	        		mainEntityID="";
	        String mainEntityInstanseID =request.getParameter("mainEntityInstanseID");
	        if(mainEntityInstanseID==null)
	        		mainEntityInstanseID="";
	        String relationID = request.getParameter("relationID");
	        if(relationID==null)
	        		relationID="";
	        String isMainEntity = request.getParameter("isMainEntity");
	        if(isMainEntity==null)
	        		isMainEntity="";
	        String loadmenudata = request.getParameter("loadmenudata");
	        if(loadmenudata==null)
	        		loadmenudata = "";
	        // These attributes are set before the service call, so they are on the request whether
	        // the action forwards to "success" or to "error".
	        request.setAttribute("isMainEntity", isMainEntity);
	        request.setAttribute("fromType", fromType);
        	request.setAttribute("mainEntityID",mainEntityID);
        	request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);
        	request.setAttribute("relationID", relationID);
        	request.setAttribute("loadmenudata",loadmenudata);
	        //end 关系相关
	        String projectId = request.getParameter("projectID");
	         if(projectId == null)
	        	 projectId = "";
	        request.setAttribute("projectID", projectId);
	        // viewFilter defaults to "" only for the service call. The viewFilter attribute the
	        // page receives is the one the service returns.
	        String viewFilter = request.getParameter("viewFilter");
	         if(viewFilter == null)
	        	 viewFilter = "";
	    
	        String objectId = request.getParameter("objectID");
	        HashMap conditionMap = new HashMap();
	        conditionMap.put("objectID", objectId);
	        conditionMap.put("viewFilter",viewFilter);
	        conditionMap.put("fromType", fromType);
	        try {
	            HashMap reHm = null;
	            
	            // objectID must be an integer string. A missing or non-numeric value throws
	            // NumberFormatException here, which the CommandException handler below does not
	            // catch.
	            int entityID = Integer.parseInt(objectId);
	            util.setObjectId(Integer.parseInt(objectId));  //设定对象ID
	            CommandResponse response2 = util.doProcess(conditionMap,
	                    "getBudgetManagerRelate", "feeManagerService",userInfo);

	            // A null response, a fail flag or an exception flag each stop the action with its
	            // own errorMessage prefix.
	            if (response2 == null) {
	                request.setAttribute("errorMessage", "没有完成调用");
	                return mapping.findForward("error");
	            }

	            if (response2.getFailFlag()) {
	                request.setAttribute("errorMessage", "调用错误信息!"
	                        + response2.getRetMsg());
	                return mapping.findForward("error");
	            }
	            if (response2.getIsException()) {
	                request.setAttribute("errorMessage", "调用异常信息!"
	                        + response2.getRetMsg());
	                return mapping.findForward("error");
	            }
	            reHm = response2.getData();
	            // Values from the data map are copied as they are. By the Servlet API, setting a
	            // null value works as removeAttribute, so a key missing from the map leaves no
	            // attribute of that name.
	            request.setAttribute("fieldList", (List) reHm.get("fieldList"));

	            request.setAttribute("lastFilter", reHm.get("lastFilter"));

	            request.setAttribute("userFilters", (List) reHm
	                    .get("userFilters"));

	            request.setAttribute("viewFilterList", (List) reHm
	                    .get("viewFilterList"));

	            request.setAttribute("viewFilter", (String) reHm
	                    .get("viewFilter"));

	            request.setAttribute("fieldConfig", reHm.get("fieldConfig"));
	            request.setAttribute("treeViewList",(ArrayList)reHm.get("treeViewList"));
	         
	            WorkItemListToolbarAction.setProperties(request);
	            
	            return mapping.findForward("success");

	        } catch (CommandException e) {
	            //商务逻辑错误
	            request.setAttribute("errorMessage", "未知的错误信息!"
	                    + e.getMessage());
	            return mapping.findForward("error");
	        }

	    }
	}
