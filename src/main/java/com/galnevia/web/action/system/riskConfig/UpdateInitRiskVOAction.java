/*
 * Handles a request to update the initial risk thresholds. It reads maxRisk, minRisk, minMoney,
 * minProfit and riskInitID from the request parameters and packs them into an InitRiskVO, together
 * with the current time and the session user's ID. The VO is sent under key "vo" to the
 * updateInitRiskVO command of riskConfigService through TranUtil. The CommandResponse is checked
 * in a fixed order: null, then fail flag, then exception flag. The first check that applies sets
 * errorMessage and forwards to "error"; otherwise the action forwards to "success".
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.vo.InitRiskVO;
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

public class UpdateInitRiskVOAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        DateUtil date = new DateUtil();
        String temp = DateUtil.getTimeNow(new Date());//获取当前日期
        // The session must hold a "userInfo" attribute whose user ID is numeric. This parse runs
        // before the try block, so a NumberFormatException here escapes execute instead of
        // reaching the error forward.
        int userid = Integer.parseInt(userInfo.getUserID());
        
        String maxRisk=req.getParameter("maxRisk");
        String minRisk=req.getParameter("minRisk");
        String minMoney=req.getParameter("minMoney");
        String minProfit=req.getParameter("minProfit");
        String riskInitID=req.getParameter("riskInitID");
        
        InitRiskVO vo=new InitRiskVO();
        // Float.parseFloat throws NullPointerException for an absent parameter and
        // NumberFormatException for text such as "" or "abc", and it does so outside the try. A
        // value like "0.75" becomes 0.75f.
        vo.setMaxRisk(Float.parseFloat(maxRisk));
        vo.setMinRisk(Float.parseFloat(minRisk));
        vo.setMinMoney(Float.parseFloat(minMoney));
        vo.setModifyDate(temp);
        vo.setMinProfit(Float.parseFloat(minProfit));
        vo.setModifyPerson(userid);
        vo.setRiskInitID(Integer.parseInt(riskInitID));
        
        HashMap hashMap = new HashMap();
        
        hashMap.put("vo", vo);
      
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "updateInitRiskVO", "riskConfigService", userInfo);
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
            
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
