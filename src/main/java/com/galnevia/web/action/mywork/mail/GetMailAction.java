/*
 * Struts action that loads one mail through mailService's getMailInfo command and prepares it for
 * the view, also serving as the starting point for a new mail. The request supplies mailID, an
 * optional roleuserID list of recipients and fromType, all passed in the map. When the returned
 * MailVO has no title, it is treated as a blank mail: its text fields are cleared, and the
 * recipients come from roleuserID with the name the backend resolved. The forward name is
 * "success" plus fromType, except when action is "re".
 */
package com.galnevia.web.action.mywork.mail;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MailVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetMailAction extends Action {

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
        String roleuserID = request.getParameter("roleuserID");
        // A missing roleuserID becomes an empty string so that replaceAll below can run on it.
        if (roleuserID == null)
            roleuserID = "";

        HashMap hm = new HashMap();
        hm.put("mailID", mailID);
        hm.put("roleuserID", roleuserID);
        String fromType = RequestUtils.getStringParameter(request, "fromType",
                "");
        // action only affects which forward is chosen at the end; it is not sent to the backend.
        String action = RequestUtils.getStringParameter(request, "action", "");
        // fromType is sent to the backend as well as used to build the forward name.
        hm.put("fromType", fromType);
        try {
            CommandResponse commandResponse = tran.doProcess(hm, "getMailInfo",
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
                if (request.getAttribute("successMessage") == null) {
                    request.setAttribute("successMessage", commandResponse
                            .getRetMsg());
                }
            }
            // Reached only on success, because each error branch returns.
            Map map = commandResponse.getData();
            // mailInfo must be present in the data map, since getTitle is called on it directly.
            MailVO mailVO = (MailVO) map.get("mailInfo");
            String roleuserName = (String) map.get("roleuserName");
            // new mail: blank fields, receivers taken from roleuserID
            if (mailVO.getTitle() == null) {
                mailVO.setTitle("");
                mailVO.setMessage("");
                mailVO.setSender("");
                mailVO.setSenderName("");
                // roleuserID separates IDs with underscores, which become commas, so "12_34" turns
                // into the receiver list "12,34".
                mailVO.setReceiver(roleuserID.replaceAll("_", ","));
                // The display name comes from the backend's roleuserName and is null if that key
                // is absent.
                mailVO.setReceiverName(roleuserName);
                mailVO.setCopy("");
                mailVO.setCopyName("");
            }
            request.setAttribute("mailInfo", mailVO);
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        // When action equals "re", fromType is ignored and plain "success" is used; otherwise
        // fromType "X" gives the forward "successX".
        return mapping.findForward("success" + (action.equals("re") ? "" : fromType));
    }
}
