/*
 * Handles a Struts request that builds a parameter map from the team ID, flag, date range and
 * show-all option. It passes the map with the session's UserInfo to TranUtil.doProcess under
 * "showfreeres" and "resteamMgrService". It forwards to "success" with the returned XML string and
 * the echoed inputs, or to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowFreeresAction extends Action {
    /**
     * The logger is named after the runtime class, so subclasses log under their own names.
     */
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping actionmapping,
        ActionForm actionform, HttpServletRequest httpservletrequest,
        HttpServletResponse httpservletresponse) {
        UserInfo userinfo = (UserInfo) httpservletrequest.getSession()
                                                         .getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String s_teamId = httpservletrequest.getParameter("teamID");
        String s_flag = httpservletrequest.getParameter("flag");
        String start = httpservletrequest.getParameter("startdate");
        String end = httpservletrequest.getParameter("enddate");
        String showAll = httpservletrequest.getParameter("showall");
        HashMap map = new HashMap();
        map.put("teamID", s_teamId);
        // A missing or non-numeric flag makes the Integer constructor throw NumberFormatException
        // here, before the try block, so that input is not turned into the error forward.
        map.put("flag", new Integer(s_flag));

        // A range is used only when both dates are non-empty; a single supplied date is ignored
        // and the defaults below apply.
        if (start != null && end != null && !start.equals("") && !end.equals("")) {
            try {
                // Each date gets " 00:00:00" appended, so both bounds fall at the start of their
                // day.
                map.put("startdate", DateUtil.convertStringToDate(start +
                        " 00:00:00"));
                map.put("enddate", DateUtil.convertStringToDate(end +
                        " 00:00:00"));
            } catch (ParseException pe) {
                log.error("指定时间段日期转换错误：" + pe.getMessage());
                httpservletrequest.setAttribute("errorMessage",
                    "指定时间段日期转换错误");

                return actionmapping.findForward("error");
            }
        } else {
            // Both bounds get the DateUtil2.getDateDayFormat() string parsed back by
            // parseDateDayFormat.
            map.put("startdate", DateUtil2.parseDateDayFormat(DateUtil2.getDateDayFormat()));
            map.put("enddate", DateUtil2.parseDateDayFormat(DateUtil2.getDateDayFormat()));
        }

        // Any presence counts, so a request with "showall=" and an empty value still sets TRUE.
        if (showAll != null) {
            map.put("showall", Boolean.TRUE);
        } else {
            map.put("showall", Boolean.FALSE);
        }

        try {
            CommandResponse response = tu.doProcess(map, "showfreeres",
                    "resteamMgrService", userinfo);

            // The null check must come first because the next two checks call methods on the
            // response.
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

            // A missing xmlTreeStr entry throws NullPointerException, which the catch below turns
            // into the error forward.
            String xmlTreeStr = response.getData().get("xmlTreeStr").toString();
            // The string reaches the view as a single line with no tabs.
            xmlTreeStr = xmlTreeStr.replaceAll("\n", "");
            xmlTreeStr = xmlTreeStr.replaceAll("\t", "");
            xmlTreeStr = xmlTreeStr.replaceAll("\r", "");
            httpservletrequest.setAttribute("xmlTreeStr", xmlTreeStr);
            httpservletrequest.setAttribute("teamID", s_teamId);
            httpservletrequest.setAttribute("flag", s_flag);

            // s_flag is non-null here because it was already parsed above; the raw dates are
            // echoed only when the flag is -1.
            if (s_flag.equals("-1")) {
                httpservletrequest.setAttribute("startdate", start);
                httpservletrequest.setAttribute("enddate", end);
            }

            // The raw parameter is passed on, so the view sees null when showall was absent.
            httpservletrequest.setAttribute("showall", showAll);

            return actionmapping.findForward("success");
        } catch (Exception ex) {
            log.error(ex.getMessage());
            httpservletrequest.setAttribute("errorMessage",
                "未知的错误信息!" + ex.getMessage());

            return actionmapping.findForward("error");
        }
    }
}
