/*
 * Cancels the deletion of an assigned resource through the canceldelassignedres command of
 * resteamMgrService. Only the assignment id, taken from the first semicolon-separated field of
 * info, and a free-text remark are sent. teamID, projectID and projectName are read only so they
 * can be set on the request for the success view. A null, failed or exceptional response, or an
 * exception from the call, goes to the error forward.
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

public class CancelDelAssignedResAction extends Action
{
    private ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        String teamID = request.getParameter("teamID");
        String projectID = request.getParameter("projectID");
        String projectName = request.getParameter("projectName");
        String info = request.getParameter("info");
        // 得到数组
        String[] infoList = info.split(";");
        // 得到assignmentid,拿到参数
        String assignmentid = infoList[0];

        HashMap requestMap = new HashMap();

        // 把数据封装到map里面
        requestMap.put("assignmentid", new Long(assignmentid));
        requestMap.put("remark", request.getParameter("remark"));
        try
        {
            // 调用方法
            CommandResponse cmdRsp = tranUtil.doProcess(requestMap,
                    "canceldelassignedres", "resteamMgrService", userInfo);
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
            // The three context values are set only on success, and the error path does not carry
            // them.
            request.setAttribute("teamID", teamID);
            request.setAttribute("projectID", projectID);
            request.setAttribute("projectName", projectName);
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
