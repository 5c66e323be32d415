/*
 * Loads one field and its related lists for an object from the "ucmService" back end, using the
 * "getUcmField" command, and puts them on the request for the "success" view. The field ID and the
 * object ID each come from a request parameter first and a request attribute second. This lets the
 * action serve a direct request as well as a forward from another action. The data map's "vo",
 * "ucmfieldlist", "characlist", "objecttype" and "vpfieldlist" entries are copied to request
 * attributes of the same names. Any exception leads to the "error" forward.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.ucm.vo.UcmFieldVO;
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

public class GetUcmFieldAction extends Action {
    public GetUcmFieldAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String fieldid = request.getParameter("fieldid");
        // A parameter of "0" counts as missing, so an attribute set earlier in the request takes
        // priority. For example, parameter "0" with attribute "12" gives "12". Parameter "0" with
        // no attribute gives null here, which the check below turns back into "0".
        if (fieldid == null || fieldid.equals("0"))
            fieldid = (String) request.getAttribute("fieldid");
        String objectid = request.getParameter("objectid");
        if (objectid == null) {
            objectid = (String) request.getAttribute("objectid");
        }
        // A null field ID becomes "0", so the service always receives a non-null value for this
        // key. The object ID gets no such default and may be sent as null.
        if (fieldid == null)
            fieldid = "0";
        HashMap hm = new HashMap();
        hm.put("fieldid", fieldid);
        hm.put("objectid", objectid);
        try {
            CommandResponse respond = tran.doProcess(hm, "getUcmField",
                "ucmService", uInfo);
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
            // The display flag is stored as text through String.valueOf, so the view reads a
            // String whatever type the response returns.
            request.setAttribute("displayFlag", String.valueOf(respond.getDisplayFlag()));
            UcmFieldVO xmcField = (UcmFieldVO) respond.getData().get("vo");
            ArrayList fieldList = (ArrayList) respond.getData().get("ucmfieldlist");
            ArrayList characlist = (ArrayList) respond.getData().get("characlist");
            String objecttype = (String) respond.getData().get("objecttype");
            request.setAttribute("characlist", characlist);
            request.setAttribute("ucmfieldlist", fieldList);
            request.setAttribute("vo", xmcField);
            request.setAttribute("objectid", objectid);
            request.setAttribute("objecttype", objecttype);
            request.setAttribute("vpfieldlist", (ArrayList)respond.getData().get("vpfieldlist"));
            // A "successMessage" already set earlier in the same request is kept. The service's
            // return message is used only when none exists.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : respond.getRetMsg());
            return mapping.findForward("success");
        } catch (Exception ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
