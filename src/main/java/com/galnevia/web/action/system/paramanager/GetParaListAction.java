/*
 * Loads the full parameter list for a view page by calling getParaList on paraManagerService
 * through TranUtil, on the session's user. A null, failed or exception response, or a
 * CommandException, sets errorMessage and forwards to error. Otherwise paraList, displayFlag and
 * successMessage become request attributes and control forwards to success.
 */
package com.galnevia.web.action.system.paramanager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetParaListAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        
        TranUtil tran = new TranUtil();
        // The map stays empty: this listing sends no request parameters to the service.
        HashMap qryParam = new HashMap();
        
        try {
            CommandResponse command = tran.doProcess(qryParam, "getParaList", "paraManagerService", userInfo);
            // Null, then the fail flag, then the exception flag; the first that applies decides
            // which message prefix is shown.
            if ( command == null ) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if ( command.getFailFlag() ) {
                request.setAttribute("errorMessage", "调用错误信息!" + command.getRetMsg());
                return mapping.findForward("error");
            } else if ( command.getIsException() ) {
                request.setAttribute("errorMessage", "调用异常信息!" + command.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap data = command.getData();
            request.setAttribute("paraList", (ArrayList)data.get("paraList"));
            // displayFlag is boxed as an Integer because request attributes hold objects.
            request.setAttribute("displayFlag", new Integer(command.getDisplayFlag()));
            // An existing successMessage on the request takes precedence over the service's return
            // message.
            request.setAttribute("successMessage", request.getAttribute("successMessage") == null ? command.getRetMsg() : request.getAttribute("successMessage"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        
        return mapping.findForward("success");
    }

}
