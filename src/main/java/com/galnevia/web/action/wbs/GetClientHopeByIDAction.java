/*
 * Loads one client-hope record for display. It reads expectID and projectID from the request and
 * passes expectID to getClientHopeByID on ClientHopeService through TranUtil, using the session's
 * userInfo. On success it puts the returned vo and the display flag on the request and forwards to
 * success. A null response, a fail flag, an exception flag or a CommandException sets errorMessage
 * and forwards to error.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.clientHopeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetClientHopeByIDAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();
    String expectID = request.getParameter("expectID");
    String projectID = request.getParameter("projectID");
    hmDoProcess = new HashMap();
    hmDoProcess.put("expectID", expectID);
    // projectID must parse as an int. This parse runs before the try, so a missing or non-numeric
    // value throws NumberFormatException out of execute instead of reaching the error forward.
    tt.setProjectId(Integer.parseInt(projectID));
    CommandResponse res;
    try {
      res = tt.doProcess(hmDoProcess, "getClientHopeByID", "ClientHopeService", ui);
      // The null check comes first because the later checks call methods on res. If both flags are
      // set, the fail-flag message is the one shown.
      if (res == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (res.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
        return mapping.findForward("error");
      }
      if (res.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
        return mapping.findForward("error");
      }
      hmResult = res.getData();
      request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
      // The service message is stored only when neither a successMessage attribute nor a message
      // parameter is present, so a message already on the request is kept.
      if (request.getAttribute("successMessage") == null
          && request.getParameter("message") == null)
        request.setAttribute("successMessage", res.getRetMsg());
      request.setAttribute("vo", (clientHopeVO) hmResult.get("vo"));
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
