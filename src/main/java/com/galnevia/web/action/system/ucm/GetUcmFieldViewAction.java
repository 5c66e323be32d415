/*
 * Loads the field lists for one object from the "ucmService" back end, using the "getUcmFieldView"
 * command, and exposes them to the "success" view. Only the object ID is sent to the service. The
 * response's "fieldlist", "ucmfieldlist", "characlist" and "vpfieldlist" data entries become
 * request attributes of the same names, together with the object ID and the display flag. A null
 * response, a set fail or exception flag, or any thrown exception leads to the "error" forward
 * with an "errorMessage" attribute.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetUcmFieldViewAction extends Action {
    public GetUcmFieldViewAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        HashMap hm = new HashMap();
        String objectid = request.getParameter("objectid");
        // The attribute fallback serves the case where another action forwards here after storing
        // "objectid" on the request. When both the parameter and the attribute are absent, null is
        // sent.
        if (objectid == null) {
            objectid = (String) request.getAttribute("objectid");
        }
        hm.put("objectid", objectid);
        try {
            CommandResponse respond = tran.doProcess(hm, "getUcmFieldView", "ucmService", uInfo);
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
            request.setAttribute("displayFlag", String.valueOf(respond.getDisplayFlag()));
            // Each list is looked up by key in the response data. A missing key gives a null
            // attribute rather than an empty list, so the view must handle null.
            ArrayList fieldlist = (ArrayList) respond.getData().get("fieldlist");
            ArrayList ucmfieldlist = (ArrayList) respond.getData().get("ucmfieldlist");
            request.setAttribute("fieldlist", fieldlist);
            request.setAttribute("ucmfieldlist", ucmfieldlist);
            request.setAttribute("objectid", objectid);
            request.setAttribute("characlist", (ArrayList) respond.getData().get("characlist"));
            request.setAttribute("vpfieldlist", (ArrayList)respond.getData().get("vpfieldlist"));
            // A success message placed on the request before this action runs takes priority over
            // the service's own return message.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : respond.getRetMsg());
            return mapping.findForward("success");
        } catch (Exception ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
