/*
 * Loads phase details for one method template and hands them to the view. The raw
 * "methodtemplateid" string goes to planService "getPhaseDetail" through TranUtil. On success the
 * returned "phaseInfo" entry becomes the "phaseDetail" request attribute, together with the
 * display flag, before forwarding to "sucess". Each failure sets "errorMessage" and forwards to
 * "error".
 */
package com.galnevia.web.action.system.plan;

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

public class ViewPhaseDetailAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil commandPerform = new TranUtil();

        String methodtemplateid = request.getParameter("methodtemplateid");
        HashMap parameters = new HashMap();
        // Unlike the stage actions, the id is sent as an unparsed string under its own key rather
        // than inside a PhaseVO, so this action does not check that it is numeric.
        parameters.put("methodtemplateid", methodtemplateid);
        try {
            CommandResponse cr = commandPerform.doProcess(parameters,
                    "getPhaseDetail", "planService", userInfo);
            // A null response is checked first so the flag getters are never called on null; a
            // fail flag and an exception flag get different message prefixes.
            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            Object obj = cr.getData();
            // The data is cast to HashMap, so the service must return a map for the lookups below.
            HashMap ret = (HashMap) obj;
            request.setAttribute("displayFlag", new Integer(cr
                    .getDisplayFlag()));
            // The service hands the detail on under "phaseInfo" (a PhaseVO).
            request.setAttribute("phaseDetail", ret.get("phaseInfo"));
            return mapping.findForward("sucess");
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
