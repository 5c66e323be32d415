/*
 * Loads the score-card tree. It sends an empty parameter map to the getTree command of
 * scoreCardService and, on success, exposes the returned xmlStr and the response's display flag as
 * request attributes for the "success" view. A null response, fail flag or exception flag sets
 * errorMessage and forwards to "error", checked in that order; a CommandException does the same.
 */
package com.galnevia.web.action.system.scorecard;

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

public class GetFirstTreeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        // No request parameters are read, so the map stays empty and carries no "vo" entry.
        HashMap hashMap = new HashMap();
      
      
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "getTree", "scoreCardService", userInfo);
            if(cr == null){
                req.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if(cr.getFailFlag()){
                req.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
                return mapping.findForward("error");
            }
            if(cr.getIsException()){
                req.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap retHash = cr.getData();
            // xmlStr is cast to String from the returned data. A value of another type throws
            // ClassCastException, which the catch below does not handle.
            req.setAttribute("xmlStr",(String)retHash.get("xmlStr"));
            req.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
