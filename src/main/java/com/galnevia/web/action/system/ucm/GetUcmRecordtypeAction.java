/*
 * Fetches the list of record types from the "ucmService" back end, using the "getUcmRecordtype"
 * command, with an empty parameter map and the session user. On success the list goes to the
 * "success" view as "recordlist", together with the display flag and a success message. A null
 * response, a set fail or exception flag, or a CommandException leads to the "error" forward with
 * an "errorMessage" attribute.
 */
package com.galnevia.web.action.system.ucm;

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

public class GetUcmRecordtypeAction extends Action {
    public GetUcmRecordtypeAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        HashMap hm = new HashMap();
        try {
            CommandResponse respond = tran.doProcess(hm, "getUcmRecordtype", "ucmService", uInfo);
            if (respond == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (respond.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + respond.getRetMsg());
                return mapping.findForward("error");
            }
            if (respond.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + respond.getRetMsg());
                return mapping.findForward("error");
            }
            // The list is stored under "recordlist", the same attribute name GetUcmRecordAction
            // uses for records, so a view reading that name gets record types from this action.
            request.setAttribute("recordlist", respond.getData().get("recordlist"));
            request.setAttribute("displayFlag", String.valueOf(respond.getDisplayFlag()));
            // A "successMessage" already on the request takes priority. Otherwise the service's
            // return message is shown, and it may be null.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : respond.getRetMsg());
            return mapping.findForward("success");
        } catch (CommandException ex) {
            // Only CommandException is turned into the error view. Other runtime exceptions leave
            // execute unhandled.
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
