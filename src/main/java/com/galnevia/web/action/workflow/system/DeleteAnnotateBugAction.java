/*
 * Sends the bugids parameter to annotaFlowService under /flow/deleteAnnotatebug and replies with
 * the plain text success or error. Only the three response checks decide which word is written.
 * Thrown exceptions write nothing and forward to error.
 */
package com.galnevia.web.action.workflow.system;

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

public class DeleteAnnotateBugAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse res) {
        HttpSession session = req.getSession();
        TranUtil util = new TranUtil();
        UserInfo ui = (UserInfo) session.getAttribute("userInfo");
        String bugids = req.getParameter("bugids");
        HashMap hmIn = new HashMap();
        // bugids is passed through exactly as received, and null if absent. The user travels as
        // the last doProcess argument, not inside the map.
        hmIn.put("bugids", bugids);

        try {
            CommandResponse cr = null;
            cr = util.doProcess(hmIn, "/flow/deleteAnnotatebug",
                    "annotaFlowService", ui);

            // Each failed check writes error to the body and returns a forward with an empty name.
            // The written word is what the caller receives.
            if (cr == null) {
                req.setAttribute("errorMessage", "没有完成调用");
                res.getWriter().print("error");
                return mapping.findForward("");
            }

            if (cr.getFailFlag()) {
                req.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
                res.getWriter().print("error");
                return mapping.findForward("");
            }

            if (cr.getIsException()) {
                req.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
                res.getWriter().print("error");
                return mapping.findForward("");
            }

            // The returned data is fetched but not used, so a response that passes the three
            // checks always yields success.
            cr.getData();
            
            res.getWriter().print("success");
            return mapping.findForward("");
        } catch (CommandException ce) {
        	req.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        } catch (Exception e) {
        	req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
