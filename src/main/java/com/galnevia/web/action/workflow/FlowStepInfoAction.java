/*
 * Handles a request about one workflow step's own fields, such as name, code, description, type,
 * indata, viewdata, className and functionName. It sends them with the session user's ID to
 * flowStepInfoService through TranUtil.doProcess. On success, the returned Flowstep list and n
 * value are exposed to the success view. A null result, a set fail flag or a set exception flag is
 * reported both as an errorMessage attribute and as text written directly to the response, and
 * then findForward("") is returned.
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

public class FlowStepInfoAction extends Action {

    public FlowStepInfoAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // getUserID below runs outside the try block, so the session must already carry a UserInfo
        // under userInfo. Otherwise the NullPointerException is not caught here.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        // The content type is set before getWriter so the gbk charset applies to the failure text
        // printed below.
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        paramHashMap.put("userID", userInfo.getUserID());
        // Any parameter missing from the request is stored as null. The map therefore always
        // carries the same set of keys, and some values may be empty.
        paramHashMap.put("stepname", request.getParameter("stepname"));
        paramHashMap.put("stepcode", request.getParameter("stepcode"));
        paramHashMap.put("description", request.getParameter("description"));
        paramHashMap.put("steptype", request.getParameter("steptype"));
        paramHashMap.put("objecttype", request.getParameter("objecttype"));
        paramHashMap.put("flowid", request.getParameter("flowid"));
        paramHashMap.put("stepid", request.getParameter("stepid"));
        paramHashMap.put("u", request.getParameter("u"));
        paramHashMap.put("indata", request.getParameter("indata"));
        paramHashMap.put("viewdata", request.getParameter("viewdata"));
        paramHashMap.put("className", request.getParameter("className"));
        paramHashMap.put("functionName", request.getParameter("functionName"));
        try {
            // The map, the path /flow/flowStepInfoAction, the service name and the user are all
            // handed to doProcess. The result is then checked for null, fail flag and exception
            // flag in that order, and each check ends the request early.
            res = util.doProcess(paramHashMap, "/flow/flowStepInfoAction", "flowStepInfoService", userInfo);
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
            // Flowstep is cast to Vector and n to String. A value of another type throws
            // ClassCastException, which the generic handler catches, so the user reaches the error
            // forward instead of success.
            Vector rsFlowstep = (Vector)retHashMap.get("Flowstep");
            String n = (String)retHashMap.get("n");
            // objecttype, flowid and status are read again from the request, not from the service
            // result, so the view shows the values the caller sent.
            request.setAttribute("objecttype", request.getParameter("objecttype"));
            request.setAttribute("Flowstep", rsFlowstep);
            request.setAttribute("n", n);
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("flowid", request.getParameter("flowid"));
            request.setAttribute("status", request.getParameter("status"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
        catch(Exception e) {
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return actionmapping.findForward("");
        }
    }
}
