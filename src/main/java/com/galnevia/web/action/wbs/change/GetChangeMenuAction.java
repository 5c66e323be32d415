/*
 * Serves the change menu page. It takes the logged-in user from the session and resolves changeID
 * and projectID from request attributes or parameters. It then sends changeID, userID and fromType
 * to the getChangeMenu command of changeService through TranUtil.doProcess. A null, failed or
 * exceptional response, or a CommandException, sets errorMessage and forwards to "error".
 * Otherwise the returned demandAccess and the resolved identifiers become request attributes and
 * control forwards to "success".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetChangeMenuAction extends Action {
    public GetChangeMenuAction() {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo =
            (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        //流程参数
        String changeID = request.getParameter("changeID");
        // A request attribute overrides the parameter of the same name, so an action that forwards
        // here after setting changeID decides which change is shown.
        if(request.getAttribute("changeID")!=null)
            changeID = request.getAttribute("changeID").toString();
        String projectID = request.getParameter("projectID");
        if(request.getAttribute("projectID")!=null)
            projectID = request.getAttribute("projectID").toString();
        // An absent or empty projectID becomes "0"; it is only echoed to the page and is never put
        // into the service input map.
        if(projectID==null||projectID.equals("")){
            projectID = "0";
        }
        String fromType = request.getParameter("fromType");

        // Input map for the service command; the userID comes from the session user, not from the
        // request.
        HashMap retMap = new HashMap();
        retMap.put("changeID", changeID);
        retMap.put("userID", userInfo.getUserID());//当前用户
        retMap.put("fromType", fromType);
        try{
            //返回值
          CommandResponse ret = util.doProcess(retMap, "getChangeMenu", "changeService",
                                               userInfo);
            // The checks run in this order and the first match wins: no response, then the fail
            // flag, then the exception flag. Each sets a differently prefixed errorMessage and
            // forwards to "error".
            if (ret == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (ret.getFailFlag()) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            } else if (ret.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            }
            //权限控制

            request.setAttribute("demandAccess",
                                 (DemandAccess)ret.getData().get("demandAccess"));

            request.setAttribute("changeID", changeID);
            request.setAttribute("projectID", projectID);
            request.setAttribute("fromType", fromType);
            request.setAttribute("userID", userInfo.getUserID());
            // retMsg becomes successMessage only when no earlier action set one and no message
            // parameter was passed, so a message from a forwarding action is kept.
            if (request.getAttribute("successMessage") == null &&
                request.getParameter("message") == null)
                request.setAttribute("successMessage", ret.getRetMsg());
            return mapping.findForward("success");
        }
        catch(CommandException ce){
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
