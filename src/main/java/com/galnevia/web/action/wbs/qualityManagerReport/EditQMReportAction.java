/*
 * Handles a Struts request for quality manager reports, choosing by the "action" parameter between
 * listing one page of reports and deleting selected reports. Each branch builds a parameter map
 * from request values and passes it, with the session's UserInfo, to a new TranUtil for an
 * operation of the "qmReportService" service. The CommandResponse is then checked for null,
 * failure flag and exception flag in that order, and any of them sends an error message to the
 * "error" forward. On success the list branch copies page data into request attributes for the
 * "list" view, and the delete branch goes to the "delete" forward; any other action value goes to
 * "error".
 */
package com.galnevia.web.action.wbs.qualityManagerReport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditQMReportAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        // The constant is compared first, so a missing action parameter gives false instead of a
        // NullPointerException and falls through to the final else.
        if ("list".equals(request.getParameter("action"))) {
            try {
                HttpSession session = request.getSession();
                TranUtil commands = new TranUtil();
                // The cast yields null when the session holds no "userInfo" attribute, and that
                // null is passed to doProcess unchanged.
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap hashmap = new HashMap();
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    // A missing or empty value leaves projectID at 0; a non-numeric value throws
                    // NumberFormatException, which the generic catch turns into the error forward.
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                int pageNo = 1;
                // The page size is fixed at 10 and never read from the request, so pages are
                // always requested ten rows at a time.
                int pageSize = 10;
                if (request.getParameter("pageNo") != null && !request.getParameter("pageNo").equals("")) {
                    pageNo = Integer.parseInt(request.getParameter("pageNo"));
                }
                hashmap.put("projectID", new Integer(projectID));
                hashmap.put("pageNo", new Integer(pageNo));
                hashmap.put("pageSize", new Integer(pageSize));
                // Only the list branch sets the project on the TranUtil before calling it.
                commands.setProjectId(projectID);
                CommandResponse response1 = null;
                response1 = commands.doProcess(hashmap, "searchQMReportList", "qmReportService", userInfo);
                // Each of these three checks returns early, so the data below is read only when
                // the call completed without failure or exception.
                if (response1 == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (response1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                if (response1.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                HashMap data = response1.getData();
                request.setAttribute("qmReportList", data.get("qmReportList"));
                // The pageNo attribute comes from the service result, not the request; a value of
                // another type in the data map throws ClassCastException, which is caught and
                // reported as an error.
                request.setAttribute("pageTotal", (Integer) data.get("pageTotal"));
                request.setAttribute("pageNo", (Integer) data.get("pageNo"));
                request.setAttribute("pageSize", new Integer(pageSize));
                request.setAttribute("projectID", new Integer(projectID));
                // The service's display flag is passed to the view as an Integer.
                request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            } catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("list");
        } else if ("delete".equals(request.getParameter("action"))) {
            try {
                HttpSession session = request.getSession();
                TranUtil commands = new TranUtil();
                UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
                HashMap hashmap = new HashMap();
                int projectID = 0;
                if (request.getParameter("projectID") != null && !request.getParameter("projectID").equals("")) {
                    projectID = Integer.parseInt(request.getParameter("projectID"));
                }
                // getParameterValues gathers every repeated qtyreportid value into an array, for
                // example two checked reports give two entries, or null when none was sent.
                hashmap.put("qtyreportid", request.getParameterValues("qtyreportid"));
                CommandResponse response1 = null;
                response1 = commands.doProcess(hashmap, "deleteQMReportList", "qmReportService", userInfo);
                if (response1 == null) {
                    request.setAttribute("errorMessage", "没有完成调用");
                    return mapping.findForward("error");
                }
                if (response1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                if (response1.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                    return mapping.findForward("error");
                }
                response1.getData();
                // projectID is parsed only to be handed back to the next view; it is not sent to
                // the delete operation.
                request.setAttribute("projectID", new Integer(projectID));
            } catch (CommandException e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            } catch (Exception e) {
                request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
                return mapping.findForward("error");
            }
            return mapping.findForward("delete");
        } else {
            request.setAttribute("errorMessage", "方法不存在!");
            return mapping.findForward("error");
        }
    }
}
