/*
 * Lists the workflows of an object type and passes delete and copy requests on. The object type,
 * the del and copy flags and all selected flow values are sent with the session user's ID to
 * flowListService through TranUtil.doProcess. On success, the returned Flow list is exposed to the
 * success view. Every failure path here forwards to "error".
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

public class GetFlowAction extends Action {

    public GetFlowAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // getUserID runs before the try block, so the session must already hold a UserInfo under
        // userInfo.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        paramHashMap.put("userID", userInfo.getUserID());
        paramHashMap.put("objecttype", request.getParameter("objecttype"));
        paramHashMap.put("del", request.getParameter("del"));
        paramHashMap.put("copy", request.getParameter("copy"));
        // Every value of the flow parameter is read and stored as an array under the key flowid,
        // so the map key differs from the form field name. The value is null when no flow was
        // selected.
        paramHashMap.put("flowid", request.getParameterValues("flow"));
        try {
            // A null result, then a set fail flag, then a set exception flag are checked in that
            // order. Each prints a message to the response and returns the "error" forward.
            res = util.doProcess(paramHashMap, "/flow/getFlowAction", "flowListService", userInfo);
            if(res == null) {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                response.getWriter().println("\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                return actionmapping.findForward("error");
            }
            if(res.getFailFlag()) {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return actionmapping.findForward("error");
            }
            if(res.getIsException()) {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return actionmapping.findForward("error");
            }
            HashMap retHashMap = res.getData();
            // A missing Flow entry becomes null and removes the attribute. A value that is not a
            // Vector throws ClassCastException, which the generic catch sends to "error".
            request.setAttribute("Flow", (Vector)retHashMap.get("Flow"));
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("objecttype", request.getParameter("objecttype"));
            request.setAttribute("status", request.getParameter("status"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            // Both handlers set errorMessage from a fixed prefix plus the exception message and
            // forward to "error" without printing.
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("error");
        }
        catch(Exception e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("error");
        }
    }
}
