/*
 * Prepares the supervision audit report index page. It reads year and mouth from the request and
 * asks TranUtil to run getauditReportList on pjAuditReportService for the session user. It then
 * copies the two returned lists, the chosen period, the service message and its display flag into
 * request attributes before forwarding to success. A null response, a fail flag, an exception flag
 * or a CommandException each sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs.projectAuditReport;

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

/**
 * 项目监理审计报告首页显示
 */
public class GetAuditReportAction extends Action {
    public GetAuditReportAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                                HttpServletRequest request,
                                                HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap dataMap = new HashMap();
        String year = request.getParameter("year");
        String mouth = request.getParameter("mouth");
        // Only year is tested. When it is absent, both values are replaced by year 1000 and month
        // 1, so a mouth sent alone is discarded. A year sent without mouth leaves mouth null in
        // the map.
        if(year == null){//未传年份时使用默认年月
            year = "1000";
            mouth = "1";
        }
        dataMap.put("year", year);
        dataMap.put("mouth", mouth);

        try {
            CommandResponse commandResponse = tranUtil.doProcess(dataMap,"getauditReportList", "pjAuditReportService", userInfo);
            // Null response, fail flag and exception flag are checked in that order, each with its
            // own message prefix before the service's return message.
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (commandResponse.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else if (commandResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else {
                HashMap responseData = commandResponse.getData();
                request.setAttribute("auditReportList",  responseData.get("auditReportList"));

                request.setAttribute("auditReportNameList", responseData.get("auditReportNameList"));
                // Year and month are echoed back so the page gets the period actually queried,
                // including the default pair when none was given.
                request.setAttribute("year", new String(year));
                request.setAttribute("mouth", mouth);

                request.setAttribute("successMessage", commandResponse.getRetMsg());
                // The int display flag is boxed as an Integer because request attributes hold
                // objects.
                request.setAttribute("displayFlag",new Integer(commandResponse.getDisplayFlag()));
                return mapping.findForward("success");
            }
        }
        catch (CommandException cmdEx) {
            request.setAttribute("errorMessage", "未知的错误信息!" + cmdEx.getMessage());
            return mapping.findForward("error");
        }


    }
}
