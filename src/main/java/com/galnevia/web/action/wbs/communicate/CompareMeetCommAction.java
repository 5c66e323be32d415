/*
 * Loads comparison data for a project's meeting communications. projectID and type are read as
 * integers and sent to compareCommunicateService under the key getCompareMeetCommunicate. The
 * returned xmlStr and display flag are placed on the request for the "success" view.
 */
package com.galnevia.web.action.wbs.communicate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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
import org.springframework.web.bind.RequestUtils;

public class CompareMeetCommAction extends Action {
    /**
     * Logger named after this class, used only to record command failures.
     */
    private ILogger log = LoggerManager.getInstance().
                          create(CompareMeetCommAction.class.getName());
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        TranUtil tranUtil = new TranUtil();

        HashMap data = new HashMap();

        String key = "getCompareMeetCommunicate";

        // Spring's getIntParameter returns the fallback when the parameter is missing or not a
        // number, so projectID defaults to 0 and type to 3, and no NumberFormatException arises
        // here.
        Integer projectID = new Integer(RequestUtils.getIntParameter(request,
            "projectID", 0));
        request.setAttribute("projectID", projectID);
        Integer iType = new Integer(RequestUtils.getIntParameter(request, "type",
            3));
        data.put("projectID", projectID);
        data.put("type", iType);

        CommandResponse res = null;

        try {
            tranUtil.setProjectId(Integer.parseInt(String.valueOf(projectID)));
            res = tranUtil.doProcess(data, key,
                                     "compareCommunicateService", userInfo);
            // A set fail flag forwards to "error" with the service's message; otherwise the
            // returned data map must contain xmlStr.
            if (res.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return (mapping.findForward("error"));
            }
            HashMap ret = res.getData();
            request.setAttribute("displayFlag",
                                 new Integer(res.getDisplayFlag()));
            // The regex removes each CRLF pair, so "a\r\nb" becomes "ab", while a lone "\n" is
            // kept.
            request.setAttribute("xmlStr",
                                 ( (String) ret.get("xmlStr")).replaceAll("\\r\\n",
                ""));
        } catch (CommandException ce) {
            log.error(ce.getMessage(), ce);

            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return (mapping.findForward("error"));
        }

        return (mapping.findForward("success"));
    }
}
