/*
 * Loads a dynamic menu for a project. It gathers the project and workflow parameters and runs the
 * dynamicMenuService's menuList command. On success it exposes the returned JDOM document to the
 * view as "functiondoc" and forwards to "success". A null reply, a set flag or a CommandException
 * instead stores a message in "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.wbs;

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
import org.jdom.Document;

public class FinanceMenuAction extends Action {

    public FinanceMenuAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        HashMap inputContext = new HashMap();
        String projectID = "";
        // Either spelling of the project id parameter is accepted, and projectID wins when both
        // are sent; with neither, an empty string is passed.
        if (request.getParameter("projectID") != null) {
            projectID = request.getParameter("projectID");
        } else if (request.getParameter("projectid") != null) {
            projectID = request.getParameter("projectid");
        }
        inputContext.put("projectID", projectID);

        // UID and typeID are passed unchanged and may be null.
        inputContext.put("UID", request.getParameter("UID"));
        inputContext.put("typeID", request.getParameter("typeID"));
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        String channel = request.getParameter("channel");
        String fromType = request.getParameter("fromType");
        if (fromType == null) {
            fromType = "";
        }
        if (flowid == null) {
            flowid = "0";
        }
        if (stepid == null) {
            stepid = "0";
        }
        // A request from "mywork" always gets channel "mainPage", overriding any channel
        // parameter; otherwise a missing channel becomes an empty string.
        if (fromType != null && fromType.equals("mywork")) {
            channel = "mainPage";
        }
        if (channel == null) {
            channel = "";
        }
        inputContext.put("flowid", flowid);
        inputContext.put("stepid", stepid);
        inputContext.put("channel", channel);
        inputContext.put("fromType", fromType);
        try {
            String reqSid = null;
            CommandResponse response1 = null;
            response1 = util.doProcess(inputContext, "menuList",
                    "dynamicMenuService", userInfo);

            // The three checks differ only in their message prefix; each stops processing and
            // routes to the error forward.
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + response1.getRetMsg());
                return mapping.findForward("error");
            }
            if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + response1.getRetMsg());
                return mapping.findForward("error");
            }

            // The entry must be a JDOM Document or null. Under the servlet API, setting a null
            // value removes the attribute.
            request.setAttribute("functiondoc", (Document) response1.getData()
                    .get("functiondoc"));

            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
