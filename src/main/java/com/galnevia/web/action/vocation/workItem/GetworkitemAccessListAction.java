/*
 * Fetches the work item access list for one object type and puts it on the request for the view.
 * The objectID parameter goes to the getworkitemaccesslist command of workItemAccessservice, and
 * the "returnlist" entry of the response data is exposed under the same name before forwarding to
 * "success".
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetworkitemAccessListAction extends Action {

    /**
     * One logger per action instance, named after its runtime class.
     */
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        HashMap para = new HashMap();
        String objectID = request.getParameter("objectID");
        para.put("objectID", objectID);
        CommandResponse resp;
        try {
            resp = tran.doProcess(para, "getworkitemaccesslist", "workItemAccessservice", userInfo);
            // The response is read without checking its fail or exception flags. A null response
            // or null data, or a value that is not a Vector, throws and is logged and turned into
            // the error forward by the catch below.
            Vector returnlist = (Vector) resp.getData().get("returnlist");
            request.setAttribute("returnlist", returnlist);
            return mapping.findForward("success");
        } catch (Exception e) {
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
