/*
 * Lists the roles of one role type. The type ID and display name come from request attributes when
 * an earlier action forwarded here with isForward set, and from request parameters otherwise. The
 * ID goes to the "getRoleList" operation of "roleManageService". The returned list and display
 * flag are stored for the "roleList" page, and failures go to "error" with an errorMessage
 * attribute.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class RoleListAction extends Action {
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest request, HttpServletResponse response
    ) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        String roleName = "", roleTypeID = "";
        // A forwarding action must set roleTypeName as a String and roleTypeID as an Integer; if
        // roleTypeID is missing, String.valueOf turns it into the text "null".
        Boolean isForward = (Boolean) request.getAttribute("isForward");
        if (isForward != null && isForward.booleanValue()) {
            roleName = (String) request.getAttribute("roleTypeName");
            roleTypeID = String.valueOf((Integer) request.getAttribute("roleTypeID"));
        } else {
            // roleTypeName replaces roleName when both parameters are present, and roleName alone
            // is used otherwise.
            roleName = request.getParameter("roleName");
            if (request.getParameter("roleTypeName") != null) {
                roleName = request.getParameter("roleTypeName");
            }
            roleTypeID = request.getParameter("roleTypeID");
        }
        // isVocation defaults to false when absent and is only echoed to the page, never sent to
        // the service.
        boolean isVocation = RequestUtils.getBooleanParameter(request, "isVocation", false);
        // These are set before the service call, so they are already in the request on both the
        // roleList and error forwards.
        request.setAttribute("roleName", roleName);
        request.setAttribute("roleTypeID", roleTypeID);
        request.setAttribute("isVocation", new Boolean(isVocation));
        HashMap hashMap = new HashMap();
        // roleTypeID is the only input to getRoleList and is passed as a string, possibly null.
        hashMap.put("roleTypeID", roleTypeID);
        try {
            CommandResponse commandResponse = tran.doProcess(hashMap, "getRoleList",
                "roleManageService", user);
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            } else {
                if (commandResponse.getFailFlag()) {
                    request.setAttribute("errorMessage",
                                         "调用错误信息!" +
                                         commandResponse.getRetMsg());
                    return actionMapping.findForward("error");
                } else if (commandResponse.getIsException()) {
                    request.setAttribute("errorMessage",
                                         "调用异常信息!" +
                                         commandResponse.getRetMsg());
                    return actionMapping.findForward("error");
                } else {
                    HashMap map = commandResponse.getData();
                    request.setAttribute("roleTypeID", roleTypeID);
                    request.setAttribute("roleList",
                                         (ArrayList) map.get("roleList"));
                    // displayFlag is wrapped as an Integer here, whereas
                    // QueryUserWithSubDeptAction stores it as a String.
                    request.setAttribute("displayFlag",
                                         new Integer(commandResponse.getDisplayFlag()));
                    return actionMapping.findForward("roleList");
                }
            }

        } catch (CommandException ex) {
            // Only CommandException is caught, and its message follows a fixed prefix in
            // errorMessage.
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return actionMapping.findForward("error");

        }
    }
}
