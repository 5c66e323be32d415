/*
 * Asks the "ucmService" back end, through the "delUcminfo" command, to delete data keyed by a task
 * and a project for the session user. The "taskID" and "projectID" request parameters are passed
 * unchanged, and either may be null. A null response, a set fail or exception flag, or a
 * CommandException leads to the "error" forward with an "errorMessage" attribute. On success both
 * IDs are copied onto the request so that the "success" forward can use them.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelUcmInfoAction extends Action {
    public DelUcmInfoAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        new DateUtil();
        DateUtil.getTimeNow(new Date());
        Integer.parseInt(uInfo.getUserID());
        TranUtil tran = new TranUtil();
        HashMap hm = new HashMap();
        String taskid = request.getParameter("taskID");
        String projectid = request.getParameter("projectID");

        // Neither ID is checked before the call. A missing parameter is put into the map as a null
        // value under its key.
        hm.put("taskID", taskid);
        hm.put("projectID", projectid);
        try {
            CommandResponse respond = tran.doProcess(hm, "delUcminfo", "ucmService", uInfo);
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

            respond.getData();
            // Both IDs go back as request attributes under the same names as the parameters.
            // GetUcmInfoAction falls back to attributes with exactly these names when its taskID
            // parameter is missing, so it can reload the same task after a forward.
            request.setAttribute("taskID", taskid);
            request.setAttribute("projectID", projectid);
            return mapping.findForward("success");
        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
