/*
 * Sends one flow message ID to the "updateflowmespending" command of "flowmessageservice" through
 * TranUtil for the session user, then reports the outcome. A null, fail-flagged or
 * exception-flagged response sets errorMessage and forwards to "error" with no body. A clean
 * result writes {'success':true}, and a thrown exception writes success false with its message.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateflowMesPendingAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {  
    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
        "userInfo");
    TranUtil tran = new TranUtil();
    CommandResponse ret = null;
    String forwardstr = "";
    // getParameter returns only the first msgID value even if several are sent, and a missing one
    // is passed on as null.
    String msgIDs = request.getParameter("msgID");
    HashMap map = new HashMap();
    map.put("msgID", msgIDs);
    // CommandException is caught before the general Exception, though both produce the same body.
    try {
      ret = tran.doProcess(map, "updateflowmespending", "flowmessageservice", userInfo);
      if (ret == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (ret.getFailFlag()) {
        request
            .setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
        return mapping.findForward("error");
      } else if (ret.getIsException()) {
        request
            .setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
        return mapping.findForward("error");
      } else {
        forwardstr = "{'success':true}";
      }
    } catch (CommandException ex) {
      forwardstr = "{'success':false,'errMessage':'未知的错误信息!"+ex.getMessage()+"'}";
    } catch (Exception e) {
    	forwardstr = "{'success':false,'errMessage':'未知的错误信息!"+e.getMessage()+"'}";
    }
    // Runs only after success or a caught exception.
    try {
      response.getWriter().write(forwardstr);
      response.getWriter().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The forward name is empty because the reply is already in the response body.
    return mapping.findForward("");
  }
}
