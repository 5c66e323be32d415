/*
 * Deletes a role: it sends the request's roleID to the "removeRole" operation of
 * "roleManageService" through TranUtil as the session user. It forwards to "removeRole" on
 * success, or to "error" with an errorMessage attribute when the response is null, failed or
 * exceptional, or when a CommandException is thrown.
 */
package com.galnevia.web.action.org;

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

public class RemoveRoleAction extends Action {
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest request, HttpServletResponse response
    ) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        String roleID = request.getParameter("roleID");
        String roleName = request.getParameter("roleName");
        String componentType = request.getParameter("componentType");
        HashMap hashMap = new HashMap();
        // roleID is sent as the raw parameter string, null when absent, with no parsing here.
        hashMap.put("roleID", roleID);
        try {
            CommandResponse commandResponse = tran.doProcess(hashMap, "removeRole",
                "roleManageService", user);
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            } else {
                // The fail flag is checked before the exception flag, so a response carrying both
                // gets the fail-message prefix.
                if (commandResponse.getFailFlag()) {
                    request.setAttribute("errorMessage",
                                         "调用错误信息!" +
                                         commandResponse.getRetMsg());
                    return actionMapping.findForward("error");
                } else if (commandResponse.getIsException()) {
                    request.setAttribute("errorMessage",
                                         "调用异常信息!" +
                                         commandResponse.getRetMsg());
                    return actionMapping.findForward("error");
                } else {
                    // The success forward is named "removeRole" rather than "success", so the
                    // mapping must define that name.
                    return actionMapping.findForward("removeRole");
                }
            }

        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return actionMapping.findForward("error");

        }
    }
}
