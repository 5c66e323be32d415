/*
 * Deletes transform entries whose IDs arrive as the repeated "ids" parameter, sending them as a
 * list to the "delTransform" command of "wbsmaintenanService". On success it hands maintainID,
 * fromType and pageUrl back to the "success" view as request attributes. Only CommandException is
 * caught; null or flagged responses store errorMessage and go to "error".
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelTransformAction extends Action{

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap ht = new HashMap();
        // These three values play no part in the service call; they are only echoed on success and
        // are stored as null when absent.
        String maintainID = request.getParameter("maintainID");
        String fromType = request.getParameter("fromType");
        String pageUrl = request.getParameter("pageUrl");

        // An absent "ids" parameter leaves the list empty, and the empty list is still sent.
        String[] items = request.getParameterValues("ids");
        ArrayList itemList = new ArrayList();
        if(items != null){
            for(int i=0;i<items.length;i++){
                // Values stay strings: ?ids=2&ids=6 yields ["2", "6"].
                itemList.add(items[i]);
            }
        }

        ht.put("ids",itemList);
        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"delTransform","wbsmaintenanService",userInfo);
            if (response_ == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (response_.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"+response_.getRetMsg());
                return mapping.findForward("error");
            }
            if (response_.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"+response_.getRetMsg());
                return mapping.findForward("error");
            }
            response_.getData();

            // The attributes are set only after all response checks pass, so the error path does
            // not carry them.
            request.setAttribute("maintainID", maintainID);
            request.setAttribute("fromType", fromType);
            request.setAttribute("pageUrl", pageUrl);
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
    }

}
