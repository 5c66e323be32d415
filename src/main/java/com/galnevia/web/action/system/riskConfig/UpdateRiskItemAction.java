/*
 * Updates one risk item by sending a RiskItemVO built from the itemName, riskItemID and valueScope
 * parameters under key "vo" to the updateRiskItem command of riskConfigService. The response goes
 * through the same null, fail-flag and exception-flag checks as the other actions, and each
 * failing check ends at the "error" forward with errorMessage set. On success it fills the request
 * attributes middle, right, c1 and c2 for the "success" view. Here middle points back at
 * getTreeAction.do for the item returned by the service.
 */
package com.galnevia.web.action.system.riskConfig;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;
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

public class UpdateRiskItemAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        DateUtil date = new DateUtil();
        DateUtil.getTimeNow(new Date());
        
        int userid = Integer.parseInt(userInfo.getUserID());
        
        String itemName=req.getParameter("itemName");
        String riskItemID=req.getParameter("riskItemID");
        String valueScope=req.getParameter("valueScope");
       
        RiskItemVO vo=new RiskItemVO();
        vo.setItemName(itemName);
        // riskItemID must be an integer string. Parsing happens before the try, so a bad or
        // missing value throws out of execute instead of forwarding to "error".
        vo.setRiskItemID(Integer.parseInt(riskItemID));
        vo.setValueScope(valueScope);
        
        HashMap hashMap = new HashMap();
        
        hashMap.put("vo", vo);
      
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "updateRiskItem", "riskConfigService", userInfo);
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
            // The ID is read from the returned data under the lower-case key "riskitemID". If that
            // key is absent, string concatenation puts "riskitemID=null" in the URL.
            req.setAttribute("middle","/project/system/riskConfig/getTreeAction.do?riskitemID="+retHash.get("riskitemID"));
            req.setAttribute("right","");
            req.setAttribute("c1","*");
            req.setAttribute("c2","0");
            return mapping.findForward("success");
        } catch (CommandException e) {
             req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }
    }

}
