/*
 * Fetches one score-card group for display. The paraid parameter, the current time and the session
 * user's ID go into a ScoreCardVO sent under key "vo" to the getGroupDetail command of
 * scoreCardService. The response is screened for null, fail flag and exception flag, each
 * forwarding to "error" with errorMessage set, and a CommandException ends the same way. On
 * success the returned "vo" and the response's display flag are placed on the request and the
 * "success" view is shown.
 */
package com.galnevia.web.action.system.scorecard;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetGroupInfoAction extends Action {
    
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        
        DateUtil date = new DateUtil();
        String temp = DateUtil.getTimeNow(new Date());//获取当前日期
        int userid = Integer.parseInt(userInfo.getUserID());
        
        TranUtil tranUtil = new TranUtil();
        
        String ID = req.getParameter("paraid"); 
        HashMap hashMap = new HashMap();
        ScoreCardVO vo=new ScoreCardVO();
        // paraid must be an integer string. Parsing it and the user ID both come before the try
        // block, so their NumberFormatException propagates out of execute.
        vo.setParaId(Integer.parseInt(ID));
        vo.setModifypdate(temp);
        vo.setModifyPerson(userid);
        
        hashMap.put("vo", vo);
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "getGroupDetail", "scoreCardService", userInfo);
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
            // The request attribute "vo" now holds the ScoreCardVO returned by the service, not
            // the one built above. A value of another type throws ClassCastException here.
            req.setAttribute("vo",(ScoreCardVO)retHash.get("vo"));
            
            req.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
