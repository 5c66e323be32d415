package com.galnevia.web.action.mywork.mail;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnreadMailAction extends Action {

    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();

        String mailID = request.getParameter("mailID");

        HashMap inputHashMap = new HashMap();
        inputHashMap.put("mailID", mailID);

        PrintWriter pw = null;
        try {
            pw = response.getWriter();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {

            CommandResponse resp = tu.doProcess(inputHashMap, "unread", "mailService", userInfo);

            if (resp == null) {
                pw.append("没有完成调用").flush();
            }

            if (resp.getFailFlag()) {
                pw.append("调用错误信息!" + resp.getRetMsg()).flush();
            }

            if (resp.getIsException()) {
                pw.append("调用异常信息!" + resp.getRetMsg()).flush();
            }

            if (request.getAttribute("successMessage") == null) {
                pw.append("1").flush();
            }
        } catch (CommandException e) {
            pw.append("未知的错误信息!" + e.getMessage()).flush();
        }

        return null;
    }
}
