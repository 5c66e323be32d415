/*
 * Lists workflows through mainPageService's searchWorkflow command, optionally narrowed by filter
 * values saved in the session. The list is published as tslist along with the object type. Service
 * failures forward to "error" with a message.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchWorkFlowAction extends Action {

    @SuppressWarnings("unchecked")
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String objectType = request.getParameter("objectType");
        // An objectType request attribute overrides the parameter of the same name. The value is
        // only passed back to the view.
        if (request.getAttribute("objectType") != null) objectType = (String) request.getAttribute("objectType");

        HashMap hmIn = new HashMap();

        // The saved filter is sent only when isFilter is posted, a userFilter map is in the
        // session and isUpdate is absent. Otherwise the service gets an empty map.
        if (request.getParameter("isFilter") != null && (Map) session.getAttribute("userFilter") != null &&
                request.getParameter("isUpdate") == null) {
            // The values sit two maps deep: the session's userFilter map, then its userfilterMap
            // entry, then that map's userFilterValues entry.
            hmIn.put("userFilter", ( (Map) ( (Map) session.getAttribute("userFilter")).get("userfilterMap")).get("userFilterValues"));
        }
        try {
            CommandResponse html = tu.doProcess(hmIn, "searchWorkflow", "mainPageService", userInfo);
            if (html == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (html.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            if (html.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            Map hm = html.getData();

            request.setAttribute("tslist", (ArrayList) hm.get("list"));
            request.setAttribute("objectType", objectType);

            // The service message becomes successMessage only when none is set and no message
            // parameter was posted.
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) request.setAttribute("successMessage", html.getRetMsg());

            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
