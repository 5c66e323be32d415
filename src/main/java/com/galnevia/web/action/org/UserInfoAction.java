/*
 * Loads the data for a user work-item page from the "getUser" command of "myUserService" and
 * copies it into request attributes for the "success" view. The relationship context (fromType,
 * mainEntityID, mainEntityInstanseID, relationID) defaults to "" when missing. That context is
 * echoed back as request attributes and also sent in the command input, along with objectID,
 * workItemID and isMainEntity. When fromType is "relation", the related simple-object fields come
 * from the returned "simpobj" map; otherwise fixed placeholders are set. A null response, fail
 * flag, exception flag or CommandException each leads to "error" with a message.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserInfoAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        //得到参数
        String objectID = request.getParameter("objectID");
        String workItemID = request.getParameter("workItemID");
        // workItemID must be present, since equals is called on it. An empty value becomes "0"
        // before being sent.
        if (workItemID.equals("")) {
            workItemID = "0";
        }

        //关系所需系
        String appParam0 = request.getParameter("mainEntityID");
        if (appParam0 == null) {
            appParam0 = "";
        }
        String appParam1 = request.getParameter("mainEntityInstanseID");
        if (appParam1 == null) {
            appParam1 = "";
        }
        // isMainEntity is the one parameter not defaulted. When absent it goes into the input map
        // as null.
        String appParam2 = request.getParameter("isMainEntity");//是否是主体对象
        String appParam3 = request.getParameter("relationID");
        if (appParam3 == null) {
            appParam3 = "";
        }
        String appParam = request.getParameter("fromType");    //类型(关系)
        if (appParam == null) {
            appParam = "";
        }
        request.setAttribute("fromType", appParam);
        request.setAttribute("mainEntityID", appParam0);
        request.setAttribute("mainEntityInstanseID", appParam1);
        request.setAttribute("relationID", appParam3);
        HashMap indata = new HashMap();
        indata.put("isMainEntity", appParam2);
        indata.put("objectID", objectID);
        indata.put("workItemID", workItemID);
        indata.put("fromType", appParam);
        indata.put("mainEntityID", appParam0);
        indata.put("mainEntityInstanseID", appParam1);
        indata.put("relationID", appParam3);
        CommandResponse res = null;
        try {
            res = util.doProcess(indata, "getUser", "myUserService", userInfo);
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (res.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return mapping.findForward("error");
            } else if (res.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return mapping.findForward("error");
            } else {
                // Each attribute is copied by key from the result map. A missing key gives a null
                // attribute, and a value of another type makes its cast throw ClassCastException.
                HashMap outdate = res.getData();
                request.setAttribute("statlist", (ArrayList) outdate.get("statlist"));
                request.setAttribute("typelist", (ArrayList) outdate.get("typelist"));
                request.setAttribute("workItemData", (WorkitemForm) outdate.get("workItemData"));
                request.setAttribute("fieldConfig", (Hashtable) outdate.get("fieldConfig"));
                request.setAttribute("access", (WorkitemAccess) outdate.get("access"));
                request.setAttribute("statCfgList", (Hashtable) outdate.get("statCfgList"));
                request.setAttribute("initStatCfg", (Hashtable) outdate.get("initStatCfg"));
                // These four entries are copied without a cast, so any type the service returns is
                // passed to the view.
                request.setAttribute("workDeptList", outdate.get("workDeptList"));
                request.setAttribute("roleList", outdate.get("roleList"));
                request.setAttribute("userRoleList", outdate.get("userRoleList"));
                request.setAttribute("resourcetype", outdate.get("resourcetype"));
                request.setAttribute("exptUserRoleList", outdate.get("exptUserRoleList"));

                // In the relation branch the service must return a "simpobj" map with non-null
                // simpobjID, simpobjName and propertyName, because toString is called on each.
                if ("relation".equals(appParam)) {
                    HashMap simpobjList = (HashMap) outdate.get("simpobj");
                    request.setAttribute("simpobjID", simpobjList.get("simpobjID").toString());
                    request.setAttribute("simpobjName", simpobjList.get("simpobjName").toString());
                    request.setAttribute("propertyName", simpobjList.get("propertyName").toString());
                } else {
                    // Non-relation requests get simpobjID "-1" and an empty name and property, so
                    // the view always finds all three attributes set.
                    request.setAttribute("simpobjID", "-1");
                    request.setAttribute("simpobjName", "");
                    request.setAttribute("propertyName", "");
                }
                return mapping.findForward("success");
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
