/*
 * Serves a Struts request for a work item's toolbar access. It reads the user from the session and
 * the objectID and workItemID request parameters, picks a command name from the numeric objectID,
 * and runs that command on "myWorkItemService" through TranUtil. On success it puts the returned
 * access object and displayFlag on the request and uses the "success" forward. A null, failed or
 * exceptional response, a CommandException or an unparsable objectID leads to the "error" forward
 * with an errorMessage attribute.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 工作项目工具条动作类
 *
 */
public class WorkItemTransformToolbarAction extends Action {
    @Override
    @SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {

        // The session's "userInfo" attribute is read without a null check and passed unchanged to
        // whichever doProcess call runs.
        HttpSession session = request.getSession();
        TranUtil tu = new TranUtil();
        // 取用户信息
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        // 对象类型
        String objecttype = request.getParameter("objectID");
        // 对象标识
        String objectid = request.getParameter("workItemID");

        // 填充HashMap数据结构
        HashMap hs = new HashMap();
        // The map keys repeat the request parameter names, and projectID is always sent as an
        // empty string.
        hs.put("objectID", objecttype);
        hs.put("projectID","");
        hs.put("workItemID",objectid);

        try {
            CommandResponse rsp = null;
            // A missing or non-numeric objectID throws NumberFormatException here. The catch below
            // sends it to the error view.
            int objType = Integer.parseInt(objecttype);
            // Every branch sets the same object id on TranUtil before calling doProcess, so only
            // the command name differs. Types 2001 to 2010 each have their own command; for
            // example, 2003 runs "getWorkItemAccessForsimp3".
            if (objType == 2001) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp1", "myWorkItemService", userInfo);
            } else if (objType == 2002) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp2", "myWorkItemService", userInfo);
            } else if (objType == 2003) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp3", "myWorkItemService", userInfo);
            } else if (objType == 2004) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp4", "myWorkItemService", userInfo);
            } else if (objType == 2005) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp5", "myWorkItemService", userInfo);
            } else if (objType == 2006) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp6", "myWorkItemService", userInfo);
            } else if (objType == 2007) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp7", "myWorkItemService", userInfo);
            } else if (objType == 2008) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp8", "myWorkItemService", userInfo);
            } else if (objType == 2009) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp9", "myWorkItemService", userInfo);
            } else if (objType == 2010) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp10", "myWorkItemService", userInfo);
            } else if (objType > 2010 ) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccessForsimp", "myWorkItemService", userInfo);
            } else if (objType >= 500 && objType < 1000) {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getTsAccess", "myWorkItemService", userInfo);
            } else {
                tu.setObjectId(objType);
                rsp = tu.doProcess(hs, "getWorkItemAccess", "myWorkItemService", userInfo);
            }
            // Every branch assigns rsp, so this check fires only when doProcess itself returns
            // null.
            if (rsp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            // 失败
            if (rsp.getFailFlag()) {
                // The fail flag is checked before the exception flag, so a response with both
                // flags set shows the failure prefix.
                request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
                return mapping.findForward("error");
            }
            // 异常
            if (rsp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap hsrt = rsp.getData();
            // A missing "access" entry just stores null, while an entry of another type makes this
            // cast throw ClassCastException.
            request.setAttribute("access", (WorkitemAccess) hsrt.get("access"));
            request.setAttribute("displayFlag", hsrt.get("displayFlag"));
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        } catch (NumberFormatException nfe) {
            request.setAttribute("errorMessage", "未知的错误信息!" + nfe.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
