/*
 * Struts action that fetches one page of mails through mailService's getMailList command and
 * exposes that page and the total page count to the view. The type, pageNo and pageSize parameters
 * are put in the map as raw strings, possibly null, with no parsing here. Errors follow the shared
 * pattern of an errorMessage attribute and an "error" forward; success always forwards to
 * "success".
 */
package com.galnevia.web.action.mywork.mail;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailListAction extends Action {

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
        String type = request.getParameter("type");
        // pageNo and pageSize are neither parsed nor range-checked here, so a missing value
        // reaches the map as null.
        String pageNo = request.getParameter("pageNo");
        String pageSize = request.getParameter("pageSize");

        HashMap hm = new HashMap();
        hm.put("type", type);
        hm.put("pageNo", pageNo);
        hm.put("pageSize", pageSize);

        try {
            CommandResponse commandResponse = tran.doProcess(hm, "getMailList",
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
                // The backend's retMsg is stored only if no successMessage was set earlier in the
                // request.
                if (request.getAttribute("successMessage") == null) {
                    request.setAttribute("successMessage", commandResponse
                            .getRetMsg());
                }
            }
            // Reached only after the success branch; the data map is expected to hold both
            // mailList and pageTotal.
            Map map = commandResponse.getData();
            request.setAttribute("mailList", (List) map.get("mailList"));
            // pageTotal is cast to Integer, so the backend must store it as an Integer or the cast
            // throws ClassCastException.
            request.setAttribute("pageTotal", (Integer) map.get("pageTotal"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
