/*
 * Loads the details of one phase or step of a method template and forwards to a page that renders
 * them. The method template id, phase id and phaseOrStep come from request parameters. A
 * phaseOrStep of 4 selects getPhaseDetail, and any other value selects getPhaseInfo on
 * planService. On success the result is put into request attributes. Each failure sets
 * errorMessage and forwards to error.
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

public class PhaseInfoAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        TranUtil tranUtil = new TranUtil();
        String methodId = request.getParameter("methodtemplateID");
        String phaseOrStep = request.getParameter("phaseOrStep");
        String phaseId = request.getParameter("phaseID");
        HashMap dataMap = new HashMap();
        PhaseVO pvo = new PhaseVO();
        // Both parseInt calls run outside the try block, so a missing or non-numeric id throws
        // NumberFormatException out of execute.
        pvo.setMethodtemplateId(Integer.parseInt(methodId));
        pvo.setPhaseId(Integer.parseInt(phaseId));
        dataMap.put("vo", pvo);
        // The template id is sent twice: as an int inside vo and as the raw parameter string.
        dataMap.put("methodtemplateid", methodId);
        String methodName = "getPhaseInfo";
        dataMap.put("phaseOrStep", phaseOrStep);
        // phaseOrStep.equals throws NullPointerException when the parameter is absent. For
        // example, "4" calls getPhaseDetail, while "0" calls getPhaseInfo.
        if (phaseOrStep.equals("4")) {
            methodName = "getPhaseDetail";
        }
        CommandResponse commandResponse = null;
        try {
            commandResponse = tranUtil.doProcess(dataMap, methodName,
                "planService", userInfo);
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (commandResponse.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!"
                    + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (commandResponse.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!"
                    + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap<String, Object> returnData = commandResponse.getData();
            request.setAttribute("phaseInfo", (PhaseVO) returnData.get("phaseInfo"));
            // typelist is set only for non-4 requests, so the detail page sees it as null.
            if (!phaseOrStep.equals("4")) {
                request.setAttribute("typelist", returnData.get("typelist"));
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
