/*
 * Loads one dictionary table's settings for a view page. The ID parameter is sent with the session
 * user to getDicParaList on paraManagerService through TranUtil. A null, failed or exception
 * response, or a CommandException, sets errorMessage and forwards to error. Otherwise the response
 * data is copied into request attributes and control forwards to success.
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

/**
 * 获取指定字典表的配置信息
 */
public class GetDicParaListAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // getSession() creates a session when none exists; if it holds no userInfo attribute, null
        // is handed on to doProcess as is.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        
        TranUtil tran = new TranUtil();
        HashMap qryParam = new HashMap();
        // The ID parameter goes in unchanged, so it is null when the request lacks it.
        qryParam.put("ID", request.getParameter("ID"));
        
        try {
            CommandResponse command = tran.doProcess(qryParam, "getDicParaList", "paraManagerService", userInfo);
            // The checks run in this order and the first match picks the message prefix, so a
            // response with both flags set is reported as a failure, not as an exception.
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
            // The casts expect Strings for isRead and dsptitle and lists for paraValueList and
            // statueList; a key missing from data becomes a null attribute.
            request.setAttribute("isRead", (String)data.get("isRead"));
            request.setAttribute("paraValueList", (ArrayList)data.get("paraValueList"));
            request.setAttribute("statueList", (ArrayList)data.get("statueList"));
            request.setAttribute("dsptitle", (String)data.get("dsptitle"));
            request.setAttribute("displayFlag", new Integer(command.getDisplayFlag()));
            request.setAttribute("unCheckValueDuplicate", data.get("unCheckValueDuplicate"));
            // A successMessage already placed on this request earlier is kept; only when there is
            // none does the service's return message fill it.
            request.setAttribute("successMessage", request.getAttribute("successMessage") == null ? command.getRetMsg() : request.getAttribute("successMessage"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }

}
