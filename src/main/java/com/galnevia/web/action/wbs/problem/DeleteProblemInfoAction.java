/*
 * Deletes problem records through the "problemService" command "deleteProblemInfo", under the
 * project from the projectID parameter. Every problemID request value goes into a list, which is
 * stored in a map under the same key and sent with the session user. A null response, a fail flag
 * or an exception flag each forward to "error" with a message; otherwise typeID and the service's
 * message go to the "success" view.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteProblemInfoAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        // projectID must be present and numeric; otherwise parseInt throws NumberFormatException
        // before any service call, outside the try block.
        tranUtil.setProjectId(Integer.parseInt(request.getParameter("projectID")));

        String type = request.getParameter("typeID");
        String[] id = request.getParameterValues("problemID");

        // With no problemID parameter the list stays empty but is still sent; for example
        // ?problemID=3&problemID=7 gives ["3","7"].
        List temp = new ArrayList();
        if (id != null) {
            for (int i = 0; i < id.length; i++) {
                temp.add(id[i]);
            }
        }
        HashMap map = new HashMap();
        map.put("problemID", temp);

        try {
            CommandResponse response1 = tranUtil.doProcess(map,
                    "deleteProblemInfo", "problemService", userInfo);
    
            // The fail flag is checked before the exception flag, so a response with both set
            // reports the fail-flag message.
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else if (response1.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" +
                        response1.getRetMsg());
                return mapping.findForward("error");
            }
            else if (response1.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" +
                        response1.getRetMsg());
                return mapping.findForward("error");
            }
            else {
                request.setAttribute("typeID", type);
                request.setAttribute("successMessage",response1.getRetMsg());
                return mapping.findForward("success");
            }
        }catch(CommandException ce){
            request.setAttribute("errorMessage", "未知的错误信息!" +ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
