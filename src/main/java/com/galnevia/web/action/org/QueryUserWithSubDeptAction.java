/*
 * Handles two steps of a user search in a Struts dispatch action: one handler loads the option
 * lists for the search-condition page, and the other turns the submitted filters into a query that
 * can include sub-departments. Both handlers take the session's "userInfo", call a named command
 * on "userManageService" through TranUtil.doProcess, and check the resulting CommandResponse in
 * the same order: null, then fail flag, then exception flag. An error sets "errorMessage" and
 * forwards to "error". Success stores the returned data as request attributes for the next page.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * Being a DispatchAction, each request is routed to queryUser or toConditionPage by the method
 * name carried in the request parameter that the action mapping configures.
 */
public class QueryUserWithSubDeptAction extends DispatchAction {
    /**
     * 根据条件确定查询的结果集
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward queryUser(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // The session must hold a "userInfo" object, because getUserID is called on it below
        // without a null check.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil util = new TranUtil();
        UserInfoVO userInfoVO = new UserInfoVO();
        // Absent text filters become empty strings, so the VO never receives null for userName,
        // loginName, employeeCode, department name or description.
        String userName = request.getParameter("userName");
        if (userName == null) {
            userName = "";
        }
        userInfoVO.setUserName(userName);
        String loginName = request.getParameter("loginName");
        if (loginName == null) {
            loginName = "";
        }
        userInfoVO.setLoginName(loginName);
        String employeeCode = request.getParameter("employeeCode");
        if (employeeCode == null) {
            employeeCode = "";
        }
        userInfoVO.setEmployeeCode(employeeCode);
        String attachDepartment = request.getParameter("attachDepartment");
        if (attachDepartment == null) {
            attachDepartment = "";
        }
        userInfoVO.setDepartmentName(attachDepartment);
        // Stays 0 when the parameter is missing or not a number, because Integer.parseInt throws
        // NumberFormatException for both null and text such as "abc", and the catch ignores it.
        int attachDeptID = 0;
        try {
            attachDeptID = Integer.parseInt(request.getParameter("attachDeptID"));
        } catch (NumberFormatException e) {
        }
        userInfoVO.setAttachDeptmentID(attachDeptID);
        // Only the exact lowercase value "true" turns on sub-department search; "TRUE" or a
        // missing parameter gives false.
        boolean isContainsSubDept = false;
        if ("true".equals(request.getParameter("isContainsSubDept"))) {
            isContainsSubDept = true;
        }
        // Numeric filters default to "0" only when missing or empty; a non-numeric value such as
        // "x" makes parseInt throw NumberFormatException out of the method, since no catch
        // surrounds these parses.
        String userRank = request.getParameter("userRank");
        if (userRank == null || userRank.length() == 0) {
            userRank = "0";
        }
        userInfoVO.setUserRankID(Integer.parseInt(userRank));
        String resourceTypeID = request.getParameter("resourceTypeID");
        if (resourceTypeID == null || resourceTypeID.length() == 0) {
            resourceTypeID = "0";
        }
        userInfoVO.setResourceTypeID(Integer.parseInt(resourceTypeID));
        // Spring's helper returns the default -1 when "offlineusr" is absent, unlike the other
        // numeric filters, which default to 0.
        int offlineusr = RequestUtils.getIntParameter(request, "offlineusr", -1);
        userInfoVO.setOfflineusr(offlineusr);
        String resourceTeamID = request.getParameter("resourceTeamID");
        if (resourceTeamID == null || resourceTeamID.length() == 0) {
            resourceTeamID = "0";
        }
        userInfoVO.setResourceTeamID(Integer.parseInt(resourceTeamID));
        String roleID = request.getParameter("roleID");
        if (roleID == null || roleID.length() == 0) {
            roleID = "0";
        }
        userInfoVO.setUserRoleID(Integer.parseInt(roleID));
        String description = request.getParameter("description");
        if (description == null) {
            description = "";
        }
        userInfoVO.setDescription(description);
        String delflag = request.getParameter("delflag");
        if (delflag == null || delflag.length() == 0) {
            delflag = "0";
        }
        userInfoVO.setDelFlag(Integer.parseInt(delflag));
        String userFrom = request.getParameter("userFrom");
        if (userFrom == null || userFrom.length() == 0) {
            userFrom = "0";
        }
        userInfoVO.setUserFrom(Integer.parseInt(userFrom));
        // Paging values are passed on as raw strings and may be null.
        String pageNo = request.getParameter("pageNo");
        String pageSize = request.getParameter("pageSize");
        String userID = userInfo.getUserID();
        // Bundles the filter VO, the sub-department flag, the caller's ID and the paging values as
        // the single input map for the command.
        HashMap map = new HashMap();
        map.put("isContainsSubDept", isContainsSubDept);
        map.put("userInfo", userInfoVO);
        map.put("userID", userID);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);

        try {
            // Runs the "getUserListWithSubDept" command of "userManageService" for the session
            // user.
            CommandResponse response_1 = util.doProcess(map,
                    "getUserListWithSubDept", "userManageService", userInfo);

            // A null response means the call did not complete; it is checked first so the flag
            // getters below are never called on null.
            if (response_1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                if (response_1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" +
                            response_1.getRetMsg());
                    return mapping.findForward("error");
                } else if (response_1.getIsException()) {
                    request.setAttribute("errorMessage",
                            "调用异常信息!" + response_1.getRetMsg());
                    return mapping.findForward("error");
                } else {
                    // A success message already set earlier in this request is kept; the command's
                    // message only fills an empty slot.
                    if (request.getAttribute("successMessage") == null) {
                        request.setAttribute("successMessage",
                                response_1.getRetMsg());
                    }
                    request.setAttribute("displayFlag",
                                         String.valueOf(response_1.getDisplayFlag()));
                    // Assumes the response data maps "userList" to a List and "pageTotal" to an
                    // Integer; other types would throw ClassCastException from these casts.
                    request.setAttribute("userList",
                                         (List) response_1.getData().get("userList"));
                    request.setAttribute("pageTotal",
                                         (Integer) response_1.getData().get("pageTotal"));
                    return mapping.findForward("success");

                }
            }
        } catch (CommandException e_1) {
            // Command failures thrown as CommandException go to the same "error" page, with the
            // exception message appended.
            request.setAttribute("errorMessage", "未知的错误信息!" +
                                 e_1.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * 转换到查询条件页面
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward toConditionPage(ActionMapping mapping,
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response) {
        // Unlike queryUser, this handler never dereferences userInfo, so a missing session user is
        // passed to doProcess as null.
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil util = new TranUtil();
        // Left empty because the "getListPara" command is given no inputs here.
        HashMap map = new HashMap();

        try {
            CommandResponse response_1 = util.doProcess(map,
                    "getListPara", "userManageService", userInfo);

            if (response_1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                if (response_1.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" +
                            response_1.getRetMsg());
                    return mapping.findForward("error");
                } else if (response_1.getIsException()) {
                    request.setAttribute("errorMessage",
                            "调用异常信息!" + response_1.getRetMsg());
                    return mapping.findForward("error");
                } else {
                    // The role and resource-team lists fill the search page's choices for roleID
                    // and resourceTeamID.
                    List roleList = (List) response_1.getData().get("roleList");
                    List resourceTeamList = (List) response_1.getData().get(
                            "resourceTeamList");
                    request.setAttribute("roleList", roleList);
                    request.setAttribute("resourceTeamList", resourceTeamList);
                    // The rank and resource-type options come from the shared ParameterManager
                    // instance instead of the command; the attribute names match the parameter
                    // names that queryUser reads.
                    ParameterManager parameterManager = ParameterManager.
                            getInstance();
                    // Uses the dictionary entry under key "ORG_USER_RANK" as the user-rank
                    // options.
                    request.setAttribute("userRank",
                             ((DictionaryPara) parameterManager.
                             getPara("DictionaryPara")).
                             getValue(
                            "ORG_USER_RANK"));
                    request.setAttribute("resourceTypeID",
                                         ((ResourceTypePara)
                                          parameterManager.getPara(
                            "ResourceTypePara")).getAllValue());
                    // Shows the search-condition page, whose submitted fields are then handled by
                    // queryUser.
                    return mapping.findForward("toCondition");
                }
            }
        } catch (CommandException e_1) {
            // Mirrors queryUser: a CommandException yields a prefixed message and the "error"
            // forward.
            request.setAttribute("errorMessage", "未知的错误信息!" +
                                 e_1.getMessage());
            return mapping.findForward("error");
        }
    }
}
