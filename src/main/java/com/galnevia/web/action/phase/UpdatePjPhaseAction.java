/*
 * Sends projectID, phaseID and tophaseID to the "updatePjPhase" command of phaseManageService. On
 * success it places the returned "workflow" object in the request, with both ids, for the
 * "success" view. Null, failed or exceptional responses, and CommandException, forward to "error"
 * with an errorMessage attribute.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePjPhaseAction extends Action {
    public UpdatePjPhaseAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        TranUtil tu = new TranUtil();
        String phaseID = request.getParameter("phaseID");
        String projectID = request.getParameter("projectID");
        // The request parameter is spelled "tophaseID", and the same spelling is used as the map
        // key.
        String toPhaseID = request.getParameter("tophaseID");
        // Despite its name, ret is the outgoing parameter map, not a result.
        HashMap ret = new HashMap();
        ret.put("projectID", projectID);
        ret.put("phaseID", phaseID);
        ret.put("tophaseID", toPhaseID);

        CommandResponse cr;
        try {
            cr = tu.doProcess(ret, "updatePjPhase", "phaseManageService",
                              userInfo);
        // The checks run in order: null response, then the fail flag, then the exception flag.
        // Each one stores a prefixed message and forwards to "error".
        if(cr==null)
        {
           request.setAttribute("errorMessage", "没有完成调用");
           return mapping.findForward("error");
        }
           else if (cr.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
            return mapping.findForward("error");
          }
           else if (cr.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
            return mapping.findForward("error");
          }
          // This line is reached only for a non-null response with neither flag set. The workflow
          // value is passed to the view as an Object, so its type is left as the service returned
          // it.
          HashMap result = cr.getData();
          Object workFlow = result.get("workflow");
          request.setAttribute("workflow",workFlow);
          request.setAttribute("phaseID",phaseID);
          request.setAttribute("projectID",projectID);

     } catch (CommandException ce) {
        request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
        return mapping.findForward("error");
      }

      return mapping.findForward("success");
    }
}
