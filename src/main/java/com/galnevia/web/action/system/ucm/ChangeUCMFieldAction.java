/*
 * Sends a change request for one object to the "ucmService" back end through TranUtil, using the
 * command "changeUCMField". It writes the outcome straight into the response body instead of
 * filling request attributes for a view. Only the "objectid" request parameter and the session's
 * "userInfo" user go to the service. On success the body holds the service's "msg" data value. A
 * null response, a set fail flag, a set exception flag or a CommandException all print an empty
 * string and store an "errorMessage" request attribute. Every path then asks the mapping for the
 * forward named by the empty string.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeUCMFieldAction extends Action {

    public ChangeUCMFieldAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        String objectid = request.getParameter("objectid");
        HashMap hm = new HashMap();
        hm.put("objectid", objectid);
        try {
            CommandResponse respond = tran.doProcess(hm, "changeUCMField", "ucmService", uInfo);
            // The checks run in a fixed order. Null comes first because the flag getters cannot be
            // called on a null response. Then the fail flag is checked, then the exception flag.
            // Only a response that passes all three reaches getData.
            if (respond == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                try
                {
                    response.getWriter().print("");
                }
                catch(IOException e) { }
                return mapping.findForward("");
            }
            if (respond.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + respond.getRetMsg());
                try
                {
                    response.getWriter().print("");
                }
                catch(IOException e) { }
                return mapping.findForward("");
            }
            if (respond.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + respond.getRetMsg());
                try
                {
                    response.getWriter().print("");
                }
                catch(IOException e) { }
                return mapping.findForward("");
            }
            HashMap alldata = respond.getData();
            try
            {
                // If the data map has no "msg" entry, returnMsg is null and PrintWriter.print
                // writes the four characters "null" to the body.
                String returnMsg = (String) alldata.get("msg");
                response.getWriter().print(returnMsg);
            }
            catch(IOException e) { }
            return mapping.findForward("");
        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            try
            {
                response.getWriter().print("");
            }
            catch(IOException e) { }
            return mapping.findForward("");
        }
    }
}
