/*
 * Handles a Struts request about the steps that follow a workflow step. It copies the request
 * parameters and the session user's ID into a HashMap and passes the map to TranUtil.doProcess
 * under the service name flowStepDownService. A null result or a failure writes a message and
 * returns findForward(""). Otherwise the returned nextstep, nstep and step lists, together with
 * the request's identifying values, go into request attributes for the success view. Flags such as
 * del, upw, downw and save are forwarded unchanged and never read here.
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

public class FlowStepDownAction extends Action {

    public FlowStepDownAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // The session must already hold a UserInfo under userInfo. getUserID is called before the
        // try block, so if that attribute is missing, the NullPointerException leaves execute
        // instead of reaching the error handlers.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        // This runs before any getWriter call, because the servlet API fixes the writer's encoding
        // when the writer is first obtained. That way the gbk charset covers the messages printed
        // in the failure branches.
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        // These five values go into locals because each is both sent to the service and, for four
        // of them, echoed back into request attributes after the call.
        String objecttype = request.getParameter("objecttype");
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        String steptype = request.getParameter("steptype");
        String condcode = request.getParameter("condcode");
        paramHashMap.put("userID", userInfo.getUserID());
        paramHashMap.put("cho", request.getParameter("cho"));
        paramHashMap.put("onlyone", request.getParameter("onlyone"));
        // many and choose use getParameterValues, so the map holds a String array for multi-valued
        // fields, such as several checked boxes, or null when none was sent. A missing single
        // parameter is stored as null, which HashMap accepts.
        paramHashMap.put("many", request.getParameterValues("many"));
        paramHashMap.put("seqencekey", request.getParameter("seqencekey"));
        paramHashMap.put("objecttype", objecttype);
        paramHashMap.put("flowid", flowid);
        paramHashMap.put("steptype", steptype);
        paramHashMap.put("stepid", stepid);
        paramHashMap.put("condcode", condcode);
        paramHashMap.put("nexttype", request.getParameter("nexttype"));
        paramHashMap.put("del", request.getParameter("del"));
        paramHashMap.put("upw", request.getParameter("upw"));
        paramHashMap.put("downw", request.getParameter("downw"));
        paramHashMap.put("chos", request.getParameter("chos"));
        paramHashMap.put("choose", request.getParameterValues("choose"));
        paramHashMap.put("save", request.getParameter("save"));
        try {
            // The response is screened in this order: null, then the fail flag, then the exception
            // flag. Each case sets errorMessage, prints a message straight to the response and
            // returns before the data map is read.
            res = util.doProcess(paramHashMap, "/flow/flowStepDownAction", "flowStepDownService", userInfo);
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
            // Each list is cast to Vector. A missing key gives null, and setAttribute with null
            // removes the attribute. A value of another type throws ClassCastException, which the
            // generic catch turns into the error forward.
            request.setAttribute("nextstep", (Vector)retHashMap.get("nextstep"));
            request.setAttribute("nstep", (Vector)retHashMap.get("nstep"));
            request.setAttribute("step", (Vector)retHashMap.get("step"));
            request.setAttribute("objecttype", objecttype);
            request.setAttribute("flowid", flowid);
            request.setAttribute("stepid", stepid);
            request.setAttribute("steptype", steptype);
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("stepid", stepid);
            // status is never sent to the service; it is only copied from the request to the view.
            request.setAttribute("status", request.getParameter("status"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            // Both handlers build errorMessage from a fixed prefix plus the exception message.
            // They forward without writing to the response, unlike the branches above.
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
        catch(Exception e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
    }
}
