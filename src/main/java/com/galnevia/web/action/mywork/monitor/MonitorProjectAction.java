/*
 * Loads project monitoring data for the current session user and hands it to the view. It sends an
 * empty input map as the "getProject" command of "monitorService" through TranUtil. It then copies
 * fifteen named entries of the returned data map into request attributes of the same names and
 * forwards to "success". A null response, a set fail flag, a set exception flag or any thrown
 * exception instead puts a message into the "errorMessage" request attribute and forwards to
 * "error".
 */
package com.galnevia.web.action.mywork.monitor;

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

public class MonitorProjectAction extends Action {

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) {

        // The session attribute is cast without a check; if it is absent, null is passed on to the
        // command as the user.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();

        // No request parameters are read; the command runs with this empty map.
        HashMap inputHashMap = new HashMap();


        try {
            // export request command
            CommandResponse resp = tu.doProcess(inputHashMap, "getProject", "monitorService", userInfo);

            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            }

            // Checked before the exception flag, so a response with both flags set reports the
            // fail-flag message prefix with getRetMsg appended.
            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }

            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }

            // A key missing from the returned map just leaves its attribute null; a null map makes
            // get throw, and the generic catch below turns that into an error forward.
            HashMap outputHashMap = resp.getData();
            request.setAttribute("pim", outputHashMap.get("pim"));
            request.setAttribute("ps", outputHashMap.get("ps"));
            request.setAttribute("mtm", outputHashMap.get("mtm"));
            request.setAttribute("cpi", outputHashMap.get("cpi"));
            request.setAttribute("spi", outputHashMap.get("spi"));
            request.setAttribute("rtm", outputHashMap.get("rtm"));
            request.setAttribute("rsm", outputHashMap.get("rsm"));
            request.setAttribute("riskall", outputHashMap.get("riskall"));
            request.setAttribute("ptm", outputHashMap.get("ptm"));
            request.setAttribute("psm", outputHashMap.get("psm"));
            request.setAttribute("pall", outputHashMap.get("pall"));
            request.setAttribute("statlist", outputHashMap.get("statlist"));
            request.setAttribute("typelist", outputHashMap.get("typelist"));
            request.setAttribute("all", outputHashMap.get("all"));
            request.setAttribute("allsd", outputHashMap.get("allsd"));

            return actionMapping.findForward("success");

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        }
    }
}
