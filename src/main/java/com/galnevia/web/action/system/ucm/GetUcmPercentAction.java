/*
 * Loads a percentage value object for one object from the "ucmService" back end, using the
 * "getUcmPercent" command, and passes it to the "success" view as "vo". The object ID and a "flag"
 * value each come from a request parameter, or from a request attribute when the parameter is
 * missing. Only the object ID is sent to the service. The flag is simply carried through to the
 * view. Failures lead to the "error" forward with an "errorMessage" attribute.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.ucm.vo.UcmPercentVO;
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

public class GetUcmPercentAction extends Action {
    public GetUcmPercentAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        HashMap hm = new HashMap();
        String objectid = request.getParameter("objectid");
        if (objectid == null)
            objectid = (String) request.getAttribute("objectid");
        String flag = request.getParameter("flag");
        // The flag is never sent to the service. It is read here only so that it can be put back
        // on the request for the view, and it stays null when neither source has it.
        if (flag == null)
            flag = (String) request.getAttribute("flag");
        hm.put("objectid", objectid);
        try {
            CommandResponse respond = tran.doProcess(hm, "getUcmPercent", "ucmService", uInfo);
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
            // The cast assumes the "vo" entry is a UcmPercentVO. If the entry is missing, the
            // attribute is set to null and the success view still runs.
            UcmPercentVO vo = (UcmPercentVO) respond.getData().get("vo");
            request.setAttribute("vo", vo);
            request.setAttribute("objectid", objectid);
            request.setAttribute("flag", flag);
            // Any "successMessage" that is already present wins over the service's return message.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : respond.getRetMsg());
            return mapping.findForward("success");
        } catch (Exception ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
