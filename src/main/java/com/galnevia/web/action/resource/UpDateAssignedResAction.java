/*
 * Changes one resource assignment through the "uptassignedres" operation, setting new start and
 * end dates, a new percentage and a remark. The assignment ID is taken from the info parameter,
 * the percentage is parsed as a Double, and both dates are parsed with the yyyy-MM-dd pattern. A
 * date error ends in the "error" forward before any call is made. The service response goes
 * through the null, fail-flag and exception-flag checks, and on success the team and project
 * identifiers are put back on the request for the "success" view.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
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

public class UpDateAssignedResAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping actionmapping,
        ActionForm actionform, HttpServletRequest httpservletrequest,
        HttpServletResponse httpservletresponse) {
        UserInfo userinfo = (UserInfo) httpservletrequest.getSession()
                                                         .getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String s_teamId = httpservletrequest.getParameter("teamID");
        String s_prjId = httpservletrequest.getParameter("projectID");
        String s_prjName = httpservletrequest.getParameter("projectName");
        String newStart = httpservletrequest.getParameter("modifystartdate");
        String newEnd = httpservletrequest.getParameter("modifyenddate");
        String newpercent = httpservletrequest.getParameter("modifypercent");
        String remark = httpservletrequest.getParameter("remark");
        String s_info = httpservletrequest.getParameter("info");
        // Only the text before the first semicolon is kept, so "42;x;y" becomes "42"; a value
        // without a semicolon is kept whole. A missing info parameter throws NullPointerException
        // here, outside any try.
        s_info = s_info.split(";")[0];

        HashMap map = new HashMap();
        // The kept text must be a whole number for Long, and the percentage must parse as a
        // Double. Both conversions run before either try block, so a failure propagates out of
        // execute.
        map.put("assignmentid", new Long(s_info));
        map.put("modifypercent", new Double(newpercent));
        map.put("remark", remark);

        try {
            // Both dates are parsed in one try. A failure in either returns "error" with the
            // "调用错误信息!" prefix, the same prefix used later for a fail flag.
            map.put("modifystartdate",
                DateUtil.convertStringToDate("yyyy-MM-dd", newStart));
            map.put("modifyenddate",
                DateUtil.convertStringToDate("yyyy-MM-dd", newEnd));
        } catch (Exception e) {
            // The exception object itself is passed to the logger, not just its message.
            log.error(e);
            httpservletrequest.setAttribute("errorMessage",
                "调用错误信息!" + e.getMessage());

            return actionmapping.findForward("error");
        }

        try {
            CommandResponse response = tu.doProcess(map, "uptassignedres",
                    "resteamMgrService", userinfo);

            if (response == null) {
                httpservletrequest.setAttribute("errorMessage", "没有完成调用");

                return actionmapping.findForward("error");
            }

            if (response.getFailFlag()) {
                httpservletrequest.setAttribute("errorMessage",
                    "调用错误信息!" + response.getRetMsg());

                return actionmapping.findForward("error");
            }

            if (response.getIsException()) {
                httpservletrequest.setAttribute("errorMessage",
                    "调用异常信息!" + response.getRetMsg());

                return actionmapping.findForward("error");
            }

            // The team ID, project ID and project name are not sent to the service; they are only
            // echoed for the success view.
            httpservletrequest.setAttribute("teamID", s_teamId);
            httpservletrequest.setAttribute("projectID", s_prjId);
            httpservletrequest.setAttribute("projectName", s_prjName);

            return actionmapping.findForward("success");
        } catch (Exception ex) {
            log.error(ex.getMessage());
            httpservletrequest.setAttribute("errorMessage",
                "未知的错误信息!" + ex.getMessage());

            return actionmapping.findForward("error");
        }
    }
}
