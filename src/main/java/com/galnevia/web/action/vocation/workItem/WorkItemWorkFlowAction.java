/*
 * Fetches workflow data for a work item and publishes the returned display flag.
 * doWorkItemWorkFlow sends the ids and channel to "getWorkFlowData" on "vocationWorkFlowService"
 * through TranUtil. On a null, failed or exception response it writes a message straight into the
 * response body, sets errorMessage, and forwards to "error". Any exception thrown during the call
 * or the write also ends at "error".
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkItemWorkFlowAction extends DispatchAction
{

    public WorkItemWorkFlowAction()
    {
    }

    /**
     * DispatchAction calls this method when the request parameter named in the mapping holds its
     * name.
     */
    public ActionForward doWorkItemWorkFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // The "objectID" parameter is stored as objecttype, and "workItemID" is stored as
        // objectid.
        String objecttype = request.getParameter("objectID");
        String objectid = request.getParameter("workItemID");
        String recordType = "";
        String description = "";
        TranUtil tf = new TranUtil();
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        String channel = request.getParameter("channel");
        // A missing channel becomes an empty string, so the service never gets null under that
        // key.
        if(channel == null)
            channel = "";
        HashMap param = new HashMap();
        param.put("objecttype", objecttype);
        param.put("objectid", objectid);
        param.put("channel", channel);
        // Both ids are set before the call, so the error view sees them as well.
        request.setAttribute("objectid", objectid);
        request.setAttribute("objecttype", objecttype);
        try
        {
            CommandResponse commandResponse = tf.doProcess(param, "getWorkFlowData", "vocationWorkFlowService", userInfo);
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                // getWriter can throw IOException; the generic catch below turns that into the
                // "error" forward.
                response.getWriter().println("\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                return mapping.findForward("error");
            }
            if(commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + commandResponse.getRetMsg());
                response.getWriter().println(commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if(commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + commandResponse.getRetMsg());
                response.getWriter().println(commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap result = commandResponse.getData();
            // The value is stored as-is without toString, so a missing key gives a null attribute
            // rather than an exception.
            request.setAttribute("displayFlag", result.get("displayFlag"));
        }
        catch(Exception ex)
        {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + ex.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
