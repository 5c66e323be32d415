/*
 * Loads the user list of a work item state through the "getStatUserList" command of
 * "workItemService4Vocation" and renders it through a Struts forward instead of writing a reply
 * directly. On success the list is placed in the request as statUserList and the "success" forward
 * is used. Every failure sets errorMessage and uses the "error" forward.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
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
 * 获取工作项状态用户列表。
 * 
 */
public class GetStatUserListAction extends Action {
    /* 非 Javadoc
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm,HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil t = new TranUtil();
        UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
        String objectID = request.getParameter("objectID");
        String objtype = request.getParameter("objtype");
        HashMap htParam = new HashMap();
        htParam.put("objectID", objectID);
        htParam.put("objtype", objtype);
        try {
            CommandResponse res = null;
            // objectID and objtype are passed as read, null included, in the parameter map.
            res = t.doProcess(htParam, "getStatUserList", "workItemService4Vocation", userinfo);
            // Each failure kind gets its own message prefix, so the error page shows which check
            // failed.
            if(res == null){
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            }else if(res.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
                return actionMapping.findForward("error");
            }else if(res.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
                return actionMapping.findForward("error");
            }else{
                // The list is stored under the same name it has in the command data.
                request.setAttribute("statUserList",(List)res.getData().get("statUserList"));
                return actionMapping.findForward("success");
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        }
    }
}
