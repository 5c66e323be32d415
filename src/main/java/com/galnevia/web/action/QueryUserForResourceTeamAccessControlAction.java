/*
 * Runs a paged user search for the resource-team access-control page. It builds a SELECT over
 * org_userinfo and a matching COUNT, filtered only by exact user name when one is given. Both SQL
 * strings and a SearchUserVO with role, name, employee code, page size and page number go to
 * "searchUserForSourceTeamControl" of "searchUserService". The returned userList and pageTotal,
 * plus channel and teamID echoed from the request, go to "success"; every failure forwards to
 * "error" with errorMessage set.
 */
package com.galnevia.web.action;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查询用户
 *
 */
public class QueryUserForResourceTeamAccessControlAction extends Action
{
    /**
     * Logger used only to record the message of an exception caught in execute.
     */
    private ILogger log = LoggerManager.getInstance()
            .create(this.getClass().getName());

    public QueryUserForResourceTeamAccessControlAction()
    {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
    {
        String channel = request.getParameter("channel");  //渠道
        String teamID = request.getParameter("teamID");    //团队ID

        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        HashMap userMap = new HashMap();
        SearchUserVO searchUserVO = new SearchUserVO();
        searchUserVO.setRoleID(request.getParameter("roleID"));
        searchUserVO.setUserName(request.getParameter("userName"));
        searchUserVO.setEmployeeCode(request.getParameter("employeeCode"));
        // pageSize and pageNo must be integer strings; they are parsed before the try block, so a
        // bad value does not reach the "error" forward.
        searchUserVO.setPageSize(Integer.parseInt(request.getParameter(
                "pageSize")));
        searchUserVO.setPageNo(Integer.parseInt(request.getParameter("pageNo")));
        userMap.put("userInfo", searchUserVO);
        // condition is required: "no" means no filter, any other value must split on ';' into at
        // least six fields (name, code, phone, email, corp, department), and only the name field,
        // when not "no", is added to the SQL.
        String condition = request.getParameter("condition");
        // "where 1=1" lets each filter be appended as " and ...".
        String str1 =
                "select userID,UserName,Description,EmployeeCode from org_userinfo where 1=1 ";
        String str2 = "select count(userid) from org_userinfo where 1=1 ";
        if (!condition.equals("no"))
        {
            String[] s = condition.split(";");
            String userName = s[0];
            String userCode = s[1];
            String phone = s[2];
            String email = s[3];
            String corpId = s[4];
            String departmentId = s[5];
            if (!userName.equals("no"))
            {
                //单引号转义，防止拼接SQL时被注入
                str1 = str1 + " and UserName='" + userName.replace("'", "''") + "'";
                str2 = str2 + " and UserName='" + userName.replace("'", "''") + "'";
            }
        }
        userMap.put("sql", str1);
        userMap.put("sqlCount", str2);
        try
        {
            CommandResponse response_ = null;
            response_ = tran.doProcess(userMap, "searchUserForSourceTeamControl",
                    "searchUserService", userInfo);
            HashMap hash_ret;
            String errorForward;
            if (response_ == null)
            {
                errorForward = "error";
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward(errorForward);
            }
            else
            {
                if (response_.getFailFlag())
                {
                    errorForward = "error";
                    request.setAttribute("errorMessage",
                            "调用错误信息!" + response_.getRetMsg());
                    return mapping.findForward(errorForward);
                }
                else if (response_.getIsException())
                {
                    errorForward = "error";
                    request.setAttribute("errorMessage",
                            "调用异常信息!" + response_.getRetMsg());
                    return mapping.findForward(errorForward);
                }
                else
                {
                    hash_ret = response_.getData();
                    request.setAttribute("userList",
                            (List) hash_ret.get("userList"));
                    request.setAttribute("pageTotal",
                            (Integer) hash_ret.get("pageTotal"));
                    request.setAttribute("channel", channel);
                    request.setAttribute("teamID", teamID);
                    return mapping.findForward("success");
                }
            }

        }
        catch (Exception e)
        {
            // Only the exception message is logged; the page shows it after "未知的错误信息!".
            log.error(e.getMessage());
            request.setAttribute("errorMessage",
                    "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
