/*
 * Looks up the details of one phase for display. It builds a PhaseVO holding only the method
 * template id and the phase id, and sends it as "getStageDetail" to "planService". On success, it
 * puts the returned PhaseVO and the response's display flag into request attributes and forwards
 * to "sucess". Every failure path instead sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewStageAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil commandPerform = new TranUtil();

        String methodtemplateid = request
                .getParameter("methodtemplateid");
        // The "phaseid" parameter supplies the phase id; both ids must be integer strings, because
        // parsing happens before the try.
        String UID = request.getParameter("phaseid");
        HashMap parameters = new HashMap();
        PhaseVO phaseIDO = new PhaseVO();
        phaseIDO.setMethodtemplateId(Integer.parseInt(methodtemplateid));
        phaseIDO.setPhaseId(Integer.parseInt(UID));
        parameters.put("vo", phaseIDO);
        try {
            CommandResponse cr = commandPerform.doProcess(parameters,
                    "getStageDetail", "planService", userInfo);
            // Each failed check returns at once with its own message prefix, so the data is read
            // only from a response that passed all three checks.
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
            // The service data must be a HashMap whose "stageDetail" entry is a PhaseVO; otherwise
            // a ClassCastException is thrown, which the catch below does not handle.
            HashMap ret = (HashMap) obj;
            request.setAttribute("stageDetail", (PhaseVO) ret
                    .get("stageDetail"));
            request.setAttribute("displayFlag", new Integer(cr
                    .getDisplayFlag()));
            return mapping.findForward("sucess");
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
