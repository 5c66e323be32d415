/*
 * Builds a PhaseVO from the request's phase and method template ids plus the current user and
 * time, and sends it as the "stageDown" command to "planService" through TranUtil. The outcome is
 * written directly to the response body as a single-quoted object literal carrying a success flag
 * and, on failure, an error message.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StageDownAction extends Action {
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
                                 HttpServletResponse response){
        // The session must hold a UserInfo under "userInfo" whose user id is numeric; it is parsed
        // for the modify-person field and also passed along with the command.
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

        TranUtil commandPerform = new TranUtil();
        DateUtil du = new DateUtil();
        String operateDate = du.getTimeNow(new Date());
        int UserID = Integer.parseInt(userInfo.getUserID());

        HashMap parameters = new HashMap();

        PhaseVO vo = new PhaseVO();
        String phaseId = request.getParameter("phaseid");
        String methodtemplateid = request.getParameter("methodtemplateid");

        // The ids are parsed outside the try, so a missing or non-numeric phaseid or
        // methodtemplateid throws out of execute instead of producing the error reply.
        vo.setPhaseId(Integer.parseInt(phaseId));
        vo.setMethodtemplateId(Integer.parseInt(methodtemplateid));
        vo.setModifyDate(operateDate);
        vo.setModifyPerson(UserID);

        parameters.put("vo",vo);

        String msgJson = "";
        try{
            CommandResponse cr = commandPerform.doProcess(parameters, "stageDown", "planService", userInfo);

            // A null response, a fail flag and an exception flag each become an exception, so the
            // single catch builds every error reply; the last two append the service's return
            // message.
            if(cr==null){
                throw new Exception("没有完成调用!");
            }
            if(cr.getFailFlag()){
                throw new Exception("调用错误!"+cr.getRetMsg());
            }
            if(cr.getIsException()){
                throw new Exception("调用错误!"+cr.getRetMsg());
            }
            cr.getData();
            msgJson = "{'success':true}";
        }catch(Exception e){
            String errMsg = e.getMessage() == null ? "" : e.getMessage();
            // Newlines and carriage returns are removed before escaping, so the message stays on
            // one line inside the quoted errMessage value.
            errMsg = WebUITools.escapeJs(errMsg.replaceAll("\n", "").replaceAll("\r", ""));
            msgJson = "{'success':false,'errMessage':'错误信息:"+errMsg+"'}";
        }
        try {
            response.getWriter().write(msgJson);
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mapping.findForward("");
    }
}
