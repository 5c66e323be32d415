/*
 * Searches non-deleted users for a team-selection screen by building SQL text from a
 * semicolon-packed "condition" parameter. It passes that list query, a matching count query and a
 * project-date query to the "searchUserForSourceTeamControl" operation of "searchUserService".
 * ResourceTeamMainXML then renders the returned user list twice, as a Gantt view and as a
 * search-list tree, and both strings lose their line breaks and tabs. These go into request
 * attributes together with the project ID and the preselected user fields. Request values put into
 * SQL first pass through escapeSql when they are quoted text or sqlNumber when they sit in a bare
 * numeric position.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.bean.ResourceTeamMainXML;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class QueryUserbyConditionAction extends Action {
    /**
     * Named after the runtime class; it records only the message of a failed search.
     */
    private ILogger log = LoggerManager.getInstance().create(getClass().getName());
    public QueryUserbyConditionAction() {
    }

    //单引号加倍，使值可以放在SQL字符串常量中
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil, while null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    //只有整数才可放在SQL中不加引号的数字位置，否则用null代替
    private static String sqlNumber(String value) {
        // Example: "42" and "-7" pass unchanged, but "4.5" or "12a" become the word null, so a
        // test such as teamID=null matches no rows.
        return value != null && value.matches("-?\\d+") ? value : "null";
    }

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        HashMap hashMap = new HashMap();
        SearchUserVO userVO = new SearchUserVO();
        // pageSize and pageNo are parsed with no default, so both must be present as integers.
        userVO.setRoleID(request.getParameter("roleID"));
        userVO.setUserName(request.getParameter("userName"));
        userVO.setEmployeeCode(request.getParameter("employeeCode"));
        userVO.setPageSize(Integer.parseInt(request.getParameter("pageSize")));
        userVO.setPageNo(Integer.parseInt(request.getParameter("pageNo")));
        hashMap.put("userInfo", userVO);
        String suserid = request.getParameter("suserid");
        String susername = request.getParameter("susername");
        // With no suserid, both preselection fields are cleared together, so a susername sent
        // without suserid is dropped.
        if (suserid == null) {
            suserid = "";
            susername = "";
        }
        //查询条件
        String condition = request.getParameter("condition");
        //项目ID
        String projectID = request.getParameter("projectID");
        //Property - 为项目Id准备的Sql
        String sqlForProject =
            "select planstartdate,planenddate from pj_baseinfo where projectid = " +
            sqlNumber(projectID);
        //搜索到的userList
        String sql =
            "select userID,UserName,Description,EmployeeCode,PHONENUMBER,EMAIL,(select departmentname from dpt_department where departmentid=org_userinfo.attachDepartmentID) departmentname,(select departmentowner from dpt_department where departmentid=org_userinfo.attachDepartmentID) departmentowner,(select cfg_resourcetype.name from cfg_resourcetype where cfg_resourcetype.resourcetypeid = org_userinfo.resourcetypeid and cfg_resourcetype.delflag = 0)resourcetypename from org_userinfo where org_userinfo.delflag=0 ";
        // Both queries start with the same delflag=0 filter, so adding the same ses clause to each
        // keeps the page rows and the total count in step.
        String sqlCount = "select count(userid) from org_userinfo where org_userinfo.delflag=0 ";
        String ses = "";
        // condition is either the literal "no" or ten semicolon-separated fields in a fixed order,
        // with "no" marking an unused text field and "0" an unused ID; since String.split drops
        // trailing empty fields, each position needs a non-empty placeholder.
        if (!condition.equals("no")) {
            String con[] = condition.split(";");
            String _userName = con[0];
            String _description = con[1];
            String _resourceType = con[2];
            String _resourceTeam = con[3];
            String _attachDeptID = con[4];
            String _roleID = con[5];
            String _employeeCode = con[6];
            String _loginName = con[7];
            String _sequenceKey = con[8];
            String _issequenceSearch = con[9];
            ses = "";
            // Example: "ann;no;0;0;no;0;no;no;no;no" adds only userName like '%ann%' plus the
            // delflag<>1 clause, because text filters match substrings with % on both sides.
            if (!_userName.equals("no")) {
                ses += " and userName like '%" + escapeSql(_userName) + "%'";

            }
            if (!_employeeCode.equals("no")) {
                ses += " and EmployeeCode like '%" + escapeSql(_employeeCode) + "%'";
            }
            if (!_loginName.equals("no")) {
                ses += " and loginName like '%" + escapeSql(_loginName) + "%'";
            }

            if (!_description.equals("no")) {
                ses += " and description like '%" + escapeSql(_description) + "%'";

            }
            if (!_resourceType.equals("0")) {
                ses += " and resourceTypeID=" + sqlNumber(_resourceType);
            }
            if (!_resourceTeam.equals("0")) {
                ses += " and userID in (select userID from res_teamMember where teamID=" +
                        sqlNumber(_resourceTeam) + " and delFlag=0)";
            }
            // A department filter applies only when attachDeptID is neither "no" nor "0";
            // issequenceSearch then chooses between a prefix match on the sequenceKey field from
            // position 8, which takes in every undeleted department whose key starts with it, and
            // an exact match on the ID quoted as text.
            if (!_attachDeptID.equals("no") && !"0".equals(_attachDeptID)) {
                if (!_issequenceSearch.equals("no")) {
                    ses +=
                            " and attachDepartmentID in (select departmentID from dpt_department where sequenceKey like '" +
                            escapeSql(_sequenceKey) + "%' and delFlag=0)";

                } else {
                    ses += " and attachDepartmentID = '" + escapeSql(_attachDeptID) + "'";
                }
            }
            if (!_roleID.equals("0")) {
                ses += " and userID in (select userID from org_userRoleInfo where roleID=" +
                        sqlNumber(_roleID) + ")";
            }
            ses += " and org_userinfo.delflag<>1 ";
            // ses begins with " and", so it joins the WHERE clause of both base queries directly.
            sql = sql + ses;
            sqlCount = sqlCount + ses;
        }
        // suserid goes both to the service and back to the page.
        hashMap.put("suserid", suserid);
        hashMap.put("sql", sql);
        hashMap.put("sqlCount", sqlCount);
        hashMap.put("sqlForProject", sqlForProject);
        try {
            CommandResponse commandResponse =
                tran.doProcess(hashMap, "searchUserForSourceTeamControl",
                               "searchUserService", user);
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            } else {
                if (commandResponse.getFailFlag()) {
                    request.setAttribute("errorMessage",
                                         "调用错误信息!" +
                                         commandResponse.getRetMsg());
                    return actionMapping.findForward("error");
                } else if (commandResponse.getIsException()) {
                    request.setAttribute("errorMessage",
                                         "调用异常信息!" +
                                         commandResponse.getRetMsg());
                    return actionMapping.findForward("error");
                } else {
                    // The data map must supply "userList" as a List, "pageTotal" as an Integer and
                    // "suserlist" as an ArrayList to pass the casts.
                    HashMap map = commandResponse.getData();
                    request.setAttribute("userList",
                                         (List) map.get("userList"));
                    request.setAttribute("pageTotal",
                                         (Integer) map.get("pageTotal"));
                    request.setAttribute("htForProjectDate",
                                         map.get("htForProjectDate"));
                    request.setAttribute("projectID", projectID);
                    request.setAttribute("suserlist",
                                         (ArrayList) map.get("suserlist"));
                    // Both renderings come from the same userList, and removing \n, \t and \r
                    // leaves each as a single line of text for the page.
                    ResourceTeamMainXML member = new ResourceTeamMainXML();
                    String out =
                        member.getGanteView((List) map.get("userList")).
                        replaceAll("\n", "").
                        replaceAll("\t", "").replaceAll("\r", "");
                    String out2 =
                        member.
                        getSearchUserList((List) map.get("userList")).
                        replaceAll("\n", "").replaceAll("\t", "").
                        replaceAll("\r", "");

                    request.setAttribute("gante", out);
                    request.setAttribute("tree", out2);
                    request.setAttribute("suserid", suserid);
                    request.setAttribute("susername", susername);
                    return actionMapping.findForward("success");
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return actionMapping.findForward("error");

        }

    }
}
