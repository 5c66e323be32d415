/*
 * Saves an equipment group from a form post. It builds an EquipmentGroupVO from request fields, a
 * RoleAccessVO list from roleID and userID pairs, and characteristic values via ObjectCharac, then
 * runs "addEquipmentGroupInfo" on "equipmentService". An equipmentgroupID of "0" means a new
 * group: the id returned by the service is passed to the "menu" forward. Any other id means an
 * update and forwards to "success" with the service message. Service failures and caught
 * exceptions set errorMessage and forward to "error".
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.equipment.vo.EquipmentGroupVO;
import com.galnevia.process.equipment.vo.RoleAccessVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddEquipmentGroupInfoAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        String equipmentgroupID = request.getParameter("equipmentgroupID");
        EquipmentGroupVO equipmentGroupVO = new EquipmentGroupVO();
        // The group id, departmentID and session user id are parsed outside the try. A missing or
        // non-numeric value therefore throws out of execute instead of reaching the error forward.
        equipmentGroupVO.setEquipmentgroupid(Integer
                .parseInt(equipmentgroupID));
        equipmentGroupVO.setEquipmentgroupname(request
                .getParameter("equipmentgroupname"));
        equipmentGroupVO.setDescription(request.getParameter("description"));
        equipmentGroupVO.setDepartmentid(Integer.parseInt(request
                .getParameter("departmentID")));
        // The modify date is stamped on the server and the modifier is taken from the session
        // user, not from the form.
        equipmentGroupVO.setModifydate(DateUtil.getTimeNow(new Date()));
        equipmentGroupVO.setModifyperson(Integer.parseInt(userInfo.getUserID()));
        HashMap param = new HashMap();
        param.put("vo", equipmentGroupVO);
        List roleAccessList = new ArrayList();// 装备组织的角色访问列表
        RoleAccessVO roleAccessVO = null;
        // For each roleID, the user comes from a parameter named "userID" followed by that role
        // id; for example, roleID 3 reads userID3. An empty value skips that role. The parameter
        // must still be present, since equals is called on it outside the try.
        String[] roleIDList = request.getParameterValues("roleID");
        if (roleIDList != null) {
            for (int i = 0; i < roleIDList.length; i++) {
                String userid = request.getParameter("userID"
                        + roleIDList[i]);
                if (userid.equals("")) {
                    continue;
                }
                roleAccessVO = new RoleAccessVO();
                // Each access entry is tied to the group id as sent, so for a new group it carries
                // 0.
                roleAccessVO.setObjID(Long.parseLong(equipmentgroupID));
                roleAccessVO.setRoleID(Long.parseLong(roleIDList[i]));
                roleAccessVO.setUserID(Long.parseLong(request
                        .getParameter("userID" + roleIDList[i])));
                roleAccessVO.setModifyPerson(Long.parseLong(userInfo
                        .getUserID()));
                roleAccessList.add(roleAccessVO);
            }
        }
        param.put("roleList", roleAccessList);
        // 特征值
        List characList = ObjectCharac.getCharacListFromRequest(request,
                userInfo);
        param.put("characList", characList);

        CommandResponse cr = null;
        try {
            cr = tranUtil.doProcess(param, "addEquipmentGroupInfo",
                    "equipmentService", userInfo);
            // A null response, the fail flag and the exception flag are checked in that order,
            // each with its own errorMessage.
            if (cr != null) {
                if (cr.getFailFlag()) {
                    request.setAttribute("errorMessage", "\u8c03\u7528\u9519\u8bef\u4fe1\u606f!"
                            + cr.getRetMsg());
                    return mapping.findForward("error");
                }
            } else {
                request.setAttribute("errorMessage", "\u6ca1\u6709\u5b8c\u6210\u8c03\u7528");
                return mapping.findForward("error");
            }

            if (cr.getIsException()) {
                request.setAttribute("errorMessage", "\u8c03\u7528\u5f02\u5e38\u4fe1\u606f!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            /**
             * 如果equipmentgroupID==0,则新增，返回菜单框窗口 else 改，返回详细框窗口
             */
            if (equipmentgroupID.equals("0")) {
                // On the new-group path, the service data must contain "equipmentgroupID". If it
                // is absent, toString throws and the Exception catch forwards to error.
                HashMap data = cr.getData();
                request.setAttribute("equipmentgroupID", data.get(
                        "equipmentgroupID").toString());
                return mapping.findForward("menu");
            } else {
                // The service message becomes successMessage only when no successMessage attribute
                // and no "message" parameter exist already.
                if (request.getAttribute("successMessage") == null
                        && request.getParameter("message") == null)
                    request.setAttribute("successMessage", cr.getRetMsg());
                return mapping.findForward("success");
            }
        } catch (CommandException ce) {
            // Both catches use the same message prefix and forward to "error".
            request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + ce.getMessage());
            return (mapping.findForward("error"));
        } catch (Exception e) {
            request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
