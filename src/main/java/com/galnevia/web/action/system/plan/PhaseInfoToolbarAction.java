/*
 * Calls getStageDetail on planService with an empty data map and reads no request parameters. It
 * exposes the response's displayFlag as the request attribute displayFlag, then forwards to
 * success. A null response, a fail flag, an exception flag or a CommandException each set
 * errorMessage and forward to error.
 */
package com.galnevia.web.action.system.plan;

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

public class PhaseInfoToolbarAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // The map is sent empty, so the service works only from userInfo taken from the session.
        HashMap dataMap = new HashMap();
        String methodName = "getStageDetail";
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
            // The returned data is discarded. Only displayFlag is used from the response.
            commandResponse.getData();
            // displayFlag is boxed as an Integer, so the page reads an Integer object.
            request.setAttribute("displayFlag", new Integer(commandResponse
                .getDisplayFlag()));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
