/*
 * Loads the project tree for the CMMI main view and hands it to the page as xmlStr. The view type
 * comes from a request attribute if one was set, else from the viewType parameter, and is passed
 * to the cmmiProjectService "mainviewcmmi" command through TranUtil. A null response, the
 * exception flag or the fail flag each forward to "error" with a prefixed message, and a
 * CommandException does the same. On success the session's characList_by_searchProject is cleared
 * before forwarding to "success".
 */
package com.galnevia.web.action.cmmi;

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

public class GetProjectTreeAction extends Action {
    @Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String viewtype = request.getParameter("viewType");

        // A request attribute wins over the parameter, so an action that forwards here can choose
        // the view type.
        if (request.getAttribute("viewType") != null)
        {
            viewtype = (String) request.getAttribute("viewType");
        }

        HashMap inParam = new HashMap();

        inParam.put("viewtype", viewtype);

        try
        {
            CommandResponse cmdRp = tu.doProcess(inParam,
                    "mainviewcmmi", "cmmiProjectService", userInfo);

            if (cmdRp == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");

                return mapping.findForward("error");
            }
            // The exception flag is only examined when the fail flag is false; a set fail flag
            // goes straight to the else branch.
            if (!(cmdRp.getFailFlag())) {
                if (cmdRp.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" +
                            cmdRp.getRetMsg());

                    return mapping.findForward("error");
                }

                HashMap outParam = cmdRp.getData();

                // The service data must hold xmlStr; its toString form is what the page receives.
                request.setAttribute("xmlStr", outParam.get("xmlStr").toString());
                // A success message set by an earlier action, or a message parameter on the
                // request, is kept instead of being replaced by the service's message.
                if ((request.getAttribute("successMessage") == null)
                        && (request.getParameter("message") == null)) {
                    request.setAttribute("successMessage", cmdRp.getRetMsg());
                }
                session.removeAttribute("characList_by_searchProject");
                return mapping.findForward("success");
            }else{
                request.setAttribute("errorMessage", "调用错误信息!" +
                        cmdRp.getRetMsg());

                return mapping.findForward("error");
            }
        }
        catch (CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" +
                    e.getMessage());

            return mapping.findForward("error");
        }
    }
}
