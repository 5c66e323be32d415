/*
 * Asks myWorkService's projectlist command for the session user's projects, filtered by the type
 * parameter, and puts the result under projectlist for the "success" view. A missing response,
 * fail flag or exception flag forwards to "error" with a message.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchProject4DelExcelTimesheetAction extends Action {

    @SuppressWarnings("unchecked")
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tu = new TranUtil();
        // 获取全局信息
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        String type = request.getParameter("type");

        // userID comes from the session's UserInfo, so a logged-in session is expected. type is
        // null when the parameter is absent.
        HashMap hmIn = new HashMap();
        hmIn.put("type", type);
        hmIn.put("userID", userInfo.getUserID());

        try {
            String viewType = null;

            CommandResponse html = tu.doProcess(hmIn, "projectlist", "myWorkService", userInfo);
            // Checks run in order: no response, then the fail flag, then the exception flag.
            if (html == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (html.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            if (html.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            Map hm = html.getData();

            // Only the projectlist entry is read. It is cast to ArrayList, so the service must
            // return that type or null.
            request.setAttribute("projectlist", (ArrayList) hm.get("projectlist"));

            return mapping.findForward("success");
        } catch (CommandException e) {

            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
