/*
 * Lists the steps of one workflow and passes step deletions on. The flow ID, the del flag and
 * every selected step value are sent with the session user's ID to flowStepListService through
 * TranUtil.doProcess, and the returned Flowstep list is exposed to the success view. A null result
 * or a set fail or exception flag instead writes a message to the response and returns
 * findForward("").
 */
package com.galnevia.web.action.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FlowStepListAction extends Action {

    public FlowStepListAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // The session must hold a UserInfo under userInfo, because getUserID runs before the try
        // block.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        paramHashMap.put("userID", userInfo.getUserID());
        paramHashMap.put("flowid", request.getParameter("flowid"));
        paramHashMap.put("del", request.getParameter("del"));
        // step comes from getParameterValues, so it is a String array of every submitted step
        // value, or null when none were sent.
        paramHashMap.put("step", request.getParameterValues("step"));
        try {
            // Failures are checked in order: a null response, then the fail flag, then the
            // exception flag. Each stores errorMessage and prints a message before returning.
            res = util.doProcess(paramHashMap, "/flow/flowStepList", "flowStepListService", userInfo);
            if(res == null) {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                response.getWriter().println("\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                return actionmapping.findForward("");
            }
            if(res.getFailFlag()) {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return actionmapping.findForward("");
            }
            if(res.getIsException()) {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return actionmapping.findForward("");
            }
            HashMap retHashMap = res.getData();
            // If the service omits Flowstep, null is passed to setAttribute and the attribute is
            // removed. objecttype and status were never sent to the service; they are echoed from
            // the request so the view keeps them.
            request.setAttribute("Flowstep", (Vector)retHashMap.get("Flowstep"));
            request.setAttribute("flowid", request.getParameter("flowid"));
            request.setAttribute("objecttype", request.getParameter("objecttype"));
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("status", request.getParameter("status"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            // Both catch blocks only set errorMessage from a fixed prefix plus the exception
            // message, then forward without printing.
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
        catch(Exception e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
    }
}
