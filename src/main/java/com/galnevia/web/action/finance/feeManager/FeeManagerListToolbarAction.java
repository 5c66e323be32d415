/*
 * Prepares the toolbar page of the fee-manager list. execute asks the "getWorkItemAccess" command
 * of "feeManagerService" for the current user's access to the object given by objectID. It stores
 * the returned access and displayFlag as request attributes, copies pass-through parameters with
 * setProperties, and forwards to "success". A null, failed or exceptional response, or a
 * CommandException, forwards to "error" with an errorMessage attribute instead.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 工作项查询ACTION(列表头)
 */
public class FeeManagerListToolbarAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");


        String objectId = request.getParameter("objectID");
        // The project ID is read from the parameter named "projctID", and an absent value becomes
        // "".
        String projectId = request.getParameter("projctID");
        if (projectId == null)
            projectId = "";
        HashMap conditionMap = new HashMap();

        conditionMap.put("objectID", objectId);
        conditionMap.put("projectID", projectId);
        conditionMap.put("workItemID", "");

        try {
            HashMap reHm = null;
            // objectID must be numeric. A missing or non-numeric value throws
            // NumberFormatException, which the CommandException handler below does not catch.
            util.setObjectId(Integer.parseInt(objectId));  //设定对象ID
            CommandResponse response2 = util.doProcess(conditionMap,
                    "getWorkItemAccess", "feeManagerService",userInfo);
            // 取得ACCESS和是否进行过滤器选择
            if (response2 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            // The fail flag and the exception flag produce different message prefixes, so the
            // error page can tell the two apart.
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

            request.setAttribute("access",(WorkitemAccess) reHm.get("access"));

            response2.getDisplayFlag();

            // displayFlag is taken from the response's data map and placed on the request as
            // received.
            request.setAttribute("displayFlag", reHm.get("displayFlag"));

            setProperties(request);
            
            return mapping.findForward("success");

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + e.getMessage());
            return mapping.findForward("error");
        } 
    }
    
    /**
     * Copies a fixed set of relation, menu-paging and searchData parameters into request
     * attributes of the same names. Each is copied only when the parameter is present, so an
     * attribute already set under that name is otherwise left as it was.
     */
    public static void setProperties(HttpServletRequest request) {
    	if(request.getParameter("isMainEntity")!=null)
    		request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
        if(request.getParameter("loadmenudata")!=null)
        	request.setAttribute("loadmenudata", request.getParameter("loadmenudata"));
        if(request.getParameter("menupageNo")!=null)
        	request.setAttribute("menupageNo",  request.getParameter("menupageNo"));
        if(request.getParameter("menupageSize")!=null)
        	request.setAttribute("menupageSize",request.getParameter("menupageSize"));
        if(request.getParameter("eid")!=null)
        	request.setAttribute("eid",request.getParameter("eid"));
        if(request.getParameter("iid")!=null)
        	request.setAttribute("iid",request.getParameter("iid"));
        if(request.getParameter("reid")!=null)
        	request.setAttribute("reid",request.getParameter("reid"));
        if(request.getParameter("rtype")!=null)
        	request.setAttribute("rtype",request.getParameter("rtype"));
        if(request.getParameter("display")!=null)
        	request.setAttribute("display",request.getParameter("display"));
        if(request.getParameter("relationid")!=null)
        	request.setAttribute("relationid",request.getParameter("relationid"));
        
        //是否初替查询
        if(request.getParameter("searchData")!=null)
        	request.setAttribute("searchData", request.getParameter("searchData"));
	}
    
}
