/*
 * Deletes a score-card group. The paraid parameter is parsed into a ScoreCardVO's paraId and sent
 * under key "vo" to the delGroup command of scoreCardService via TranUtil. A null response, a set
 * fail flag or a set exception flag each store errorMessage and forward to "error", as does a
 * CommandException. Only when all of these pass does it forward to "success".
 */
package com.galnevia.web.action.system.scorecard;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelGroupAction  extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
        UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        String pid = req.getParameter("paraid");
        HashMap hashMap = new HashMap();
        // Only paraId is set on the VO; no modify date or modify person is recorded for this
        // deletion.
        ScoreCardVO vo=new ScoreCardVO();
        // paraid must be an integer string. This parse sits outside the try, so a bad value throws
        // from execute instead of producing the error forward.
        vo.setParaId(Integer.parseInt(pid));
        
        
        hashMap.put("vo", vo);
      
        try {
            CommandResponse cr = tranUtil.doProcess(hashMap, "delGroup", "scoreCardService", userInfo);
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
