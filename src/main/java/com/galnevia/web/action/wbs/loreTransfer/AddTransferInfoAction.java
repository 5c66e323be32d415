/*
 * Builds a LoreTransferVO from the fields of a transfer form and submits it through TranUtil as
 * the "addTransferInfo" command of "loreTransferService". The Struts forward then depends on the
 * outcome. projectID is parsed twice: once to scope the TranUtil call and once into the VO. A null
 * response, a fail flag, an exception flag or a CommandException each store an errorMessage
 * request attribute and go to "error". Only a response that passes all three checks reaches
 * "success".
 */
package com.galnevia.web.action.wbs.loreTransfer;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.loreTransfer.vo.LoreTransferVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddTransferInfoAction extends Action{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        String projectID = request.getParameter("projectID");
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric projectID, and
        // the catch block below handles only CommandException.
        tranUtil.setProjectId(Integer.parseInt(projectID));
        
        LoreTransferVO transferInfo = new LoreTransferVO();
        transferInfo.setProjectID(Integer.parseInt(projectID));
        // transferID is parsed to an int here as well, so the same NumberFormatException case
        // applies to it.
        transferInfo.setTransferID(Integer.parseInt(request.getParameter("transferID")));
        transferInfo.setTransferName(request.getParameter("transferName"));
        transferInfo.setTransferContent(request.getParameter("transferContent"));
        transferInfo.setReceiveCorp(request.getParameter("receiveCorp"));
        transferInfo.setTransferWay(request.getParameter("transferWay"));
        // The date is passed on as the raw request string; no format is checked or parsed in this
        // action.
        transferInfo.setTransferDate(request.getParameter("transferDate"));
        transferInfo.setDescription(request.getParameter("description"));

        HashMap ht = new HashMap();
        // The filled VO is the only entry in the map handed to doProcess, under the key
        // "transferInfo".
        ht.put("transferInfo", transferInfo);
        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"addTransferInfo","loreTransferService",userInfo);
            // The null check runs first so the flag getters below are never called on a null
            // response.
            if (response_ == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            // The fail flag is tested before the exception flag, so when both are set the message
            // uses the fail prefix and the exception branch is not reached.
            if (response_.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response_.getRetMsg());
                return mapping.findForward("error");
            }
            if (response_.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + response_.getRetMsg());
                return mapping.findForward("error");
            }
            return mapping.findForward("success");

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
