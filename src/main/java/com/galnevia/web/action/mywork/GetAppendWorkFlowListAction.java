/*
 * Shows a paged list of workflows when the old workflow engine is in use, and otherwise forwards
 * to "newWorkFlow". Page and status come from request parameters, or from request attributes set
 * by an action that forwarded here, with defaults of page 1 and status "0". They are sent to
 * mainPageService through TranUtil, and the returned list and page total are put on the request
 * for the "success" view.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  特殊流程列表显示
 */
public class GetAppendWorkFlowListAction extends Action {
    
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        
        HttpSession session = request.getSession();
        
        // The check runs before any user or paging data is read, so the new-workflow path needs
        // none of it.
        if (!WFUtils.isUseOldWF()) {
            return mapping.findForward("newWorkFlow");
        }
        
        // 取得登陆的用户信息
        UserInfo uif = (UserInfo) session.getAttribute("userInfo");
        
        TranUtil excute = new TranUtil();
        HashMap data = new HashMap();

        // A parameter wins over an attribute of the same name.
        String currentPage = request.getParameter("currentPage");
        if (currentPage == null) {
        	currentPage = (String)request.getAttribute("currentPage");
        }

        String status = request.getParameter("status");
        if (status == null) {
        	status = (String)request.getAttribute("status");
        }
        if (status == null) {
        	status = "0";
        }
        
        String pageSize = "20"; // 每页记录数
        // A missing page, the text "null" or "0" all become page 1; an empty string is kept as is.
        if (currentPage == null || currentPage.equals("null")
                || currentPage.equals("0")) {
            currentPage = "1";
        }

        data.put("currentPage", String.valueOf(currentPage));
        data.put("pageSize", String.valueOf(pageSize));
        data.put("status", String.valueOf(status));

        CommandResponse cmdRes;
        try {
            // The command gets a map of strings: currentPage, pageSize fixed at "20", and status.
            cmdRes = excute.doProcess(data, "getAppendWorkFlowLis",
                    "mainPageService", uif);
            if (cmdRes == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdRes.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + cmdRes.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRes.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + cmdRes.getRetMsg());
                return mapping.findForward("error");
            }
            // The result must hold an ArrayList under "userlist" and a String under "pageTotal"; a
            // wrong type fails the cast and lands in the generic catch.
            HashMap workFlowList = cmdRes.getData();

            request.setAttribute("appworkFlowList",
                    (ArrayList) cmdRes.getData().get("userlist"));
            
            request.setAttribute("pageTotal", (String) workFlowList
                    .get("pageTotal"));
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("currentPage", String.valueOf(currentPage));
            request.setAttribute("objectType", "99999");
            request.setAttribute("status", status);
            
            // A message set by a forwarding action, or passed as the "message" parameter, is kept
            // instead of the command's return message.
            if (request.getAttribute("successMessage") == null
            		&& request.getParameter("message") == null)
            	request.setAttribute("successMessage", cmdRes.getRetMsg());
            
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }
}
