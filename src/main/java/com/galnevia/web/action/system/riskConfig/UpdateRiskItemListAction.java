/*
 * Updates one entry of a risk item's value list. The listValue, listScore, listID and riskItemID
 * request parameters travel in a RiskItemListVO under key "vo" to the updateRiskItemList command
 * of riskConfigService. The response is screened in order for null, fail flag and exception flag;
 * any of these sets errorMessage and forwards to "error". A CommandException from TranUtil ends
 * the same way, and everything else forwards to "success".
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.vo.RiskItemListVO;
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

public class UpdateRiskItemListAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        DateUtil date = new DateUtil();
        String temp = DateUtil.getTimeNow(new Date());//获取当前日期
        int userid = Integer.parseInt(userInfo.getUserID());
        
        String listValue=req.getParameter("listValue");
        String listScore=req.getParameter("listScore");
        String listID=req.getParameter("listID");
        String riskItemID=req.getParameter("riskItemID");
        
        RiskItemListVO vo=new RiskItemListVO();
        vo.setListValue(listValue);
        // The score is optional. When the parameter is absent or empty the setter is skipped and
        // the VO keeps its default, while "3.5" is stored as 3.5f.
        if(listScore!=null&&listScore.length()>0)
            vo.setListScore(Float.parseFloat(listScore));
        
        // Both IDs are required integers. Unlike the score, a missing or non-numeric value throws
        // NumberFormatException here, outside the try block.
        vo.setRiskItemID(Integer.parseInt(riskItemID));
        vo.setListID(Integer.parseInt(listID));
        
        HashMap hashMap = new HashMap();
        
        hashMap.put("vo", vo);
      
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "updateRiskItemList", "riskConfigService", userInfo);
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
           
            // No returned data is used; success only means all three checks passed.
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
