/*
 * Handles a request about the conditions defined for an object type. The condition's code, name,
 * description, classname and usetype, the save and del flags, the chosen codes and the previous
 * code are sent with the session user's ID to getFlowCondService through TranUtil.doProcess. On
 * success, the returned Flowcond list is exposed to the success view with objecttype and usetype
 * echoed from the request. A null result or a set fail or exception flag writes a message and
 * returns findForward("").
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

public class GetFlowCondAction extends Action {

    public GetFlowCondAction() {
    }

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        // The session must hold a UserInfo under userInfo. getUserID runs before the try block, so
        // a missing attribute escapes the error handlers.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        CommandResponse res = null;
        response.setContentType("text/html;charset=gbk");
        TranUtil util = new TranUtil();
        HashMap paramHashMap = new HashMap();
        paramHashMap.put("userID", userInfo.getUserID());
        paramHashMap.put("objecttype", request.getParameter("objecttype"));
        paramHashMap.put("save", request.getParameter("save"));
        paramHashMap.put("condcode", request.getParameter("condcode"));
        paramHashMap.put("condname", request.getParameter("condname"));
        paramHashMap.put("description", request.getParameter("description"));
        paramHashMap.put("classname", request.getParameter("classname"));
        paramHashMap.put("usetype", request.getParameter("usetype"));
        // choose is read with getParameterValues, giving an array of every checked value, or null
        // when none was checked.
        paramHashMap.put("choose", request.getParameterValues("choose"));
        paramHashMap.put("del", request.getParameter("del"));
        // oldcondcode travels as a separate key next to condcode, so both the earlier and the
        // submitted code reach the service in one call.
        paramHashMap.put("oldcondcode", request.getParameter("oldcondcode"));
        try {
            // The result is checked for null, the fail flag and the exception flag in that order.
            // Each case sets errorMessage, prints a message and returns before the data map is
            // read.
            res = util.doProcess(paramHashMap, "/flow/getFlowCondAction", "getFlowCondService", userInfo);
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
            // A missing Flowcond entry clears the attribute, and a non-Vector value throws
            // ClassCastException into the generic catch. No status attribute is set here, while
            // usetype is echoed from the request.
            request.setAttribute("Flowcond", (Vector)retHashMap.get("Flowcond"));
            request.setAttribute("objecttype", request.getParameter("objecttype"));
            request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
            request.setAttribute("usetype", request.getParameter("usetype"));
            return actionmapping.findForward("success");
        }
        catch(CommandException e) {
            // Both handlers store a prefixed errorMessage and forward to "" without writing to the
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
