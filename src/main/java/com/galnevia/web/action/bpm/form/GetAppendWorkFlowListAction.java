/*
 * Handles a paged list request for appended workflows. It reads paging and status from request
 * parameters, falling back to request attributes that a forwarding action may have set, and calls
 * the getAppendWorkFlowLis command on defaultFormService with the session user. The returned list
 * and page count become request attributes for the success view. A missing response, fail flag,
 * exception flag or thrown exception sends the user to the error forward with a message.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAppendWorkFlowListAction extends Action {
    @Override
    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
                                 HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap hm = new HashMap();
        String currentPage = request.getParameter("currentPage");
        // A parameter wins over an attribute of the same name, so a forward from another action
        // can supply the page only when the URL does not.
        if (currentPage == null)
            currentPage = (String) request.getAttribute("currentPage");
        String status = request.getParameter("status");
        if (status == null)
            status = (String) request.getAttribute("status");
        // With neither source present, the status filter defaults to 0.
        if (status == null) {
            status = "0";
        }

        String pageSize = "20";
        // Page numbers are one-based: a missing value, the literal text null, or 0 all become 1.
        // For example, currentPage=0 yields page 1, sent with the fixed pageSize of 20.
        if (currentPage == null || (currentPage.equals("null")) || (currentPage.equals("0")))
            currentPage = "1";
        hm.put("currentPage", String.valueOf(currentPage));
        hm.put("pageSize", String.valueOf(pageSize));
        hm.put("status", String.valueOf(status));
        try {
            CommandResponse cmdresponse = tranUtil.doProcess(hm, "getAppendWorkFlowLis", "defaultFormService", userInfo);
            // Checked in this order so a null response is caught before getFailFlag is called on
            // it.
            if (cmdresponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionmapping.findForward("error");
            } else if (cmdresponse.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdresponse.getRetMsg());
                return actionmapping.findForward("error");
            } else if (cmdresponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdresponse.getRetMsg());
                return actionmapping.findForward("error");
            }
            HashMap map = cmdresponse.getData();
            // The list is read from the response key userlist but published as appworkFlowList.
            request.setAttribute("appworkFlowList", (ArrayList) cmdresponse.getData().get("userlist"));
            request.setAttribute("pageTotal", (String) map.get("pageTotal"));
            request.setAttribute("pageSize", pageSize);


            request.setAttribute("currentPage", String.valueOf(currentPage));
            request.setAttribute("objectType", "99999");


            request.setAttribute("status", status);

            // A success message already placed on the request, or a message parameter, takes
            // priority over the command's return message.
            if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
                request.setAttribute("successMessage", cmdresponse.getRetMsg());
            }


            return actionmapping.findForward("success");
        } catch (CommandException commandexception) {
            request.setAttribute("errorMessage", "未知的错误信息!" + commandexception.getMessage());
            return actionmapping.findForward("error");
        } catch (Exception ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return actionmapping.findForward("error");
        }
    }
}
