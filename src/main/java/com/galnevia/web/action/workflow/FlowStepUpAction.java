/*
 * Handles a request about the join settings of a workflow step. The jointype, joincfg, flow and
 * step IDs and the u parameter are sent with the session user's ID to flowStepUpService through
 * TranUtil.doProcess. On success, the returned flowstepup list is exposed to the success view
 * along with identifiers echoed from the request. A null result or a set fail or exception flag
 * instead stores errorMessage, prints a message to the response and returns findForward("").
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

public class FlowStepUpAction extends Action {

    public FlowStepUpAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // The session must already carry a UserInfo under userInfo, because getUserID is called
        // outside the try block.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        // The content type is set before getWriter is first called, so the printed failure
        // messages use gbk.
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        paramHashMap.put("userID", userInfo.getUserID());
        // Missing parameters are stored as null, so the service receives all five keys whether or
        // not the form sent them.
        paramHashMap.put("jointype", request.getParameter("jointype"));
        paramHashMap.put("joincfg", request.getParameter("joincfg"));
        paramHashMap.put("flowid", request.getParameter("flowid"));
        paramHashMap.put("stepid", request.getParameter("stepid"));
        paramHashMap.put("u", request.getParameter("u"));
        try {
            res = util.doProcess(paramHashMap, "/flow/flowStepUpAction", "flowStepUpService", userInfo);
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
            // A missing flowstepup entry becomes null and removes the attribute. A non-Vector
            // value throws ClassCastException into the generic catch.
            request.setAttribute("flowstepup", (Vector)retHashMap.get("flowstepup"));
            request.setAttribute("flowid", request.getParameter("flowid"));
            request.setAttribute("stepid", request.getParameter("stepid"));
            // objecttype and status are not part of the service call; they are copied from the
            // request only so the view can carry them forward.
            request.setAttribute("objecttype", request.getParameter("objecttype"));
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("status", request.getParameter("status"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            // Both catch blocks store a prefixed errorMessage and forward without printing.
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
        catch(Exception e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
    }
}
