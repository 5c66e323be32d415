/*
 * Deletes a score item through the delScore command of scoreCardService. It sends a ScoreCardVO
 * carrying the scoreitemid parameter, the current time and the session user ID under key "vo". The
 * usual null, fail-flag and exception-flag checks route failures to "error" with errorMessage set.
 * On success it sets c1, c2 and a url attribute that reloads getSecondTreeAction.do for the
 * scoreitemid the service hands back, then forwards to "success".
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

public class DelScoreAction  extends Action{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        DateUtil date = new DateUtil();
        String temp = DateUtil.getTimeNow(new Date());//获取当前日期
        int userid = Integer.parseInt(userInfo.getUserID());
        TranUtil tranUtil = new TranUtil();
        
        String itemID = req.getParameter("scoreitemid");
       
        HashMap hashMap = new HashMap();
        
        ScoreCardVO vo=new ScoreCardVO();
        // scoreitemid must parse as an int. This step is outside the try, so a non-numeric value
        // throws NumberFormatException out of execute.
        vo.setScoreItemId(Integer.parseInt(itemID));
        vo.setModifypdate(temp);
        vo.setModifyPerson(userid);
        
        hashMap.put("vo", vo);
      
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "delScore", "scoreCardService", userInfo);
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
            req.setAttribute("c1","*");
            req.setAttribute("c2","0");
            // The returned scoreitemid is cast to String. A missing key gives "scoreitemid=null"
            // in the URL, while a non-String value throws ClassCastException, which the
            // CommandException catch does not handle.
            req.setAttribute("url","getSecondTreeAction.do?scoreitemid="+(String)retHash.get("scoreitemid"));
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
