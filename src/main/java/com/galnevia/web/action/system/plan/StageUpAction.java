/*
 * Does the same work as the "stageDown" action, but sends the "stageUp" command to "planService".
 * It fills a PhaseVO with the phase id, the method template id, the modify time and the session
 * user's numeric id. The success or error reply is written straight to the response body, so no
 * page is rendered.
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

public class StageUpAction extends Action {
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
                                 HttpServletResponse response){

        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

        TranUtil commandPerform = new TranUtil();
        DateUtil du = new DateUtil();
        String operateDate = du.getTimeNow(new Date());
        // The user id must parse as an int, and the session must hold a UserInfo under "userInfo"
        // before any request parameter is read.
        int UserID = Integer.parseInt(userInfo.getUserID());

        HashMap parameters = new HashMap();

        PhaseVO vo = new PhaseVO();
        String phaseId = request.getParameter("phaseid");
        String methodtemplateid = request.getParameter("methodtemplateid");

        // Parsing happens before the try, so bad or absent id parameters end the request with an
        // exception rather than with a success-false reply.
        vo.setPhaseId(Integer.parseInt(phaseId));
        vo.setMethodtemplateId(Integer.parseInt(methodtemplateid));
        vo.setModifyDate(operateDate);
        vo.setModifyPerson(UserID);

        parameters.put("vo",vo);

        String msgJson = "";
        try{
            CommandResponse cr = commandPerform.doProcess(parameters, "stageUp", "planService", userInfo);

            if(cr==null){
                throw new Exception("没有完成调用!");
            }
            // Both the fail flag and the exception flag are reported the same way, with the
            // service's return message appended to the text.
            if(cr.getFailFlag()){
                throw new Exception("调用错误!"+cr.getRetMsg());
            }
            if(cr.getIsException()){
                throw new Exception("调用错误!"+cr.getRetMsg());
            }
            cr.getData();
            msgJson = "{'success':true}";
        }catch(Exception e){
            String errMsg = e.getMessage()==null ? "" : e.getMessage();
            // Line breaks are stripped and the message is escaped before it is embedded in the
            // single-quoted errMessage value.
            msgJson = "{'success':false,'errMessage':'错误信息:"+WebUITools.escapeJs(errMsg.replaceAll("\n", "").replaceAll("\r", ""))+"'}";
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
