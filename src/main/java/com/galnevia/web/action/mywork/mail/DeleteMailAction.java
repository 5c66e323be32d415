/*
 * Deletes mail for a web request: it reads the type and repeated mailID parameters, packs them
 * into a map and passes it to TranUtil.doProcess as the "deleteMail" operation of "mailService",
 * together with the session's UserInfo. A null response, a fail flag, an exception flag or a
 * thrown CommandException each set errorMessage and forward to "error"; otherwise the service
 * message becomes successMessage and the forward name is "success" plus the fromType parameter.
 */
package com.galnevia.web.action.mywork.mail;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class DeleteMailAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // Read without a null check, so a session lacking "userInfo" passes null on to doProcess.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();

        // request parameters
        String type = request.getParameter("type");
        // Null when no mailID is sent, and the loop then adds nothing.
        String[] mailID = request.getParameterValues("mailID");
        // Copies the array into a list so the map always carries a list, empty when no mailID was
        // sent.
        List mailIDs = new ArrayList();
        for (int i = 0; mailID != null && i < mailID.length; i++) {
            mailIDs.add(mailID[i]);
        }
        HashMap hm = new HashMap();
        hm.put("mailID", mailIDs);
        hm.put("type", type);
        // Defaults to an empty string, so a request without fromType forwards to plain "success".
        String fromType = RequestUtils.getStringParameter(request, "fromType",
                "");
        try {
            CommandResponse commandResponse = tran.doProcess(hm, "deleteMail",
                    "mailService", userInfo);
            // The checks run in this order, so a response with both flags set reports the fail
            // flag's message.
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (commandResponse.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else if (commandResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else {
                // Keeps any successMessage already placed on the request rather than overwriting
                // it.
                if (request.getAttribute("successMessage") == null) {
                    request.setAttribute("successMessage", commandResponse
                            .getRetMsg());
                }
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        // For example, fromType "Inbox" selects the forward named "successInbox".
        return mapping.findForward("success" + fromType);
    }
}
