/*
 * Fetches the equipment type tree from equipmentService's getEquipmentTypeTree command and passes
 * its xmlStr text and display flag to the success view. It forwards to error with a message when
 * the call returns nothing, fails, reports an exception or throws CommandException.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetEquipmentTypeTreeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();	//中转命令
        // No parameters are sent; the command works only from the session's user info passed
        // alongside.
        HashMap paraMap = new HashMap();
        try {
            CommandResponse cmdRsp = tranUtil.doProcess(paraMap, "getEquipmentTypeTree", "equipmentService",
                userInfo);
            if (cmdRsp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            // The checks run in the order null, fail flag, exception flag, so a response flagged
            // both failed and exceptional is reported as a call error.
            if (cmdRsp.getFailFlag()) { //返回不成功
                
                request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRsp.getIsException()) { //返回异常信息
                request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap map = cmdRsp.getData();
            // Both values are cast to String, so the service must put strings under these keys; a
            // missing key yields a null attribute.
            request.setAttribute("displayFlag", (String)map.get("displayFlag"));
            request.setAttribute("xmlStr", (String)map.get("xmlStr"));
            request.setAttribute("successMessage", cmdRsp.getRetMsg());
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
