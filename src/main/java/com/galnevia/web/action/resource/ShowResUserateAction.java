/*
 * Fetches the "showresuserate" result for one team over a date range with a sort type. It passes
 * the XML tree and the average, maximum and minimum use rates to the view. The sort type defaults
 * to "2". Both dates are parsed with the yyyy-MM-dd pattern inside the try, so a bad date ends in
 * the generic error forward. After doProcess the response goes through the null, fail-flag and
 * exception-flag checks. On success the rates come from the ResUseRateList stored under
 * "resuseratelist", are formatted by StringConvert.convertLongDouble, and are set as attributes
 * along with the echoed inputs.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ResUseRateList;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.StringConvert;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowResUserateAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping actionmapping,
        ActionForm actionform, HttpServletRequest httpservletrequest,
        HttpServletResponse httpservletresponse) {
        UserInfo userinfo = (UserInfo) httpservletrequest.getSession()
                                                         .getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String s_sortype = httpservletrequest.getParameter("sorttype");

        // Only an absent parameter is defaulted; an empty value still goes to the Integer
        // constructor.
        if (s_sortype == null) {
            s_sortype = "2";
        }

        String s_teamId = httpservletrequest.getParameter("teamID");
        String startDate = httpservletrequest.getParameter("startDate");
        String endDate = httpservletrequest.getParameter("endDate");
        HashMap map = new HashMap();
        map.put("teamID", s_teamId);
        // This parse runs before the try, so a non-numeric sort type throws NumberFormatException
        // out of execute.
        map.put("sorttype", new Integer(s_sortype));

        try {
            // The map keys are lowercase startdate and enddate, while the request parameters are
            // startDate and endDate. Parsing happens before the service call, so an unparsable
            // date prevents the call.
            map.put("startdate",
                DateUtil.convertStringToDate("yyyy-MM-dd", startDate));
            map.put("enddate",
                DateUtil.convertStringToDate("yyyy-MM-dd", endDate));

            CommandResponse response = tu.doProcess(map, "showresuserate",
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

            // The tree attribute is set before the rates are read, but if a later step throws, the
            // request still goes to the error forward.
            String xmlTreeStr = response.getData().get("xmlTreeStr").toString();
            xmlTreeStr = xmlTreeStr.replaceAll("\n", "");
            xmlTreeStr = xmlTreeStr.replaceAll("\t", "");
            xmlTreeStr = xmlTreeStr.replaceAll("\r", "");
            httpservletrequest.setAttribute("xmlTreeStr", xmlTreeStr);

            // The entry must be a ResUseRateList. Any other type throws ClassCastException, and a
            // null entry fails on the first getter; both are caught below.
            ResUseRateList reuseratelist = (ResUseRateList) response.getData()
                                                                    .get("resuseratelist");
            String avgurate = StringConvert.convertLongDouble(reuseratelist.getAvgUseRate());
            String maxurate = StringConvert.convertLongDouble(reuseratelist.getMaxUseRate());
            String minurate = StringConvert.convertLongDouble(reuseratelist.getMinUseRate());
            httpservletrequest.setAttribute("teamID", s_teamId);
            httpservletrequest.setAttribute("avgUseRate", avgurate);
            httpservletrequest.setAttribute("maxUseRate", maxurate);
            httpservletrequest.setAttribute("minUseRate", minurate);
            httpservletrequest.setAttribute("sorttype", s_sortype);
            // The raw date strings are echoed, not the parsed Date values sent to the service.
            httpservletrequest.setAttribute("startDate", startDate);
            httpservletrequest.setAttribute("endDate", endDate);

            return actionmapping.findForward("success");
        } catch (Exception ex) {
            log.error(ex.getMessage());
            httpservletrequest.setAttribute("errorMessage",
                "未知的错误信息!" + ex.getMessage());

            return actionmapping.findForward("error");
        }
    }
}
