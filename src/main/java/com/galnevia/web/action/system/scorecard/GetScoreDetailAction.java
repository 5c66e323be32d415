/*
 * Fetches the detail of one score item. The scoreitemid parameter, the current time and the
 * session user ID fill a ScoreCardVO that is sent under key "vo" to the getScoreDetail command of
 * scoreCardService. A null response, then fail flag, then exception flag each set errorMessage and
 * forward to "error"; a CommandException does likewise. On success the display flag and the
 * service's returned "vo" become request attributes for the "success" view.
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

public class GetScoreDetailAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        
        DateUtil date = new DateUtil();
        String temp = DateUtil.getTimeNow(new Date());//获取当前日期
        int userid = Integer.parseInt(userInfo.getUserID());
        
        TranUtil tranUtil = new TranUtil();
      
        String itemID = req.getParameter("scoreitemid"); 
      
        
        HashMap hashMap = new HashMap();
        ScoreCardVO vo=new ScoreCardVO();
        // scoreitemid must be an integer string such as "12". A missing or non-numeric value
        // throws NumberFormatException before the try, bypassing the error forward.
        vo.setScoreItemId(Integer.parseInt(itemID));
        vo.setModifypdate(temp);
        vo.setModifyPerson(userid);
        
        hashMap.put("vo", vo);
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "getScoreDetail", "scoreCardService", userInfo);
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
            req.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
            // The view sees the ScoreCardVO taken from the returned data, not the request VO built
            // above. A wrongly typed value under "vo" throws ClassCastException, which the
            // CommandException catch does not handle.
            req.setAttribute("vo",(ScoreCardVO)retHash.get("vo"));
          
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
