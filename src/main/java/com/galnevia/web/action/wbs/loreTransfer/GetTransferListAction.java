/*
 * Fetches the transfer list of one project for display. projectID and versionType are sent to the
 * "getTransferList" command of "loreTransferService". On success the returned list and the display
 * flag are published as request attributes. Failed checks or a CommandException store errorMessage
 * and go to the "error" forward.
 */
package com.galnevia.web.action.wbs.loreTransfer;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTransferListAction extends Action{

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        String projectID = request.getParameter("projectID");
        // The parsed value only scopes TranUtil. A non-numeric or missing projectID throws
        // NumberFormatException before any service call.
        tranUtil.setProjectId(Integer.parseInt(projectID));
        String versionType = request.getParameter("versionType");
        
        HashMap ht = new HashMap();
        // The map receives the raw projectID string, not the parsed int.
        ht.put("projectID", projectID);
        ht.put("versionType", versionType);
        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"getTransferList","loreTransferService",userInfo);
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

            // String.valueOf hands the view the flag's string form.
            request.setAttribute("displayFlag", String.valueOf(response_.getDisplayFlag()));
            // The list is cast without checking its element type. The cast fails with
            // ClassCastException if the "transferList" entry is not a List.
            List transferList = (List) response_.getData().get("transferList");
            request.setAttribute("transferList", transferList);

            // Both attributes are set only on this path; error forwards carry errorMessage alone.
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");

        }

    }

}
