/*
 * Deletes transfer records by sending every value of the repeated transferID parameter, as a list,
 * to the "deleteTransferInfo" command of "loreTransferService". It routes the outcome to the
 * "error" or "success" forward with the same three response checks used across these actions, plus
 * a catch for CommandException.
 */
package com.galnevia.web.action.wbs.loreTransfer;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteTransferInfoAction extends Action{

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        // projectID only scopes the TranUtil call; it is not put into the map sent to the service.
        tranUtil.setProjectId(Integer.parseInt(request.getParameter("projectID")));
        // getParameterValues returns null when no transferID is submitted; the list then stays
        // empty and an empty list is still sent.
        String[] items = request.getParameterValues("transferID");
        List itemList = new ArrayList();
        if(items != null){
            for(int i=0;i<items.length;i++){
                // IDs are kept as strings, unparsed: ?transferID=3&transferID=7 yields ["3", "7"].
                itemList.add(items[i]);
            }
        }
        HashMap ht = new HashMap();
        ht.put("transferID",itemList);
        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"deleteTransferInfo","loreTransferService",userInfo);
            if (response_ == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (response_.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response_.getRetMsg());
                return mapping.findForward("error");
            }
            if (response_.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + response_.getRetMsg());
                return mapping.findForward("error");
            }
            // No request attributes are set on success, so the target view gets only what the
            // request already carries.
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

}
