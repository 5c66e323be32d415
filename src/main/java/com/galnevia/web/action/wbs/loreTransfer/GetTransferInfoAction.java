/*
 * Loads one transfer record for display. It passes transferID and versionType to the
 * "getTransferInfo" command of "loreTransferService". If all response checks pass, it puts the
 * returned LoreTransferVO and the display flag into request attributes for the "success" view. Any
 * failed check or CommandException stores errorMessage and forwards to "error" instead.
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

public class GetTransferInfoAction extends Action{

    public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        // projectID is parsed only to scope the call and throws NumberFormatException if it is
        // absent or non-numeric.
        tranUtil.setProjectId(Integer.parseInt(request.getParameter("projectID")));
        String versionType = request.getParameter("versionType");
        // Unlike the add action, transferID stays a raw string here, and the map gets null when
        // the parameter is absent.
        String transferId = request.getParameter("transferID");

        HashMap ht = new HashMap();
        ht.put("transferID", transferId);
        // versionType is passed through unchanged, including null when it is not submitted.
        ht.put("versionType", versionType);
        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"getTransferInfo","loreTransferService",userInfo);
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

            // The display flag is turned into its string form with String.valueOf so the view
            // reads a String attribute.
            request.setAttribute("displayFlag", String.valueOf(response_.getDisplayFlag()));
            // The cast throws ClassCastException if the "transferInfo" data entry holds some other
            // type.
            LoreTransferVO infoVO = (LoreTransferVO) response_.getData().get("transferInfo");
            request.setAttribute("transferInfo", infoVO);

            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");

        }

    }

}
