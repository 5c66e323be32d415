/*
 * Loads the maintenance menu. It sends maintainID, the session user's ID and fromType to the
 * "getMaintenanMenu" command of "wbsmaintenanService". On success the returned DemandAccess, the
 * resolved maintainID, fromType, userID and possibly a success message become request attributes
 * for the "success" view. A null or flagged response or a CommandException stores errorMessage and
 * forwards to "error".
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMaintenanMenuAction extends Action{

    public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        String maintainID = request.getParameter("maintainID");
        // A "maintainID" request attribute, if present, overrides the parameter; toString lets it
        // be of any type.
        if(request.getAttribute("maintainID") != null){
            maintainID = request.getAttribute("maintainID").toString(); 
        }
        String fromType = request.getParameter("fromType");
        HashMap ht = new HashMap();
        ht.put("maintainID",maintainID);
        // getUserID requires a "userInfo" session attribute; without one this line throws before
        // any service call.
        ht.put("userID",userInfo.getUserID());
        ht.put("fromType",fromType);
        
        try {
            CommandResponse response_ = tranUtil.doProcess(ht,"getMaintenanMenu","wbsmaintenanService",userInfo);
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

            // The cast throws ClassCastException if the "demandAccess" data entry is not a
            // DemandAccess.
            request.setAttribute("demandAccess", (DemandAccess)response_.getData().get("demandAccess"));

            // The maintainID stored here is the resolved one, so it reflects an overriding request
            // attribute rather than the raw parameter.
            request.setAttribute("maintainID", maintainID);
            request.setAttribute("fromType", fromType);
            request.setAttribute("userID", userInfo.getUserID());
            // An existing successMessage or a "message" parameter takes precedence over the
            // service's return message.
            if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
                request.setAttribute("successMessage",response_.getRetMsg());
            }
            return mapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
                    
        }

    }

}
