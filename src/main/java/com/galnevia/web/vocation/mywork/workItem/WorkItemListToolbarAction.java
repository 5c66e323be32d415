/*
 * Handles a toolbar request by asking the work-item service for the current user's access to one
 * object type, then rendering the result. It reads objectID and projctID, packs them into a
 * parameter map, picks a command name from the numeric objectID, and runs that command through
 * TranUtil against "myWorkItemService" with the session's userInfo. A thrown CommandException, a
 * null response, a fail flag or an exception flag each forward to "error" with a message.
 * Otherwise the response's access object and displayFlag become request attributes, setProperties
 * copies selected request parameters across, and the "success" forward is returned.
 */
package com.galnevia.web.vocation.mywork.workItem;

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

public class WorkItemListToolbarAction extends Action {
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        // Read from the session as is; if there is no "userInfo" attribute, null is passed to
        // whichever doProcess call runs.
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        String objectID = request.getParameter("objectID");
        String projctID = request.getParameter("projctID");
        // Only projctID gets a default, so the map carries "" rather than null for it, while
        // objectID goes in unchanged. The map key is spelled projectID although the request
        // parameter is projctID.
        if (projctID==null)projctID="";

        HashMap myInfo = new HashMap();
        myInfo.put("objectID",objectID);
        myInfo.put("projectID",projctID);
        // The toolbar names no single work item, so workItemID is always sent empty.
        myInfo.put("workItemID","");
        CommandResponse cmdResponse = null;
        try {
            String transactionCode = null;
            // objectID must be a decimal integer. A missing or non-numeric value makes parseInt
            // throw NumberFormatException, which the CommandException handler below does not
            // catch, so it propagates out of execute.
            int tt_id = Integer.parseInt(objectID);
            // Ids 2001 to 2010 each map to a numbered command; for example, 2003 runs
            // getWorkItemAccessForsimp3. Every branch sets the object id on TranUtil before
            // calling doProcess.
            if(tt_id==2001){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp1", "myWorkItemService", userInfo);
            }
            else if(tt_id==2002){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp2", "myWorkItemService", userInfo);
            }
            else if(tt_id==2003){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp3", "myWorkItemService", userInfo);
            }
            else if(tt_id==2004){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp4", "myWorkItemService", userInfo);
            }
            else if(tt_id==2005){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp5", "myWorkItemService", userInfo);
            }
            else if(tt_id==2006){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp6", "myWorkItemService", userInfo);
            }
            else if(tt_id==2007){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp7", "myWorkItemService", userInfo);
            }
            else if(tt_id==2008){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp8", "myWorkItemService", userInfo);
            }
            else if(tt_id==2009){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp9", "myWorkItemService", userInfo);
            }
            else if(tt_id==2010){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp10", "myWorkItemService", userInfo);
            }
            else if(tt_id>2010){
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccessForsimp", "myWorkItemService", userInfo);
            }
            else{
                tranUtil.setObjectId(tt_id);
                cmdResponse = tranUtil.doProcess(myInfo, "getWorkItemAccess", "myWorkItemService", userInfo);
            }
        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return actionMapping.findForward("error");

        }
        // A null response is reported as an incomplete call rather than failing later on
        // getFailFlag.
        if (cmdResponse == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            return actionMapping.findForward("error");
        }

        // The fail flag is checked before the exception flag, so a response with both set shows
        // the fail message. Both messages append getRetMsg to their fixed text.
        if (cmdResponse.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
            return actionMapping.findForward("error");
        }
        if (cmdResponse.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
            return actionMapping.findForward("error");
        }
        HashMap hashMap = cmdResponse.getData();
        // The cast needs the "access" entry to be a WorkitemAccess or null; any other type throws
        // ClassCastException here.
        request.setAttribute("access", (WorkitemAccess) hashMap.get("access"));
        int isMainEntity = cmdResponse.getDisplayFlag();
        // The displayFlag attribute is taken from the response's data map, not from
        // getDisplayFlag.
        request.setAttribute("displayFlag",hashMap.get("displayFlag"));
        this.setProperties(request);
        return actionMapping.findForward("success");
    }

    /**
     * Copies eleven optional request parameters into request attributes of the same name, each one
     * only when the parameter is present. An absent parameter leaves any existing attribute
     * untouched. Because the method is public static, other code can call it with just the
     * request.
     */
    public static void setProperties(HttpServletRequest request){
        if (request.getParameter("isMainEntity") != null)request.setAttribute("isMainEntity",request.getParameter("isMainEntity"));
        if (request.getParameter("loadmenudata") != null)request.setAttribute("loadmenudata",request.getParameter("loadmenudata"));
        if (request.getParameter("menupageNo") != null)request.setAttribute("menupageNo",request.getParameter("menupageNo"));
        if (request.getParameter("menupageSize") != null)request.setAttribute("menupageSize",request.getParameter("menupageSize"));
        if (request.getParameter("eid") != null)request.setAttribute("eid",request.getParameter("eid"));
        if (request.getParameter("iid") != null)request.setAttribute("iid",request.getParameter("iid"));
        if (request.getParameter("reid") != null)request.setAttribute("reid",request.getParameter("reid"));
        if (request.getParameter("rtype") != null)request.setAttribute("rtype",request.getParameter("rtype"));
        if (request.getParameter("display") != null)request.setAttribute("display",request.getParameter("display"));
        if (request.getParameter("relationid") != null)request.setAttribute("relationid",request.getParameter("relationid"));
        if (request.getParameter("searchData") != null)request.setAttribute("searchData",request.getParameter("searchData"));

    }
}
