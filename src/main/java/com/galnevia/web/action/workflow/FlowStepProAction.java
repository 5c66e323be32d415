/*
 * Handles a request about one workflow step's handling settings. It sends the object type, flow
 * and step IDs, the baseobject and statuschange arrays, and flags such as update, procho, del, upw
 * and downw with the session user's ID to flowStepProService through TranUtil.doProcess. On
 * success, the returned steppro, wcond and stv values and the step type, which is taken from the
 * service result, are exposed to the success view together with the request's identifiers. A null
 * result or a set fail or exception flag writes a message and returns findForward("").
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

public class FlowStepProAction extends Action {

    public FlowStepProAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // getUserID runs before the try block, so a session without a UserInfo under userInfo is
        // not handled by the catch blocks.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        paramHashMap.put("userID", userInfo.getUserID());
        // These three IDs are kept in locals because each is sent to the service and echoed back
        // unchanged into request attributes.
        String objecttype = request.getParameter("objecttype");
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        paramHashMap.put("objecttype", objecttype);
        paramHashMap.put("flowid", flowid);
        paramHashMap.put("stepid", stepid);
        // Both arrays come from getParameterValues, so each holds every submitted value, or null
        // when the field is absent.
        paramHashMap.put("baseobject", request.getParameterValues("baseobject"));
        paramHashMap.put("statuschange", request.getParameterValues("statuschange"));
        paramHashMap.put("cho", request.getParameter("cho"));
        paramHashMap.put("condcode", request.getParameter("condcode"));
        paramHashMap.put("sequenctkey", request.getParameter("sequenctkey"));
        paramHashMap.put("update", request.getParameter("update"));
        paramHashMap.put("procho", request.getParameter("procho"));
        paramHashMap.put("del", request.getParameter("del"));
        paramHashMap.put("upw", request.getParameter("upw"));
        paramHashMap.put("downw", request.getParameter("downw"));
        try {
            // The response is screened for null, the fail flag and the exception flag in that
            // order, and each case returns before the data map is read.
            res = util.doProcess(paramHashMap, "/flow/flowStepProAction", "flowStepProService", userInfo);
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
            // Unlike the other IDs, steptype comes from the service result rather than the
            // request. If the service does not return it, the attribute is cleared.
            String steptype = (String)retHashMap.get("steptype");
            request.setAttribute("steppro", (Vector)retHashMap.get("steppro"));
            request.setAttribute("wcond", (Vector)retHashMap.get("wcond"));
            // stv is stored without a cast, so any type passes through. steppro and wcond are cast
            // to Vector, and a mismatch throws ClassCastException into the generic catch.
            request.setAttribute("stv", retHashMap.get("stv"));
            request.setAttribute("steptype", steptype);
            request.setAttribute("objecttype", objecttype);
            request.setAttribute("flowid", flowid);
            request.setAttribute("stepid", stepid);
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("status", request.getParameter("status"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            // Both handlers set the same prefixed errorMessage and forward without writing to the
            // response.
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
        catch(Exception e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
    }
}
