/*
 * Grants one role and user pair visitor access to an equipment group. It builds a RoleAccessVO
 * from request parameters and sends it with the raw group id to "addVisitorAccess" of
 * "equipmentAccessService". On success, the group and type ids are put back on the request for the
 * "success" view. Failed, missing or exceptional responses, and thrown exceptions, forward to
 * "error".
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.vo.RoleAccessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddVisitorAccessEquipmentAction extends Action {

    /**
     * The logger is named after the runtime class.
     */
    private ILogger log = LoggerManager.getInstance().create(getClass().getName());
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap param= new HashMap();
        String equipmentgroupID = request.getParameter("equipmentgroupID");
        String typeID = request.getParameter("typeID");
        RoleAccessVO roleAccessVO = new RoleAccessVO();
        // roleID, userID and the session user id are parsed before the try. A missing or
        // non-numeric value therefore throws out of execute rather than reaching the error
        // forward.
        roleAccessVO.setRoleID(Integer.parseInt(request.getParameter("roleID")));
        roleAccessVO.setUserID(Integer.parseInt(request.getParameter("userID")));
        // Every entry created by this action gets access type 1.
        roleAccessVO.setAccessType(1);
        roleAccessVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        // The group id is passed as the unparsed string. typeID is not sent to the service and is
        // only echoed back.
        param.put("equipmentgroupID",equipmentgroupID);
        param.put("roleAccessVO", roleAccessVO);
        CommandResponse cr = null;
        try {
            cr = tranUtil.doProcess(param, "addVisitorAccess", "equipmentAccessService", userInfo);
            if (cr != null) {
                if (cr.getFailFlag()) {
                    request.setAttribute("errorMessage", "\u8c03\u7528\u9519\u8bef\u4fe1\u606f!" + cr.getRetMsg());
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
            // The success view receives the same group and type it was called with.
            request.setAttribute("equipmentgroupID", equipmentgroupID);
            request.setAttribute("typeID", typeID);
            return mapping.findForward("success");
        } catch (Exception e) {
            // Only thrown exceptions are logged. Response failures above are forwarded without
            // logging.
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "\u672a\u77e5\u7684\u9519\u8bef\u4fe1\u606f!" + e.getMessage());
            return (mapping.findForward("error"));
        }
    }
}
