/*
 * Gathers a new resource team from a form and sends it to the addResTeam command of resTeamService
 * as one nested map. The map holds the TeamVO, a list of TeamAccessVO entries built from paired
 * roleID and userID<role> parameters, and a list of TeamCharacVO values decoded from parameters
 * named charac_<type>_<id>. On success, the traitList returned by the service is set on the
 * request and the addResTeam forward is used. A null response, a fail flag, an exception flag or a
 * CommandException each lead to the error forward with a message.
 */
package com.galnevia.web.action.resource;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamAccessVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TeamVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddResTeamAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap requestMap = new HashMap();
        
        // 保存顶层页面传入的信息
        String teamName = request.getParameter("teamName");
        String description = request.getParameter("description");
        String isInside = request.getParameter("isInside");
        String departmentID = request.getParameter("departmentID");

        // 封装TeamVO实体
        TeamVO teamVO = new TeamVO();
        teamVO.setTeamName(teamName);
        teamVO.setDescription(description);
        // isInside, departmentID and the session user id are parsed as ints. A new team is always
        // created with delFlag 0.
        teamVO.setIsInside(Integer.parseInt(isInside));
        teamVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        teamVO.setDepartmentID(Integer.parseInt(departmentID));
        teamVO.setDelFlag(0);
        requestMap.put("team", teamVO);

        // 封装TeamAccessVO实体
        ArrayList<TeamAccessVO> resTeamAccessVOList = new ArrayList<TeamAccessVO>();
        // Each selected roleID names a companion parameter userID<roleID>, so roleID 3 takes its
        // user from userID3. Roles whose user field is empty are skipped. Every kept entry gets
        // access type 1 and the current user as modifier.
        String roleIDList[] = request.getParameterValues("roleID");
        if (roleIDList != null)
        {
            for (int i = 0; i < roleIDList.length; i++)
            {
                if (!request.getParameter("userID" + roleIDList[i]).equals(""))
                {
                    TeamAccessVO resTeamAccessVO = new TeamAccessVO();
                    resTeamAccessVO.setRoleID(Integer.parseInt(roleIDList[i]));
                    resTeamAccessVO.setUserID(Integer.parseInt(request
                            .getParameter("userID" + roleIDList[i])));
                    resTeamAccessVO.setAccessType(1);
                    resTeamAccessVO
                            .setModifyPerson(Integer.parseInt(userInfo
                                    .getUserID()));
                    resTeamAccessVOList.add(resTeamAccessVO);
                }
            }
        }
        requestMap.put("accessList", resTeamAccessVOList);

        // 得到页面上所有的属性值
        Enumeration e = request.getParameterNames();

        // 创建一个资源词集合存放属性集合
        ArrayList<TeamCharacVO> resTeamCharacList = new ArrayList<TeamCharacVO>();
        while (e.hasMoreElements())
        {
            String tempName = (String) e.nextElement();
            String[] strArray = tempName.split("_");
            if (strArray[0].equals("charac"))
            {
                // 封装资源词实体对象
                TeamCharacVO resTeamCharacVO = new TeamCharacVO();
                resTeamCharacVO.setCharacID(Integer.parseInt(strArray[2]));
                resTeamCharacVO.setModifyPerson(Integer.parseInt(userInfo
                        .getUserID()));

                if (strArray[1].equals("S") || strArray[1].equals("T"))
                {
                    resTeamCharacVO.setStringValue(request
                            .getParameter(tempName));
                }
                else if (strArray[1].equals("I"))
                {
                    if (null == request.getParameter(tempName)
                            || request.getParameter(tempName).equals(""))
                    {
                        resTeamCharacVO.setIntValue(0);
                    }
                    else
                    {
                        resTeamCharacVO.setIntValue(Integer.parseInt(request
                                .getParameter(tempName)));
                    }
                }
                else if (strArray[1].equals("D"))
                {
                    resTeamCharacVO.setDateTimeValue(request
                            .getParameter(tempName));
                }
                else if (strArray[1].equals("L"))
                {
                    // L and C both join every selected value with underscores into one
                    // characValueID, so the values 4, 7 and 9 become 4_7_9. A single value is kept
                    // as it is. Empty values are skipped while the result is still empty.
                    String a = "";
                    String[] cmdIds = request.getParameterValues(tempName);
                    for (int i = 0; i < cmdIds.length; i++)
                    {
                        if (a.equals(""))
                        {
                            a = cmdIds[i];
                        }
                        else
                        {
                            a += "_" + cmdIds[i];
                        }
                    }
                    resTeamCharacVO.setCharacValueID(a);
                }
                else if (strArray[1].equals("C"))
                {
                    String a = "";
                    String[] cmdIds = request.getParameterValues(tempName);
                    for (int i = 0; i < cmdIds.length; i++)
                    {
                        if (a.equals(""))
                        {
                            a = cmdIds[i];
                        }
                        else
                        {
                            a += "_" + cmdIds[i];
                        }
                    }
                    resTeamCharacVO.setCharacValueID(a);
                }
                // A type code that matches no branch still adds an entry, holding only the id and
                // the modifier.
                resTeamCharacList.add(resTeamCharacVO);
            }
        }
        requestMap.put("teamCharacList", resTeamCharacList);
        // The service receives all three parts under the single key teamValue rather than as
        // top-level entries.
        HashMap argsMap = new HashMap();
        argsMap.put("teamValue", requestMap);
        try
        {
            // 调用addResTeam方法
            CommandResponse cmdRsp = tranUtil.doProcess(argsMap,
                    "addResTeam", "resTeamService", userInfo);
            // The null test comes first because the fail-flag and exception-flag checks both
            // dereference cmdRsp.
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
            // The traitList from the service data is handed to the addResTeam view as returned.
            ArrayList traitList = (ArrayList) (cmdRsp
                    .getData().get("traitList"));
            request.setAttribute("traitList", traitList);
            return mapping.findForward("addResTeam");

        }
        catch (CommandException e1)
        {
            String errorMessage = "未知的错误信息!" + e1.getMessage();
            request.setAttribute("errorMessage", errorMessage);
            return mapping.findForward("error");
        }
    }

}
