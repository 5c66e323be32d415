/*
 * Sends a forced-approval command for a project process. It converts the request's ids and status
 * into numbers and runs the flowManageService's forceapprovalworkflow command as the session user.
 * It then forwards to "success" with a "reset" flag, or to "error" with a message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ForceApprovalWorkFlowAction extends Action {
    /**
     * 强制主数据审批
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();

        String pjprocessid = request.getParameter("pjprocessid");
        String projectID = request.getParameter("projectID");
        String phaseID = request.getParameter("phaseID");
        String contractID = request.getParameter("contractID");
        String remark = request.getParameter("remark");
        String stat = request.getParameter("stat");

        HashMap inputContext = new HashMap();
        // Each id and stat must be present and numeric; new Long or new Integer throws
        // NumberFormatException on a missing or malformed value. Because this happens before the
        // try, that exception leaves execute instead of becoming an error forward.
        inputContext.put("pjprocessid", new Long(pjprocessid));
        inputContext.put("projectid", new Long(projectID));
        inputContext.put("phaseid", new Long(phaseID));
        inputContext.put("contractid", new Long(contractID));
        // remark is the only value passed as text, and it may be null.
        inputContext.put("remark", remark);
        inputContext.put("stat", new Integer(stat));
        try {
            CommandResponse response1 = tran.doProcess(inputContext,
                    "forceapprovalworkflow",
                    "flowManageService",
                    userInfo);
            // A null reply, a fail flag and an exception flag each store their own message and
            // stop with the error forward.
            if (response1 == null) {
                // 如果不成功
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

            HashMap retContext = response1.getData();
            // On success the view receives only the "reset" flag, set to "true"; nothing from the
            // reply data is placed on the request.
            request.setAttribute("reset", "true");
            return mapping.findForward("success");
        } catch (CommandException e) {
            // A CommandException from the call becomes an error forward carrying its message.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

}
