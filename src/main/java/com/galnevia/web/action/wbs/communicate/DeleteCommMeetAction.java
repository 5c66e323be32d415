/*
 * Deletes the meeting communication entries whose ids are posted as commID. The ids are collected
 * as Strings into a list, the only value of the payload. The payload goes to TranUtil.doProcess
 * under the key deleteMeetCommInfo, using the plan service when commType is "0" and the note
 * service otherwise. A null response, a fail or exception flag, or a CommandException sends the
 * request to the error forward.
 */
package com.galnevia.web.action.wbs.communicate;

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

public class DeleteCommMeetAction extends Action {
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {

        // UserInfo from the session is handed to doProcess unchecked.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        TranUtil tranUtil = new TranUtil();

        // A missing or non-numeric projectID throws NumberFormatException out of execute.
        tranUtil.setProjectId(Integer.parseInt(request.getParameter("projectID")));
        String commType = request.getParameter("commType");
        // Multiple commID values may be sent, one per selected entry.
        String[] commIDs = request.getParameterValues("commID");

        List commIDList = new ArrayList();

        // With no commID sent, an empty list is still passed to the service.
        if (commIDs != null) {
            for (int i = 0; i < commIDs.length; i++) {
                commIDList.add(commIDs[i]);
            }
        }

        HashMap commdata = new HashMap();
        commdata.put("commID", commIDList);
        String servicename = "";
        String key = "deleteMeetCommInfo";
        // commType must be present: a null value throws NullPointerException here, outside the
        // try; "0" picks the plan service, anything else the note service.
        if (commType.equals("0")) {
            servicename = "communicateService_plan";
        } else {
            servicename = "communicateService_note";
        }
        try {
            // 调用进行删除操作
            CommandResponse commdataRes = tranUtil.doProcess(commdata, key,
                servicename, userInfo);
            // No response, then the fail flag, then the exception flag are checked in that order;
            // each sets errorMessage and returns the error forward.
            if (commdataRes == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return (mapping.findForward("error"));
            } else {
                if (commdataRes.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" +
                                         commdataRes.getRetMsg());
                    return (mapping.findForward("error"));
                } else {
                    if (commdataRes.getIsException()) {
                        request.setAttribute("errorMessage", "调用异常信息!" +
                                             commdataRes.getRetMsg());
                        return (mapping.findForward("error"));
                    }
                }
            }

        } catch (CommandException ce) {

            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return (mapping.findForward("error"));
        }

        // Reached only when a response came back with neither flag set.
        return (mapping.findForward("success"));
    }
}
