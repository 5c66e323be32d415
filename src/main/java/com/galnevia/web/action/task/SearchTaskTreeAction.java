/*
 * Fetches a project's task tree XML. The projectID is set on TranUtil and sent as the initTaskTree
 * command to resqTaskService. The returned xmlStr is placed on the request with the projectID for
 * the "success" forward. A null response, a fail or exception flag, or a CommandException forwards
 * to "error".
 */
package com.galnevia.web.action.task;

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

/**
 * 查询计划
 */
public class SearchTaskTreeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
        String projectID = request.getParameter("projectID");
        String cmdName = "initTaskTree";
        HashMap map = new HashMap();
        map.put("projectID", projectID);

        try {
            // A non-numeric projectID throws NumberFormatException, which the CommandException
            // catch below does not handle.
            tran.setProjectId(Integer.parseInt(projectID));

            CommandResponse cr = tran.doProcess(map, cmdName,
                    "resqTaskService", userinfo);

            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");

                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());

                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());

                return mapping.findForward("error");
            }

            HashMap m = cr.getData();

            request.setAttribute("projectID", projectID);
            // Unlike InitTaskTreeAction, the XML string is passed on exactly as returned, without
            // reparsing or re-encoding.
            request.setAttribute("xmlStr", (String) m.get("xmlStr"));
            
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
