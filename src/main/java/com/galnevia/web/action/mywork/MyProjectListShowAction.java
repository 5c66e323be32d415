/*
 * Returns the projects the current user is in charge of as XML text. The handler forwards an
 * optional "sort" parameter to the "mainViewService" command "myInChargePj" and prints the
 * service's "xmlStr" result unchanged. processService raises a CommandException for a null or
 * flagged reply, and any failure ends as an HTTP 500 status with no body.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class MyProjectListShowAction extends DispatchAction {

    /**
     *
     * Method getMyProjectList.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward getMyProjectList(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        UserInfo user = (UserInfo) request.getSession()
                                          .getAttribute("userInfo");

        HashMap dataMap = new HashMap();
        // An absent sort parameter is sent as an empty string; the user is passed to
        // processService rather than put into dataMap.
        String sort = RequestUtils.getStringParameter(request, "sort", "");

        dataMap.put("sort", sort);
        try {
            CommandResponse cmdRes = processService(dataMap, "myInChargePj",
                    "mainViewService", user);

            // PrintWriter.print writes the value as given, so a null "xmlStr" comes out as the
            // text "null".
            response.getWriter().print(cmdRes.getData().get("xmlStr"));
        } catch (Exception ex) {
            ex.printStackTrace();
            // The stack trace goes only to standard error; the client sees just the 500 status.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        return null;
    }

    /**
     * 处理常规服务请求。
     * 
     * @param dataMap
     * @param command
     * @param service
     * @param user
     * @return
     * @throws CommandException
     */
    private CommandResponse processService(HashMap dataMap, String command,
                                           String service, UserInfo user)
            throws CommandException {

        TranUtil tran = new TranUtil();

        CommandResponse cmdRes = tran.doProcess(dataMap, command, service, user);

        // A null reply throws with an empty message, and a set fail or exception flag throws with
        // the service's return message; only a reply with neither flag set is returned.
        if (cmdRes == null) {
            throw new CommandException("");
        } else if (cmdRes.getFailFlag()) {
            throw new CommandException(cmdRes.getRetMsg());
        } else if (cmdRes.getIsException()) {
            throw new CommandException(cmdRes.getRetMsg());
        }

        return cmdRes;
    }
}
