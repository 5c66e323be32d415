/*
 * Handles a request for the display permission of the work item toolbar. It copies workItemID,
 * objectID and type from the request into a parameter map, sets the parsed work item ID on a
 * TranUtil, and runs getWorkItemToolbarAccess on workItemAccessservice as the session's userInfo.
 * Each failure (bad ID, no response, failed or exceptional response, CommandException) puts an
 * errorMessage attribute on the request and returns the "error" forward. Otherwise the service's
 * displayFlag becomes a request attribute for the "success" forward.
 */
package com.galnevia.web.action.vocation.workItem;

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

/**
 * 功能描述 返回工作事项工具条的显示权限
 */
public class GetworkItemaccesstoolbarAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String workItemID = request.getParameter("workItemID");
        String objectID = request.getParameter("objectID");
        String type = request.getParameter("type");
        // The map holds the raw strings, including workItemID as text; only the copy set on
        // TranUtil is parsed.
        HashMap param = new HashMap();
        param.put("workItemID", workItemID);
        param.put("objectID", objectID);
        param.put("type", type);
        // workItemID must be a decimal integer. A missing or non-numeric value leaves this method
        // through the error forward.
        try {
            tran.setWorkItemID(Integer.parseInt(workItemID));
        } catch (NumberFormatException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        CommandResponse resp = null;
        try {
            resp = tran.doProcess(param, "getWorkItemToolbarAccess", "workItemAccessservice", userInfo);
            // The null check must come first, since both later checks call methods on resp.
            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            } else if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        // Reached only when resp is non-null and neither failed nor exceptional.
        HashMap resPonseData = resp.getData();
        request.setAttribute("displayFlag", resPonseData.get("displayFlag"));
        return mapping.findForward("success");
    }

}
