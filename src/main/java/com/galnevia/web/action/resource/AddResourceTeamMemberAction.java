/*
 * Adds users to an existing team with one shared membership period, through the addmember command
 * of resteamMgrService. userID arrives as a comma-separated list. Each distinct id becomes a
 * TeamMemberVO carrying the same startDate and endDate, and the list is sent next to teamID.
 * Response checks and forwards follow the access-control action: teamID goes back to the view on
 * success, and a null, failed or exceptional response goes to the error forward.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamMemberVO;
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

public class AddResourceTeamMemberAction extends Action
{
    private ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap requestMap = new HashMap();
        // 封装TeamID,startDate,endDate
        String teamID = request.getParameter("teamID");
        String userstart = request.getParameter("startDate");
        String userend = request.getParameter("endDate");

        // 封装userID
        ArrayList teamMemberVOlist = new ArrayList();
        // Ids are split on commas without trimming and de-duplicated by exact string, keeping the
        // order first seen. So 5,7,5 yields members 5 and 7, while 5 and 05 count as different
        // strings even though both parse to 5.
        String[] userID = request.getParameter("userID").split(",");
        List<String> temp = new ArrayList<String>();
        for (int i = 0; i < userID.length; i++)
        {
            if (!temp.contains(userID[i]))
            {
                TeamMemberVO teamMemberVO = new TeamMemberVO();
                teamMemberVO.setUserid(Integer.parseInt(userID[i]));
                // Start and end dates are passed on as raw strings, and nothing here parses or
                // compares them.
                teamMemberVO.setUserstart(userstart);
                teamMemberVO.setUserend(userend);
                teamMemberVOlist.add(teamMemberVO);
                temp.add(userID[i]);
            }
        }

        // 把数据封装到map里面
        requestMap.put("teamID", teamID);
        requestMap.put("teammember", teamMemberVOlist);

        try
        {
            // 调用addmember方法
            CommandResponse cmdRsp = tranUtil.doProcess(requestMap, "addmember",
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

            // teamID is echoed as the string received, so the success view gets back the same
            // team.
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
