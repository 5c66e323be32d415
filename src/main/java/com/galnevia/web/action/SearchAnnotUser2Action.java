/*
 * Runs a paged search for non-deleted users who hold a role with access level 2 on component
 * 20501, optionally narrowed by partial user name, employee code and department name. It sends a
 * SELECT ordered by user name and a matching COUNT, plus a SearchUserVO and suserid, to
 * "searchAnnotUser" of "searchUserService". On success the returned user list is rendered by
 * ResourceTeamMainXML into gantt and tree strings. Those strings, pageTotal and the echoed suserid
 * and susername go to "success"; failures forward to "error" with errorMessage set.
 */
package com.galnevia.web.action;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.bean.ResourceTeamMainXML;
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
 */
public class SearchAnnotUser2Action extends Action
{
    private ILogger log = LoggerManager.getInstance()
                          .create(this.getClass().getName());

    public SearchAnnotUser2Action()
    {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {

        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        HashMap userMap = new HashMap();
        SearchUserVO searchUserVO = new SearchUserVO();
        // pageSize and pageNo must be integer strings; they are parsed before the try block, so a
        // bad value does not reach the "error" forward.
        searchUserVO.setPageSize(Integer.parseInt(request.getParameter(
                "pageSize")));
        searchUserVO.setPageNo(Integer.parseInt(request.getParameter("pageNo")));
        userMap.put("userInfo", searchUserVO);
        String userIdStr = request.getParameter("suserid");
        String susername = request.getParameter("susername");
        // Without suserid both echoed values become empty; a susername given alone is ignored, and
        // a suserid without susername echoes null.
        if(userIdStr==null)
        {
            userIdStr = "";
            susername = "";
        }

        // username, usercode and departmentname are required, since each is compared before the
        // try block; name and department are skipped when empty, but the code filter is skipped
        // only for "no", so an empty code adds like '%%'.
        String userName=request.getParameter("username");
        String userCode=request.getParameter("usercode");

        String departmentName=request.getParameter("departmentname");
        String str1 = "select userID,UserName,Description,EmployeeCode,PHONENUMBER,EMAIL,(select departmentname from dpt_department where departmentid=org_userinfo.attachDepartmentID) departmentname from org_userinfo where org_userinfo.delflag=0 ";
        String str2 = "select count(userid) from org_userinfo where org_userinfo.delflag=0 ";
        // Filters are gathered once and appended to both queries so pageTotal matches the rows
        // listed.
        String tempStr = "";

        //单引号转义，防止拼接SQL时被注入
        if (!userName.equals(""))
        {
            tempStr = tempStr + " and userName like '%" + userName.replace("'", "''") + "%'";
        }
        if (!userCode.equals("no"))
        {
            tempStr = tempStr + " and EmployeeCode like '%" + userCode.replace("'", "''") + "%'";
        }
        if (!departmentName.equals(""))
        {
            tempStr = tempStr + " and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%"+ departmentName.replace("'", "''") + "%' and delFlag=0)";
        }

        // The role restriction is added on every request, whatever filters were given.
        tempStr = tempStr + " and userID in (select userID from org_userRoleInfo where roleID in (select roleid from org_roleaccess where accesslevel=2 and componentid=20501))";

        tempStr = tempStr + " and org_userinfo.delflag<>1 ";

        // Only the data query gets the ORDER BY; the count query takes the same filters without
        // it.
        str1=str1+tempStr+" order by username";
        str2=str2+tempStr;

        userMap.put("sql", str1);
        userMap.put("sqlCount", str2);
        // suserid goes to the service as well as back to the page.
        userMap.put("suserid", userIdStr);

        try
        {
            CommandResponse response_ = null;
            response_ = tran.doProcess(userMap, "searchAnnotUser",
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

                    // The gantt and tree strings are built from the same userList, and each has
                    // every newline, tab and carriage return removed.
                    ResourceTeamMainXML xmlResource = new
    			ResourceTeamMainXML();
    			String strUserGante = xmlResource.getGanteView(
                                (List) hash_ret.get("userList"));
    			strUserGante=strUserGante.replaceAll("\n","");
    			strUserGante=strUserGante.replaceAll("\t","");
    			strUserGante=strUserGante.replaceAll("\r","");
    			String strUserTree=xmlResource.
    			getSearchUserList((List) hash_ret.get("userList"));
    			strUserTree=strUserTree.replaceAll("\n","");
    			strUserTree=strUserTree.replaceAll("\t","");
    			strUserTree=strUserTree.replaceAll("\r","");
    			request.setAttribute("gante", strUserGante);
    			request.setAttribute("tree", strUserTree);
                    request.setAttribute("suserid", userIdStr);
                    request.setAttribute("susername", susername);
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
