/*
 * Loads a team list as XML for the resource main page. The panduan parameter has the form
 * <source>-<flag>: the flag yes requests all teams through getallresteamlist, and anything else
 * requests only the user's teams through getmyresteamlist. Apart from the session user, the
 * service receives an empty map. The returned xmlStr, the team id, the flag and the service
 * message are set on the request for the success view.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class AllResourceMainAction extends Action
{
    private ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        // 判断请求的来源
        String panduanStrTemp = request.getParameter("panduan");
        String teamID = request.getParameter("id");
        String username = "";
        // panduan must be present and contain a hyphen, because index 1 is read. For main-yes the
        // source is main and the full list is requested, while main-no requests only the user's
        // teams.
        String[] panduanStr = panduanStrTemp.split("-");
        String str = "";
        if (panduanStr[1].equals("yes"))
        {
            str = "getallresteamlist";
        }
        else
        {
            str = "getmyresteamlist";
        }
        // The source part is set before the call, so it is on the request even when the error view
        // is shown.
        request.setAttribute("panduan", panduanStr[0]);

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap requestMap = new HashMap();

        try
        {
            // 调用方法
            CommandResponse cmdRsp = tranUtil.doProcess(requestMap, str,
                    "resteamMgrService", userInfo);
            if (cmdRsp == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdRsp.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRsp.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            // 得到处理后的xmlStr
            request.setAttribute("xmlStr", cmdRsp.getData().get("xmlStr")
                    .toString());
            request.setAttribute("teamID", teamID);
            // actionName carries the raw flag part, not the command name chosen from it.
            request.setAttribute("actionName", panduanStr[1]);
            // 返回的提示信息
            String message = cmdRsp.getRetMsg();
            request.setAttribute("successMessage", message);
            return mapping.findForward("success");

        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            String errorMessage = "未知的错误信息!" + e.getMessage();
            request.setAttribute("errorMessage", errorMessage);
            return mapping.findForward("error");
        }
    }
}
