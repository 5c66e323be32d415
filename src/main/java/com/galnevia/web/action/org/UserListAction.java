/*
 * Loads the list-view configuration for users from "myUserService" and publishes it as request
 * attributes for the "success" view. That configuration covers the field list, saved and view
 * filters, tree views and field settings. fromType picks the command: "relation" uses
 * "getUserViewFieldForRel" and any other value uses "getUserViewField". objectID, viewFilter
 * (defaulted to "") and fromType go into the input. mainEntityID, mainEntityInstanseID, relationID
 * and isMainEntity are only echoed back as request attributes. The error handling matches the
 * other actions: null, fail flag, exception flag or CommandException leads to "error" with a
 * message.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserListAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

       
      //关系所需系
        String appParam = request.getParameter("fromType");    //类型(关系)
        if (appParam == null) {
            appParam = "";
        }
        String appParam0 = request.getParameter("mainEntityID");
        if (appParam0 == null) {
            appParam0 = "";
        }
        String appParam1 = request.getParameter("mainEntityInstanseID");
        if (appParam1 == null) {
            appParam1 = "";
        }
        String appParam2 = request.getParameter("relationID");
        if (appParam2 == null) {
            appParam2 = "";
        }
        
        // isMainEntity is echoed as received, so it may be null, unlike the other relationship
        // parameters.
        String appParam3 = request.getParameter("isMainEntity");//是否为主体对象

        request.setAttribute("isMainEntity", appParam3);
        request.setAttribute("fromType", appParam);
        request.setAttribute("mainEntityID", appParam0);
        request.setAttribute("mainEntityInstanseID", appParam1);
        request.setAttribute("relationID", appParam2);
        
        String viewFilter = request.getParameter("viewFilter");//ID
        if (viewFilter == null) {
            viewFilter = "";
        }
        // objectID is not defaulted. It is parsed below, so it must be present and numeric.
        String objectID = request.getParameter("objectID");

        HashMap indata = new HashMap();
        indata.put("objectID", objectID);
        indata.put("viewFilter", viewFilter);
        indata.put("fromType",appParam);
        CommandResponse res = null;
        try {
            // A non-numeric objectID throws NumberFormatException here. That is not caught by the
            // CommandException handler, so no "error" forward is chosen.
            int iObjectID = Integer.parseInt(objectID);
            // The object ID is set on the same TranUtil instance before doProcess uses it.
            util.setObjectId(Integer.parseInt(objectID));
            String orgItem="getUserViewField";
            // For example, fromType "relation" selects "getUserViewFieldForRel", while "" or any
            // other value keeps "getUserViewField".
            if("relation".equals(appParam)){
            	orgItem="getUserViewFieldForRel";
            }
            res = util.doProcess(indata, orgItem, "myUserService", userInfo);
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
                HashMap outdate = res.getData();
                request.setAttribute("fieldList", (List) outdate.get("fieldList"));
                // These casts throw ClassCastException if the service stores a value of another
                // type under the key. A missing key just gives a null attribute.
                request.setAttribute("lastFilter", (String) outdate.get("lastFilter"));
                request.setAttribute("userFilters", (List) outdate.get("userFilters"));
                request.setAttribute("viewFilterList", (List) outdate.get("viewFilterList"));
                request.setAttribute("treeViewList", (ArrayList) outdate.get("treeViewList"));
                // The view's viewFilter attribute comes from the service result, not from the
                // viewFilter request parameter read above.
                request.setAttribute("viewFilter", (String) outdate.get("viewFilter"));
                request.setAttribute("fieldConfig", (Hashtable) outdate.get("fieldConfig"));
                return mapping.findForward("success");
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
