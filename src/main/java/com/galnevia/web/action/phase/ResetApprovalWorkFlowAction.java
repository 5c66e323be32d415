/*
 * Asks flowManageService to run its resetapprovalworkflow action for one project process, passing
 * the process id, project id and a free-text remark. On success the reply's reset value is stored
 * as the request attribute return and the success forward is used. A null reply, fail flag,
 * exception flag or CommandException instead sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.phase;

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

/**
 * Handle the approval
 * 重置审批工作流
 */
public class ResetApprovalWorkFlowAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String actionName = "resetapprovalworkflow";
        String serviceName = "flowManageService";
        UserInfo account = (UserInfo) request.getSession()
                .getAttribute("userInfo");
        TranUtil transUtil = new TranUtil();

        String proId = request.getParameter("pjprocessid");
        String projectId = request.getParameter("projectID");
        String remark = request.getParameter("remark");

        HashMap dataMap = new HashMap();
        // Both ids are wrapped as Long before the try. A missing or non-numeric pjprocessid or
        // projectID therefore throws NumberFormatException out of execute instead of reaching the
        // error forward. The remark may be null and is passed on as is.
        dataMap.put("pjprocessid", new Long(proId));
        dataMap.put("projectid", new Long(projectId));
        dataMap.put("remark", remark);
        try {
            CommandResponse resp = null;

            resp = transUtil
                    .doProcess(dataMap, actionName, serviceName, account);

            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            }
            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            }

            // The data map must contain reset; its string form, not the object itself, is exposed
            // to the view.
            request.setAttribute("return", resp.getData().get("reset").toString());
            return mapping.findForward("success");
        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
