/*
 * Fetches the "showresfreeday" result for one team with a sort type, and passes the XML tree plus
 * minimum, maximum and average free-day figures to the view. The sort type defaults to "2" when
 * absent and is sent as an Integer; the team ID is sent as a string. After doProcess, the null,
 * fail-flag and exception-flag checks each end in the "error" forward. Otherwise the figures are
 * read from the ResContFreeList stored under "resfreedaylist" and set as string attributes,
 * together with the echoed inputs.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ResContFreeList;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowResRreeDayAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping actionmapping,
        ActionForm actionform, HttpServletRequest httpservletrequest,
        HttpServletResponse httpservletresponse) {
        UserInfo userinfo = (UserInfo) httpservletrequest.getSession()
                                                         .getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String s_sortype = httpservletrequest.getParameter("sorttype");

        // Only a missing parameter gets the default. An empty or non-numeric value is passed on to
        // the Integer constructor below.
        if (s_sortype == null) {
            s_sortype = "2";
        }

        String s_teamId = httpservletrequest.getParameter("teamID");
        HashMap map = new HashMap();
        map.put("teamID", s_teamId);
        // The sort type is parsed outside the try, so a NumberFormatException leaves execute
        // instead of producing the error forward.
        map.put("sorttype", new Integer(s_sortype));

        try {
            CommandResponse response = tu.doProcess(map, "showresfreeday",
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

            String xmlTreeStr = response.getData().get("xmlTreeStr").toString();
            // The entry must be a ResContFreeList. Any other type throws ClassCastException, and a
            // null entry fails on the first getter; both fall into the catch.
            ResContFreeList resfreedaylist = (ResContFreeList) response.getData()
                                                                       .get("resfreedaylist");
            // String.valueOf renders each figure in Java's default text form for its type, with no
            // extra formatting.
            String minfreeday = String.valueOf(resfreedaylist.getMinFreeDay());
            String maxfreeday = String.valueOf(resfreedaylist.getMaxFreeDay());
            String avgfreeday = String.valueOf(resfreedaylist.getAvgFreeDay());
            xmlTreeStr = xmlTreeStr.replaceAll("\n", "");
            xmlTreeStr = xmlTreeStr.replaceAll("\t", "");
            xmlTreeStr = xmlTreeStr.replaceAll("\r", "");
            httpservletrequest.setAttribute("xmlTreeStr", xmlTreeStr);
            httpservletrequest.setAttribute("teamID", s_teamId);
            httpservletrequest.setAttribute("minFreeDay", minfreeday);
            httpservletrequest.setAttribute("maxFreeDay", maxfreeday);
            httpservletrequest.setAttribute("avgFreeDay", avgfreeday);
            // The effective sort type is echoed, so the view sees "2" when none was sent.
            httpservletrequest.setAttribute("sorttype", s_sortype);

            return actionmapping.findForward("success");
        } catch (Exception ex) {
            // Unlike some sibling actions, this prints the full stack trace as well as logging the
            // message.
            ex.printStackTrace();
            log.error(ex.getMessage());
            httpservletrequest.setAttribute("errorMessage",
                "未知的错误信息!" + ex.getMessage());

            return actionmapping.findForward("error");
        }
    }
}
