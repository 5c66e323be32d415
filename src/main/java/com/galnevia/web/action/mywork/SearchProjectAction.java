/*
 * Runs a project search through mainPageService, using search fields from the request and
 * characteristic filters left in the session, then publishes the result list with fixed page
 * markers. The session filter list is removed after a successful search, so it applies to one
 * search only. Errors forward to "error" with a message.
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

public class SearchProjectAction extends Action {

    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String viewType = request.getParameter("viewType");
        String mainPageID = request.getParameter("mainPageID");
        if (request.getAttribute("viewType") != null) viewType = (String) request.getAttribute("viewType");
        HashMap hmIn = new HashMap();
        // The service always receives the fixed view type "searchproject".
        hmIn.put("viewType", "searchproject");
        hmIn.put("projectcode", request.getParameter("projectCode"));
        hmIn.put("projectname", request.getParameter("projectName"));
        hmIn.put("departmentid", request.getParameter("departmentid"));
        hmIn.put("parentprojectcode", request.getParameter("parentProjectCode"));
        hmIn.put("parentprojectname", request.getParameter("parentProjectName"));
        hmIn.put("description", request.getParameter("description"));
        hmIn.put("projectStatus", request.getParameter("projectStatus")); 
        hmIn.put("projectType", request.getParameter("projectType")); 
        hmIn.put("startYear", request.getParameter("startYear")); 
        hmIn.put("type", request.getParameter("type"));
        // A missing isCharac becomes an empty string, so the service never gets null for it.
        hmIn.put("isCharac", request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));
        // Characteristic filters come from the session under characList_by_searchProject; an empty
        // list is sent when none are stored.
        ArrayList pcl = (ArrayList) session.getAttribute("characList_by_searchProject");
        if (pcl == null) pcl = new ArrayList();
        hmIn.put("projectCharacList", pcl);
        try {
            CommandResponse html = tu.doProcess(hmIn, "searchProject", "mainPageService", userInfo);
            // Checks run in order: no response, then the fail flag, then the exception flag. Each
            // leaves the session filter list in place.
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
            // The markers selectvalue "5" and type "1" identify a project search, unlike the
            // contract search's "4" and "2".
            request.setAttribute("monitorscopeList", (ArrayList) hm.get("list"));
            request.setAttribute("selectvalue", "5");
            request.setAttribute("type", "1");
            // The service's return message becomes successMessage only when no successMessage is
            // already set and no message parameter was posted, so an existing message is not
            // replaced.
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) request.setAttribute("successMessage", html.getRetMsg());
            // The filters are removed only on success, so a failed search keeps them for the next
            // attempt.
            session.removeAttribute("characList_by_searchProject");
            request.setAttribute("mainPageID", mainPageID);
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
