/*
 * Loads menu data for a change through the getChangeTsMenu command of changeTsService. It takes
 * the user from the session, resolves changeID, and passes changeID, userID and fromType to
 * TranUtil.doProcess. Failure responses or a CommandException forward to "error" with an
 * errorMessage. On success the returned demandAccess, flowid and stepid, together with changeID,
 * fromType and the user's ID, are set as request attributes before forwarding to "success".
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

public class GetChangeTsMenuAction extends Action {
    public GetChangeTsMenuAction() {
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
        // An attribute left by a forwarding action takes precedence over the changeID query
        // parameter; no default is applied, so changeID may reach the service as null.
        if(request.getAttribute("changeID")!=null)
            changeID = request.getAttribute("changeID").toString();
        String fromType = request.getParameter("fromType");

        HashMap retMap = new HashMap();
        retMap.put("changeID", changeID);
        retMap.put("userID", userInfo.getUserID());//当前用户
        retMap.put("fromType", fromType);
        try{
            //返回值
          CommandResponse ret = util.doProcess(retMap, "getChangeTsMenu", "changeTsService",
                                               userInfo);
            // First matching case wins: null response, then fail flag, then exception flag, each
            // forwarding to "error" with its own message prefix.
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

            // flowid and stepid come from the service result rather than the request, so the page
            // receives the workflow position the service reports; both casts expect String values
            // in the data map.
            String flowid=(String)ret.getData().get("flowid");
            String stepid=(String)ret.getData().get("stepid");

            request.setAttribute("changeID", changeID);
            request.setAttribute("fromType", fromType);
            request.setAttribute("flowid", flowid);
            request.setAttribute("stepid", stepid);
            request.setAttribute("userID", userInfo.getUserID());
            // retMsg fills successMessage only if neither an earlier successMessage attribute nor
            // a message parameter exists.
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
