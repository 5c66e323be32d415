/*
 * Struts action that builds a MailVO from the submitted mail form and hands it to mailService to
 * be added or saved, depending on which button was pressed. The VO travels in the parameter map
 * under "mailInfo". The command name is "addMailInfo" unless a "save" parameter is present, in
 * which case it is "saveMailInfo". Failures set errorMessage and forward to "error"; on success
 * the backend's message becomes successMessage and the forward name is "success" plus the fromType
 * parameter.
 */
package com.galnevia.web.action.mywork.mail;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MailVO;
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
import org.springframework.web.bind.RequestUtils;

public class AddMailAction extends Action {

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
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();

        // request parameters
        String mailID = request.getParameter("mailID");
        MailVO mailVO = new MailVO();
        // opt defaults to "0" when the parameter is absent.
        mailVO.setOpt(RequestUtils.getStringParameter(request, "opt", "0"));
        // mailID must be present and a valid long. Long.parseLong rejects null or non-numeric text
        // with NumberFormatException, which the CommandException handler below does not cover.
        mailVO.setMailID(Long.parseLong(mailID));
        mailVO.setTitle(request.getParameter("title"));
        mailVO.setMessage(request.getParameter("message"));
        mailVO.setReceiver(request.getParameter("receiver"));
        mailVO.setCopy(request.getParameter("copy"));
        // fromType defaults to empty, so without it the final forward is plain "success"; for
        // example, fromType "Inbox" selects the "successInbox" forward.
        String fromType = RequestUtils.getStringParameter(request, "fromType",
                "");

        HashMap hm = new HashMap();
        hm.put("mailInfo", mailVO);
        String str = "addMailInfo";
        // Only the presence of the parameter counts: any value of save, even an empty one,
        // switches to the save command.
        if (request.getParameter("save") != null) {
            // save button
            str = "saveMailInfo";
        }
        try {
            CommandResponse commandResponse = tran.doProcess(hm, str,
                    "mailService", userInfo);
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
                // A successMessage already set earlier in this request is kept; only when none
                // exists does the backend's retMsg fill it.
                if (request.getAttribute("successMessage") == null) {
                    request.setAttribute("successMessage", commandResponse
                            .getRetMsg());
                }
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success" + fromType);
    }
}
