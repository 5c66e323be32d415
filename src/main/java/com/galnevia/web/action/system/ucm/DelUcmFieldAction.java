/*
 * Deletes one or more fields for the session user. It joins every "fieldid" request value into one
 * comma-separated string and sends it, with the user's ID, to the "ucmService" back end as the
 * "delUcmField" command. A null response, a set fail or exception flag, or a CommandException
 * leads to the "error" forward with an "errorMessage" request attribute. Otherwise the incoming
 * "objectid" parameter is stored as a request attribute for the "success" forward. That parameter
 * is never sent to the service.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelUcmFieldAction extends Action {
    public DelUcmFieldAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        new DateUtil();
        DateUtil.getTimeNow(new Date());
        Integer.parseInt(uInfo.getUserID());
        TranUtil tran = new TranUtil();
        HashMap hm = new HashMap();
        // The loop joins the values with commas. For example, the values "3", "7" and "9" give
        // "3,7,9", and a single value stands alone. With no "fieldid" parameter at all, idstring
        // stays the empty string and is still sent.
        String[] fieldids = request.getParameterValues("fieldid");
        String objectid = request.getParameter("objectid");
        String idstring = "";
        if (fieldids != null) {
            for (int i = 0; i < fieldids.length; i++) {
                if (i == 0)
                    idstring = idstring + fieldids[i];
                else
                    idstring = idstring + "," + fieldids[i];
            }
        }
        hm.put("fieldid", idstring);
        // The user ID is sent as the String held by the session's UserInfo. A missing "userInfo"
        // session attribute causes a NullPointerException before the try block, so it is not
        // caught.
        hm.put("userID", uInfo.getUserID());
        try {
            CommandResponse respond = tran.doProcess(hm, "delUcmField",
                    "ucmService", uInfo);
            if (respond == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (respond.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + respond.getRetMsg());
                return mapping.findForward("error");
            }
            if (respond.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + respond.getRetMsg());
                return mapping.findForward("error");
            }
            respond.getData();
            // The object ID goes back as a request attribute because a forward reuses the same
            // request. The next step can therefore read it even though this action never sent it
            // to the service.
            request.setAttribute("objectid", objectid);
            return mapping.findForward("success");
        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
