/*
 * Sends the deptID request parameter to the "deptStructrueUp" command of "deptStructrueService"
 * and routes on the response. A null response, fail flag or exception flag is checked in that
 * order, and any of them, or a CommandException, yields "error" with a message. On success the
 * "middle" frame shows the department structure tree and the "right" frame shows the title page
 * for the same department, with the service's return message as successMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateDeptStructrueUp extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        HashMap indata = new HashMap();
        String departmentID = request.getParameter("deptID");
        // The ID is passed as the raw string, and null if the parameter is absent. The same value
        // is concatenated into both frame URLs below.
        indata.put("deptID", departmentID);
        CommandResponse res = null;
        try {
            res = util.doProcess(indata, "deptStructrueUp", "deptStructrueService", userInfo);
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (res.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return mapping.findForward("error");
            } else if (res.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return mapping.findForward("error");
            } else {
                request.setAttribute("middle", "/project/org/deptStructrueTreeAction.do?deptID=" + departmentID);
                request.setAttribute("right", "/project/org/deptTitle.jsp?url=/project/org/getDeptStructrueAction.do?deptID=" + departmentID);
                // Unlike the structure-info update, any successMessage already on the request is
                // replaced here.
                request.setAttribute("successMessage", res.getRetMsg());
                return mapping.findForward("success");
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
