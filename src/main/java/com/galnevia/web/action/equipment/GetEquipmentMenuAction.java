/*
 * Loads the menu settings for one equipment group. It reads the group and equipment IDs from the
 * request and asks equipmentService's getEquipmentMenu command for the current user's display
 * flags. It then places the IDs, the user ID, three flags and a message into request attributes
 * for the success view. Each failure path sets errorMessage and forwards to error instead.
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

public class GetEquipmentMenuAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();	//中转命令
        String equipmentgroupID = request.getParameter("equipmentgroupID");
        String equipmentID = request.getParameter("equipmentID");
        // Request attributes win over query parameters: if an earlier action in the same request
        // stored equipmentgroupID, both IDs are read from attributes, so that action must also
        // store equipmentID.
        if(null!=request.getAttribute("equipmentgroupID")){
        	equipmentgroupID = request.getAttribute("equipmentgroupID").toString();
        	equipmentID = request.getAttribute("equipmentID").toString();
        }
        // Only the group ID and the user ID go to the service; equipmentID is only carried through
        // to the view.
        HashMap paraMap = new HashMap();
        paraMap.put("equipmentgroupID",equipmentgroupID);
        paraMap.put("userID", userInfo.getUserID());
        try {
            CommandResponse cmdRsp = tranUtil.doProcess(paraMap, "getEquipmentMenu", "equipmentService",
                userInfo);
            if (cmdRsp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            if (cmdRsp.getFailFlag()) { //返回不成功
                
                request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRsp.getIsException()) { //返回异常信息
                request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap map = cmdRsp.getData();
            request.setAttribute("equipmentgroupID", equipmentgroupID);
            request.setAttribute("equipmentID",equipmentID);
            request.setAttribute("userID", userInfo.getUserID());
            // All three flags are expected in the returned data map and are passed on as text.
            request.setAttribute("displayFlag",map.get("displayFlag").toString());
            request.setAttribute("displayFlag1",map.get("displayFlag1").toString());
            request.setAttribute("displayFlag2",map.get("displayFlag2").toString());
            // A success message already set by an earlier action, or a message request parameter,
            // takes precedence; the service's return message is shown only when neither exists.
            if(null==request.getAttribute("successMessage")&&null==request.getParameter("message")) {
            	request.setAttribute("successMessage", cmdRsp.getRetMsg());
            }
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
