/*
 * Fetches the list of resource tasks through the "getrestaskList" command of "resqTaskService".
 * The logged-in user is the only input, and the returned "tasklist" is stored as a request
 * attribute for the "success" page. A null response, a fail or exception flag, or a
 * CommandException set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetResTaskListAction extends Action{
    public GetResTaskListAction() {
    }
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
             HttpServletRequest request, HttpServletResponse response) {
    
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo loginUser = (UserInfo) session.getAttribute("userInfo");

            //返回FORWARD对象
        ActionForward af = null;

        // The command data stays empty, so the service has only the user passed with the call to
        // decide which tasks to return.
        HashMap data = new HashMap();

        CommandResponse response1 = null;
        try {
            // The command name is matched as written, with its lowercase "res", so it must equal
            // the name registered for the service.
            response1 = tran.doProcess(data, "getrestaskList", "resqTaskService", loginUser);
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                af = mapping.findForward("error");
                return af;
            } else if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                af = mapping.findForward("error");
                return af;

            } else if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                af = mapping.findForward("error");
                return af;
            }

            HashMap result = response1.getData();
            // The list is cast to ArrayList. If the key is missing, null is stored.
            request.setAttribute("tasklist", (ArrayList) result.get("tasklist"));

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;
        }
        // This point is reached only after every failure check has been passed.
        af = mapping.findForward("success");

        return af;
    }
}
