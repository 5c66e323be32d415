/*
 * Loads one workflow step as a MyWorkflowVO through getWorkFlowInfo on mainPageService. The
 * workflow and step IDs come from request parameters or, when the wfid parameter is missing, from
 * request attributes set earlier in the same request, and flag records which source was used. On
 * success it exposes vo, both IDs and flag, may copy the response message into successMessage, and
 * forwards to "success". Only CommandException is caught.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyWorkflowVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetWorkFlowInfoAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response){
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();
        String wfid = request.getParameter("wfid");
        String wfstepid = request.getParameter("wfstepid");
        // flag is "0" when the IDs came from parameters and "1" when they came from request
        // attributes.
        String flag = "0";
        // Only wfid picks the source: if the wfid parameter is present but wfstepid is not,
        // wfstepid stays null and the attributes are not consulted.
        if (wfid == null) {
          wfid = (String)request.getAttribute("wfid");
          wfstepid = (String)request.getAttribute("wfstepid");
          flag = "1";
        }
        HashMap input = new HashMap();
        input.put("wfid", wfid);
        input.put("wfstepid", wfstepid);

        try{
            CommandResponse cr = tu.doProcess(input ,"getWorkFlowInfo", "mainPageService",userInfo);
            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
          request.setAttribute("vo", (MyWorkflowVO)cr.getData().get("vo"));
          request.setAttribute("wfid", wfid);
          request.setAttribute("wfstepid", wfstepid);
          request.setAttribute("flag", flag);
          // The service message becomes successMessage only when no successMessage attribute
          // exists and no message parameter was sent, so a message that is already set is never
          // overwritten.
          if (request.getAttribute("successMessage") == null &&
              request.getParameter("message") == null) {
            request.setAttribute("successMessage", cr.getRetMsg());
          }
      } catch (CommandException ce) {
        request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
        return mapping.findForward("error");
      }

        return mapping.findForward("success");
    }

}
