/*
 * Looks up a caller's access to a work item for one object and passes the result to the toolbar
 * view. execute builds a parameter map from the request's objectID and project id and sends it
 * through TranUtil to the "getWorkItemAccess" command of "workItemService4Vocation". On success it
 * stores the returned display flag and WorkitemAccess as request attributes, copies optional
 * paging and context parameters through setProperties, and forwards to "success". A null response,
 * a fail flag, an exception flag or a caught exception each set an errorMessage attribute and
 * forward to "error".
 */
package com.galnevia.web.action.vocation.workItem;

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

public class WorkItemListToolbarAction extends Action
{

    public WorkItemListToolbarAction()
    {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        TranUtil tf = new TranUtil();
        // userInfo is null when the session has no such attribute, and it is passed on to
        // doProcess unchanged.
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        String objectid = request.getParameter("objectID");
        // The value is read from the parameter named "projctID" and stored in the map under
        // "projectID"; when absent it becomes an empty string.
        String projectid = request.getParameter("projctID");
        if(projectid == null)
            projectid = "";
        HashMap pMap = new HashMap();
        pMap.put("objectID", objectid);
        pMap.put("projectID", projectid);
        // workItemID is always sent empty; objectID and projectID select what the command
        // evaluates.
        pMap.put("workItemID", "");
        try
        {
            // objectID must be a decimal integer. If it is missing or non-numeric,
            // NumberFormatException is thrown, and the handler below forwards to "error".
            tf.setObjectId(Integer.parseInt(objectid));
            CommandResponse commandResponse = tf.doProcess(pMap, "getWorkItemAccess", "workItemService4Vocation", userInfo);
            // The checks run in order (null response, fail flag, exception flag), and the first
            // match forwards to "error"; the last two append the response's retMsg to the message.
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                return mapping.findForward("error");
            }
            if(commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if(commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap result = commandResponse.getData();
            // A missing displayFlag entry makes toString throw NullPointerException, which neither
            // handler below catches.
            request.setAttribute("displayFlag", result.get("displayFlag").toString());
            request.setAttribute("access", (WorkitemAccess)result.get("access"));
            commandResponse.getDisplayFlag();
            // Reached only on the success path, so error pages never get the copied parameters.
            setProperties(request);
        }
        catch(CommandException commandexception)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + commandexception.getMessage());
            return mapping.findForward("error");
        }
        catch(NumberFormatException numberformatexception)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + numberformatexception.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }

    /**
     * Copies each of eleven named request parameters into a request attribute of the same name,
     * but only when the parameter is present. An absent parameter leaves any existing attribute of
     * that name as it was. Being public and static, it needs only the request and no action state.
     */
    public static void setProperties(HttpServletRequest request)
    {
        if(request.getParameter("isMainEntity") != null)
            request.setAttribute("isMainEntity", request.getParameter("isMainEntity"));
        if(request.getParameter("loadmenudata") != null)
            request.setAttribute("loadmenudata", request.getParameter("loadmenudata"));
        if(request.getParameter("menupageNo") != null)
            request.setAttribute("menupageNo", request.getParameter("menupageNo"));
        if(request.getParameter("menupageSize") != null)
            request.setAttribute("menupageSize", request.getParameter("menupageSize"));
        if(request.getParameter("eid") != null)
            request.setAttribute("eid", request.getParameter("eid"));
        if(request.getParameter("iid") != null)
            request.setAttribute("iid", request.getParameter("iid"));
        if(request.getParameter("reid") != null)
            request.setAttribute("reid", request.getParameter("reid"));
        if(request.getParameter("rtype") != null)
            request.setAttribute("rtype", request.getParameter("rtype"));
        if(request.getParameter("display") != null)
            request.setAttribute("display", request.getParameter("display"));
        if(request.getParameter("relationid") != null)
            request.setAttribute("relationid", request.getParameter("relationid"));
        if(request.getParameter("searchData") != null)
            request.setAttribute("searchData", request.getParameter("searchData"));
    }
}
