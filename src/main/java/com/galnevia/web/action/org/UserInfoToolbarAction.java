/*
 * Fetches a user's toolbar data, a status list, access rights and a display flag, from the
 * "getUserAccess" command of "myUserService". Only objectID and workItemID are sent to the
 * service. The relationship parameters are defaulted to "" and echoed into request attributes for
 * the view, and isMainEntity is echoed as received, possibly null. Before the call, the numeric
 * object ID is set on the same TranUtil instance that then runs doProcess. Failures follow the
 * null, fail flag, exception flag, CommandException order and go to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserInfoToolbarAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        String objectID = request.getParameter("objectID");
        String workItemID = request.getParameter("workItemID");

        String appParam = request.getParameter("fromType");    //类型(关系)
        if (appParam == null) {
            appParam = "";
        }
        //关系所需系
        String appParam0 = request.getParameter("mainEntityID");
        if (appParam0 == null) {
            appParam0 = "";
        }
        String appParam2 = request.getParameter("isMainEntity");//是否是主体对象
        // In this class appParam3 holds mainEntityInstanseID and appParam1 holds relationID, the
        // reverse of UserInfoAction, so match the attribute names below rather than the variable
        // names.
        String appParam3 = request.getParameter("mainEntityInstanseID");
        if (appParam3 == null) {
            appParam3 = "";
        }
        String appParam1 = request.getParameter("relationID");
        if (appParam1 == null) {
            appParam1 = "";
        }

        request.setAttribute("fromType", appParam);
        request.setAttribute("mainEntityID", appParam0);
        request.setAttribute("mainEntityInstanseID", appParam3);
        request.setAttribute("relationID", appParam1);
        request.setAttribute("isMainEntity",appParam2);

        // workItemID must be present because equals is called on it. An empty value is sent as
        // "0".
        if (workItemID.equals("")) {
            workItemID = "0";
        }
        HashMap indata = new HashMap();
        indata.put("objectID", objectID);
        indata.put("workItemID", workItemID);
        CommandResponse res = null;
        try {
            // objectID must be numeric. A NumberFormatException here is not caught by the
            // CommandException handler. setObjectId has to run before doProcess on this util
            // instance.
            util.setObjectId(Integer.parseInt(objectID));
            res = util.doProcess(indata, "getUserAccess", "myUserService", userInfo);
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
                HashMap outdate = res.getData();
                // The key here is "statList", not the "statlist" that UserInfoAction reads from
                // "getUser".
                request.setAttribute("statList", (List) outdate.get("statList"));
                request.setAttribute("access", (WorkitemAccess) outdate.get("access"));
                request.setAttribute("displayFlag", outdate.get("displayFlag"));
                return mapping.findForward("success");
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
