/*
 * Sends a phase update for a project to the "updatePhase" command of phaseManageService.
 * projectID, type, percent and the session user's id go into a map, plus method when type is "0".
 * On success it sets "res" to "1" and stores the response's display flag as request attributes,
 * then forwards to "success". A null, failed or exceptional response forwards to "error" with an
 * errorMessage attribute.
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

public class UpdatePhaseAction extends Action {
    public UpdatePhaseAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession session = request.getSession();
		
        TranUtil tu = new TranUtil();
		
        UserInfo userInfo =(UserInfo) session.getAttribute("userInfo");
		
        String projectID = request.getParameter("projectID");
        String type  =  request.getParameter("type");
        String method  =  request.getParameter("method");
		String percent  =  request.getParameter("percent");
        // This holds the session user's id despite its name, and it is sent to the service as
        // "userid".
        String accounttype  =  userInfo.getUserID();
		
        // percent defaults to "1" only when the parameter is absent; an empty string is passed
        // through as it is.
        if(percent ==null) {

            percent ="1";
        }
        
        HashMap paraHash = new HashMap();
        paraHash.put("projectID", projectID);
        paraHash.put("type", type);
        paraHash.put("percent", percent);
        paraHash.put("userid", accounttype);

        // type must be present because equals is called on it directly. Only type "0" sends
        // "method"; for other types the key is absent from the map.
        if(type.equals("0")){
            paraHash.put("method", method);
		}

        // projectID is parsed before the try block, so a missing or non-numeric value throws out
        // of execute. The parsed id is set on TranUtil before doProcess is called.
        tu.setProjectId(Integer.parseInt(projectID));
        CommandResponse cr;
        try {
            cr = tu.doProcess(paraHash, "updatePhase", "phaseManageService", userInfo);
            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" +
                                     cr.getRetMsg());
                return mapping.findForward("error");
            }
            if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" +
                                     cr.getRetMsg());
                return mapping.findForward("error");
            }
			cr.getData();

            // "res" = "1" tells the view the update went through, and the display flag from the
            // response is boxed as an Integer attribute.
            request.setAttribute("res", "1");
            request.setAttribute("displayFlag",
                                 new Integer(cr.getDisplayFlag()));
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
	return mapping.findForward("success");
    }
}
