/*
 * Saves edits to a resource team. It builds a TeamVO from the form fields, a list of role-to-user
 * access entries, and a list of characteristic values parsed from request parameter names. All
 * three are nested under teamValue and sent to the changeResTeam command of resTeamService. A null
 * response, fail flag or exception flag each leads to the error forward. On success, the subTpye
 * parameter picks the target: when it is absent, the request goes back to the team main page
 * through initResTeamAction with teamID and a subTpye marker set; otherwise it goes to
 * changeResTeam.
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
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 资源团队更改
 */
public class ChangeResTeamAction extends Action {
    public ChangeResTeamAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        // The session must hold userInfo with a numeric user id. That id is parsed here and again
        // for each access and characteristic entry as the modifying person.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil pu = new TranUtil();
        String teamID = null;
        HashMap parameters = new HashMap();
        // 所有表单数据封装进同一对象：团队信息
        String teamName = request.getParameter("teamName");
        String description = request.getParameter("description");
        String isInside = request.getParameter("isInside");
        String departMentID = request.getParameter("departmentID");
        teamID = request.getParameter("teamID");

        TeamVO teamVo = new TeamVO();
        // teamID, isInside and departmentID must be numeric. These parses happen outside the try,
        // so a NumberFormatException leaves execute instead of reaching the error forward.
        teamVo.setTeamID(Integer.parseInt(teamID));
        teamVo.setTeamName(teamName);
        teamVo.setDescription(description);
        teamVo.setIsInside(Integer.parseInt(isInside));
        teamVo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        teamVo.setDepartmentID(Integer.parseInt(departMentID));
        // The saved team carries delete flag 0.
        teamVo.setDelFlag(0);
        parameters.put("team", teamVo);

        // 权限数组
        List accessList = new ArrayList();

        // Each roleID value r names a companion field userID+r. A blank field skips that role, but
        // the field must be sent for every listed role, since a missing one makes getParameter
        // return null before equals is called. For example, roleID=2 with userID2=15 adds an entry
        // for role 2, user 15, access type 1.
        String[] roleID = request.getParameterValues("roleID");
        if (roleID != null) {
            for (int i = 0; i < roleID.length; i++) {
                if (!request.getParameter("userID" + roleID[i]).equals("")) {
                    TeamAccessVO teamAccessVo;
                    teamAccessVo = new TeamAccessVO();
                    teamAccessVo.setRoleID(Integer.parseInt(roleID[i]));
                    teamAccessVo.setUserID(Integer.parseInt(request
                            .getParameter("userID" + roleID[i])));
                    teamAccessVo.setAccessType(1);
                    teamAccessVo.setModifyPerson(Integer.parseInt(userInfo
                            .getUserID()));
                    accessList.add(teamAccessVo);
                }
            }
        }

        parameters.put("accessList", accessList);

        // Characteristics are recognised by the name pattern charac_type_id. The middle part picks
        // how the value is stored and the last part is the characteristic id, so charac_I_7=30
        // becomes characID 7 with intValue 30. A name starting with charac that lacks both
        // underscores fails on the index access.
        Enumeration paramNames = request.getParameterNames();
        List characList = new ArrayList();
        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();
            String[] paraType = paramName.split("_");
            // 所有带charac字符
            if (paraType[0].equals("charac")) {
                TeamCharacVO teamCharacVo = new TeamCharacVO();
                teamCharacVo.setTeamID(Integer.parseInt(teamID));
                teamCharacVo.setCharacID(Integer.parseInt(paraType[2]));
                teamCharacVo.setModifyPerson(Integer
                        .parseInt(userInfo.getUserID()));

                // 对文本型和txt型
                if (paraType[1].equals("S") || paraType[1].equals("T")) {
                    // Both S and T store the submitted text unchanged.
                    teamCharacVo.setStringValue(request.getParameter(paramName));
                }
                // 数字型
                else if (paraType[1].equals("I")) {
                    // A blank or absent numeric value is stored as 0 instead of being parsed.
                    if (request.getParameter(paramName) == null || request.getParameter(paramName).equals(""))
                        teamCharacVo.setIntValue(0);
                    else
                        teamCharacVo.setIntValue(Integer.parseInt(request.getParameter(paramName)));
                }
                // 日期型
                else if (paraType[1].equals("D")) {
                    // The date is stored as the received string, with no parsing here.
                    teamCharacVo.setDateTimeValue(request.getParameter(paramName));
                }
                // 列表框（可多选）
                else if (paraType[1].equals("L")) {
                    // Selected values are joined with underscores, so choices 3 and 5 give "3_5",
                    // and a single choice is stored as is.
                    String characValueID = "";
                    String[] values = request.getParameterValues(paramName);
                    for (int i = 0; i < values.length; i++) {
                        if (characValueID.equals("")) {
                            characValueID = values[i];
                        }
                        else {
                            characValueID += "_" + values[i];
                        }
                    }
                    teamCharacVo.setCharacValueID(characValueID);
                }
                // 选择框
                else if (paraType[1].equals("C")) {
                    // Uses the same underscore joining as the list type.
                    String characValueID = "";
                    String[] values = request.getParameterValues(paramName);
                    for (int i = 0; i < values.length; i++) {
                        if (characValueID.equals("")) {
                            characValueID = values[i];
                        }
                        else {
                            characValueID += "_" + values[i];
                        }
                    }
                    teamCharacVo.setCharacValueID(characValueID);
                }
                // Entries with an unrecognised type letter are still added, carrying only the
                // team, characteristic and modifier ids.
                characList.add(teamCharacVo);
            }
        }

        parameters.put("teamCharacList", characList);
        HashMap para = new HashMap();
        para.put("teamValue", parameters);
        try {
            CommandResponse response1 = pu.doProcess(para, "changeResTeam",
                    "resTeamService", userInfo);
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                                + response1.getRetMsg());
                return mapping.findForward("error");
            } else if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                                + response1.getRetMsg());
                return mapping.findForward("error");
            }
            response1.getData();
            // In both branches, a successMessage attribute already set earlier in the request
            // takes priority over the command's return message.
            if (request.getParameter("subTpye") == null) {
                request.setAttribute("teamID", teamID);
                request.setAttribute("subTpye", "channel_ken");
                request.setAttribute("successMessage",
                        (request.getAttribute("successMessage") != null) ?
                        request.getAttribute("successMessage") : response1.getRetMsg());
                // 回到资源团队主页面
                return mapping.findForward("initResTeamAction");
            }
            request.setAttribute("successMessage",
                    (request.getAttribute("successMessage") != null) ?
                    request.getAttribute("successMessage") : response1.getRetMsg());
            return mapping.findForward("changeResTeam");
        }

        catch (CommandException ex) {
            // Only CommandException is turned into the error page; other exceptions propagate out
            // of execute.
            request.setAttribute("errorMessage", "未知的错误信息!"
                            + ex.getMessage());
            return mapping.findForward("error");
        }

    }
}
