/*
 * Grants one user a role on an existing team by sending a single TeamAccessVO to the addaccess
 * command of resteamMgrService. The entry is placed in a one-element list under teamaccess, next
 * to the teamID string. On success, teamID is put back on the request for the success view. A null
 * response, a fail flag or an exception flag routes to the error forward with a message.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamAccessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddResourceTeamAccessControlAction extends Action
{
    /**
     * One logger per action instance, named after the concrete class.
     */
    private ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap requestMap = new HashMap();
        String teamID = request.getParameter("teamID");

        // 封装成ArrayList
        TeamAccessVO teamAccessVO = new TeamAccessVO();
        // roleID, userID and the session user id are parsed before the try block. Access type is
        // fixed at 1, as in team creation.
        teamAccessVO.setRoleID(Integer.parseInt(request.getParameter("roleID")));
        teamAccessVO.setUserID(Integer.parseInt(request.getParameter("userID")));
        teamAccessVO.setAccessType(1);
        teamAccessVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        ArrayList teamaccess = new ArrayList();
        teamaccess.add(teamAccessVO);

        // 把数据封装到map里面
        requestMap.put("teamID", teamID);
        requestMap.put("teamaccess", teamaccess);

        try
        {
            // 调用addaccess方法
            CommandResponse cmdRsp = tranUtil.doProcess(requestMap, "addaccess",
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
            request.setAttribute("teamID", teamID);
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
