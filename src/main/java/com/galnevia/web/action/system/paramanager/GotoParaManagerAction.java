/*
 * Prepares the entry page of parameter management. It calls "getDisplayFlag" on
 * "paraManagerService" with an empty map and puts only the returned display flag on the request
 * before forwarding to "success". Failures follow the same null, fail flag, exception flag and
 * CommandException checks, each leading to "error" with its own message.
 */
package com.galnevia.web.action.system.paramanager;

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

public class GotoParaManagerAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        
        TranUtil tran = new TranUtil();
        HashMap qryParam = new HashMap();
        
        try {
            CommandResponse command = tran.doProcess(qryParam, "getDisplayFlag", "paraManagerService", userInfo);
            // The null check comes first so that the flag getters are only called on a real
            // response.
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
            // The returned data is fetched but not kept, because the page needs only the display
            // flag.
            command.getData();
            // The int flag is boxed into an Integer for storage as a request attribute.
            request.setAttribute("displayFlag", new Integer(command.getDisplayFlag()));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        
        return mapping.findForward("success");
    }

}
