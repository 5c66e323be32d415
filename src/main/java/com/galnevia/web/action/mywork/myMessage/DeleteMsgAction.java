/*
 * Deletes the messages whose ids arrive as the repeated "msgID[]" request parameter by passing
 * them as a list under "msgIDList" to the "deleteMsg" command of "mainPageService". A successful
 * call or a thrown exception is answered by writing a small object literal straight into the
 * response body. A null response or a set fail or exception flag instead forwards to "error" with
 * an "errorMessage" attribute and writes nothing.
 */
package com.galnevia.web.action.mywork.myMessage;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除消息
 * 调用 deleteMsg 命令
 */

public class DeleteMsgAction extends Action {
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();

        String[] msgID = request.getParameterValues("msgID[]");
        // Values are copied in request order, duplicates included, so the command receives exactly
        // what the client sent.
        List msgIDList = new ArrayList();
        for (int i = 0; i < msgID.length; i++) {
            msgIDList.add(msgID[i]);
        }

        HashMap inputHashMap = new HashMap();
        inputHashMap.put("msgIDList", msgIDList);
        String result = "";
        try {
            CommandResponse resp = tu.doProcess(inputHashMap, "deleteMsg", "mainPageService", userInfo);
            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            }

            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }

            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }
            result = "{'success':true}";
        } catch (CommandException e) {
            // The exception text goes through WebUITools.escapeJs because it is embedded inside a
            // single-quoted string in the reply.
            result = "{'success':false,'errMessage':'未知的错误信息!" + WebUITools.escapeJs(e.getMessage()) + "'}";
        } catch (Exception e) {
            result = "{'success':false,'errMessage':'未知的错误信息!" + WebUITools.escapeJs(e.getMessage()) + "'}";
        }

        try {
            response.getWriter().write(result);
            // The writer is closed once the reply text is in it, so nothing rendered after this
            // can add to the body.
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The reply is complete at this point; an empty forward name is used here instead of a
        // view name.
        return actionMapping.findForward("");
    }
}
