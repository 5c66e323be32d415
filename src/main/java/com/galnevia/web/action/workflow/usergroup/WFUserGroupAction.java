/*
 * Serves the user-group screens of a Struts web layer: listing, viewing and editing, adding or
 * updating, deleting, searching, managing a group's members and reordering them. Each handler
 * takes the "userInfo" object from the session and packs request parameters into a HashMap. It
 * then passes the map to TranUtil.doProcess with an operation name and the "wfUserGroupService"
 * bean name, and turns a null, failed or exception response into a CommandException. Results go
 * into request attributes before a named forward is returned; any exception sets "errorMessage"
 * and forwards to "error". doAddOrUpdate, addGroupUsers and removeGroupUsers leave the group id in
 * a request attribute, which toEdit and getGroupUserList fall back to when no usable groupId
 * parameter arrives.
 */
package com.galnevia.web.action.workflow.usergroup;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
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
 * As a DispatchAction, the handler to run is chosen by name from a request parameter set in the
 * Struts mapping, so each public handler must keep the (mapping, form, request, response)
 * signature to stay reachable.
 */
public class WFUserGroupAction extends DispatchAction {

    public WFUserGroupAction() {
    }

    /**
     * 跳转列表页
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward toList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // If the session holds no "userInfo" attribute, user is null and is still handed to
            // doProcess; the cast fails with ClassCastException if the attribute holds another
            // type, which the catch below turns into the error page.
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            //发送事务请求
            CommandResponse commandResponse = thTran.doProcess(hm, "getGroupList", "wfUserGroupService", user);
            // The null check must come first so the flag getters below are never called on null;
            // both flag checks raise CommandException with the service's own message, which the
            // catch block shows to the user.
            if (commandResponse == null) {
                throw new CommandException("没有完成调用");  //调用返回对象（null）异常
            }
            if (commandResponse.getFailFlag()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的错误信息
            }
            if (commandResponse.getIsException()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的异常信息    
            }

            //根据事务响应对象可获取事务返回数据
            HashMap out = commandResponse.getData();
            //把页面呈现数据值传到jsp页面上
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
            // The list is passed through exactly as the service put it in its data map, under the
            // key the list page reads.
            request.setAttribute("groupList", out.get("groupList"));
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the CommandExceptions thrown above, lands here, so the
            // error page shows whatever getMessage returns, which can be null for some exceptions.
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toListPage");
    }

    /**
     * 跳转编辑页面
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward toEdit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            // RequestUtils returns the default 0 when the parameter is absent, so 0 means no id
            // came from the request.
            int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
            if (groupId == 0) {
                // After a new group is created, doAddOrUpdate stores the generated id as a request
                // attribute before returning its "toEdit" forward; reading it here lets the edit
                // page load that group even though no groupId parameter was sent.
                Object obj = request.getAttribute("groupId");
                if (obj != null) {
                    // The cast relies on the attribute being an Integer, which doAddOrUpdate
                    // ensures by autoboxing an int; any other type throws and goes to the error
                    // page.
                    groupId = (Integer) obj;
                }
            }
            // If neither the parameter nor the attribute gives an id, 0 is sent to the service as
            // is.
            hm.put("groupId", groupId);
            //发送事务请求
            CommandResponse commandResponse = thTran.doProcess(hm, "getGroupInfoById", "wfUserGroupService", user);
            if (commandResponse == null) {
                throw new CommandException("没有完成调用");  //调用返回对象（null）异常
            }
            if (commandResponse.getFailFlag()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的错误信息
            }
            if (commandResponse.getIsException()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的异常信息    
            }

            //根据事务响应对象可获取事务返回数据
            HashMap out = commandResponse.getData();
            
            //把页面呈现数据值传到jsp页面上
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
            // Without an operType parameter the page gets "view"; the value is passed through
            // unchecked.
            request.setAttribute("operType", RequestUtils.getStringParameter(request, "operType", "view"));
            // The service returns the group under "GroupBaseInfoMap", but the page reads it as
            // "GroupInfoMap".
            request.setAttribute("GroupInfoMap", out.get("GroupBaseInfoMap"));
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toEditPage");
    }

    /**
     * 执行添加或修改操作
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward doAddOrUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            // groupId decides between update and add: a nonzero id is an existing group, while 0
            // (absent) means a new one, as the branch after the call shows.
            int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
            // Missing name and remark become empty strings, so the service never receives null for
            // them.
            String groupName = RequestUtils.getStringParameter(request, "groupName", "");
            String remark = RequestUtils.getStringParameter(request, "remark", "");

            hm.put("groupId", groupId);
            hm.put("groupName", groupName);
            hm.put("remark", remark);
            //发送事务请求
            CommandResponse commandResponse = thTran.doProcess(hm, "addOrUpdateGroup", "wfUserGroupService", user);
            if (commandResponse == null) {
                throw new CommandException("没有完成调用");  //调用返回对象（null）异常
            }
            if (commandResponse.getFailFlag()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的错误信息
            }
            if (commandResponse.getIsException()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的异常信息    
            }

            //把页面呈现数据值传到jsp页面上
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());

            //根据事务响应对象可获取事务返回数据
            if (groupId != 0) {
                // An update needs no new id, so control returns to the list forward.
                return mapping.findForward("toList");
            } else {
                // For a new group the service must return the generated id under "groupId"; if it
                // is missing, the unboxing throws NullPointerException and the request ends on the
                // error page.
                HashMap out = commandResponse.getData();
                // The id is unboxed and then re-boxed by setAttribute, so it stays an Integer. For
                // example, a returned 17 is stored as attribute 17, which toEdit casts back and
                // uses when no groupId parameter is present.
                request.setAttribute("groupId", ((Integer) out.get("groupId")).intValue());
                return mapping.findForward("toEdit");
            }

        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * 删除组
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward doDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            // The parameter is named "groupsID", unlike the "groupId" used elsewhere, and holds a
            // comma-separated list of ids.
            String groupsId = RequestUtils.getStringParameter(request, "groupsID", "");
            // Splitting "3,5" gives ["3","5"] and the list [3,5]. An empty parameter gives [""],
            // and new Integer("") throws NumberFormatException. Spaces, as in "3, 5", also fail to
            // parse. Both cases end on the error page.
            String[] groupsList = groupsId.split(",");
            List groupList = new ArrayList();
            for (int i = 0; i < groupsList.length; i++) {
                groupList.add(new Integer(groupsList[i]));
            }
            hm.put("groupList", groupList);
            // callService applies the same null, fail-flag and exception checks that the other
            // handlers write inline.
            CommandResponse commandResponse = this.callService(hm, "delGroups", "wfUserGroupService", user);
            // Only displayFlag is set here; the list itself is not reloaded by this handler.
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());

        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toList");
    }

    /**
     * 跳转查询界面
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward toSearch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            // An empty map is sent, so the service gets no search criteria and only the display
            // flag is used.
            CommandResponse commandResponse = this.callService(hm, "toSearchPage", "wfUserGroupService", user);
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toSearchPage");
    }

    /**
     * 执行查询操作
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward doSearch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            // Each filter defaults to an empty string, so blank search fields reach the service as
            // "" rather than null.
            String groupName = RequestUtils.getStringParameter(request, "groupName", "");
            String containUserName = RequestUtils.getStringParameter(request, "containUserName", "");
            String containUserCode = RequestUtils.getStringParameter(request, "containUserCode", "");
            String isUsed = RequestUtils.getStringParameter(request, "isUsed", "");

            hm.put("groupName", groupName);
            hm.put("containUserName", containUserName);
            hm.put("containUserCode", containUserCode);
            hm.put("isUsed", isUsed);
            CommandResponse commandResponse = this.callService(hm, "searchGroup", "wfUserGroupService", user);
            //根据事务响应对象可获取事务返回数据
            HashMap out = commandResponse.getData();

            //把页面呈现数据值传到jsp页面上
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
            // Results use the same "groupList" attribute and "toListPage" forward as toList, so
            // one list page shows both the full list and the search results.
            request.setAttribute("groupList", out.get("groupList"));
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toListPage");
    }

    /**
     * 向用户组添加用户
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward addGroupUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
            // usersId is a comma-separated list of user ids; an empty or non-numeric entry fails
            // in the loop below with NumberFormatException.
            String strUsersId = RequestUtils.getStringParameter(request, "usersId", "");
            String[] usersArray = strUsersId.split(",");
            List usersList = new ArrayList();
            for (int i = 0; i < usersArray.length; i++) {
                usersList.add(new Integer(usersArray[i]));
            }

            // The service receives the members under "userList" as a List of Integer alongside the
            // int groupId.
            hm.put("groupId", groupId);
            hm.put("userList", usersList);
            CommandResponse commandResponse = this.callService(hm, "addGroupUsers", "wfUserGroupService", user);
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
            // The group id is put back as a request attribute so getGroupUserList can find it when
            // the next request carries no groupId parameter.
            request.setAttribute("groupId", groupId);
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toGroupUserList");
    }

    /**
     * 获取组成员列表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getGroupUserList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
            if (groupId == 0) {
                // The attribute is set by addGroupUsers or removeGroupUsers; an unboxed null would
                // throw, so it is checked before assignment.
                Integer groupIdObj = (Integer) request.getAttribute("groupId");
                if (groupIdObj != null) {
                    groupId = groupIdObj;
                }
            }
            hm.put("groupId", groupId);
            //发送事务请求
            CommandResponse commandResponse = thTran.doProcess(hm, "getGroupUsersByGroupId", "wfUserGroupService", user);
            if (commandResponse == null) {
                throw new CommandException("没有完成调用");  //调用返回对象（null）异常
            }
            if (commandResponse.getFailFlag()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的错误信息
            }
            if (commandResponse.getIsException()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的异常信息    
            }
            //根据事务响应对象可获取事务返回数据
            HashMap out = commandResponse.getData();

            //把页面呈现数据值传到jsp页面上
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
            // groupId is echoed to the page so later add, remove or sort requests can send it
            // back.
            request.setAttribute("groupId", groupId);
            // The service key "groupUsersList" is exposed to the page as "groupUserList".
            request.setAttribute("groupUserList", out.get("groupUsersList"));
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toGroupUserListPage");
    }

    /**
     * 删除用户组中的用户
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward removeGroupUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            HashMap hm = new HashMap();

            int groupId = RequestUtils.getIntParameter(request, "groupId", 0);
            // Uses the same parsing as addGroupUsers: "4,9" becomes [4,9], and an empty value
            // fails before any service call.
            String strUsersId = RequestUtils.getStringParameter(request, "usersId", "");
            String[] usersArray = strUsersId.split(",");
            List usersList = new ArrayList();
            for (int i = 0; i < usersArray.length; i++) {
                usersList.add(new Integer(usersArray[i]));
            }

            hm.put("groupId", groupId);
            hm.put("userList", usersList);
            CommandResponse commandResponse = this.callService(hm, "removeGroupUsers", "wfUserGroupService", user);
            request.setAttribute("displayFlag", commandResponse.getDisplayFlag());
            // As in addGroupUsers, the id is kept so the member list can be shown again for the
            // same group.
            request.setAttribute("groupId", groupId);
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toGroupUserList");
    }

    /**
     * 用户排序
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward sortUserList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
            TranUtil thTran = new TranUtil();
            // These are read with plain getParameter, so they can be null and are passed to the
            // service as raw strings; note the lower-case "groupid" key.
            String sequenceStr = request.getParameter("sequenceStr");
            String groupid = request.getParameter("groupid");
            HashMap hm = new HashMap();

            hm.put("sequenceStr", sequenceStr);
            hm.put("groupid", groupid);

            //发送事务请求
            CommandResponse commandResponse = thTran.doProcess(hm, "sortUserList", "wfUserGroupService", user);
            if (commandResponse == null) {
                throw new CommandException("没有完成调用");  //调用返回对象（null）异常
            }
            if (commandResponse.getFailFlag()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的错误信息
            }
            if (commandResponse.getIsException()) {
                throw new CommandException(commandResponse.getRetMsg());  //调用返回的异常信息    
            }

            //根据事务响应对象可获取事务返回数据
            HashMap out = commandResponse.getData();

            // The service's "returnVal" must be a String, or the cast throws; it is appended
            // verbatim, so "true" produces the body {success:true}.
            String result = (String) out.get("returnVal");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{");
            stringBuffer.append("success:");
            stringBuffer.append(result);
            stringBuffer.append("}");
            PrintWriter printWriter = response.getWriter();
            printWriter.write(stringBuffer.toString());
            // Closing the writer commits the response, so the body above is all the client
            // receives.
            printWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        // Returning null tells Struts not to forward, because the response has already been
        // written directly.
        return null;
    }

    /**
     * 执行事务方法
     *
     * @param hm
     * @param declaringTypeName 调用方法
     * @param className 对应spring配置文件中bean的id
     * @return
     */
    private CommandResponse callService(HashMap hm, String declaringTypeName, String className, UserInfo user) throws CommandException {
        // Shared by doDelete, toSearch, doSearch, addGroupUsers and removeGroupUsers, so each of
        // them either gets a usable response or falls into its catch block.
        TranUtil thTran = new TranUtil();
        CommandResponse commandResponse = thTran.doProcess(hm, declaringTypeName, className, user);
        if (commandResponse == null) {
            throw new CommandException("没有完成调用");  //调用返回对象（null）异常
        }
        // Both a fail flag and an exception flag are reported with the service's retMsg, so
        // callers cannot tell the two cases apart.
        if (commandResponse.getFailFlag()) {
            throw new CommandException(commandResponse.getRetMsg());  //调用返回的错误信息
        }
        if (commandResponse.getIsException()) {
            throw new CommandException(commandResponse.getRetMsg());  //调用返回的异常信息
        }

        // The returned response is never null and has neither flag set, so callers can read
        // getData and getDisplayFlag without further checks.
        return commandResponse;
    }
}
