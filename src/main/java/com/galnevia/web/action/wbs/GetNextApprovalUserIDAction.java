/*
 * Asks getnextapprovaluserid on flowManageService who approves the next step of a project process.
 * It puts the answer on the request: whether a next step exists, the user id and name, and the
 * fixperson flag. The service message is stored as successMessage. Reported failures and a
 * CommandException forward to error with an errorMessage.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetNextApprovalUserIDAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();
    String projectID = request.getParameter("projectID");
    String phaseID = request.getParameter("phaseID");
    String contractID = request.getParameter("contractID");
    String pjprocessid = request.getParameter("pjprocessid");
    String stepnum = request.getParameter("stepnum");
    String stat = request.getParameter("stat");
    hmDoProcess = new HashMap();
    String method = "getnextapprovaluserid";
    // projectID, pjprocessid, stepnum and phaseID are all required and must be numeric. Each
    // conversion runs before the try, so a missing or non-numeric value throws
    // NumberFormatException out of execute.
    hmDoProcess.put("projectid", new Long(projectID));
    hmDoProcess.put("pjprocessid", new Long(pjprocessid));
    hmDoProcess.put("stepnum", new Integer(stepnum));
    hmDoProcess.put("phaseid", new Long(phaseID));
    // contractID is optional. The contractid key is added only when the parameter is present;
    // otherwise it is absent from the map.
    if (contractID != null)
      hmDoProcess.put("contractid", new Long(contractID));
    CommandResponse res;
    try {
      res = tt.doProcess(hmDoProcess, method, "flowManageService", ui);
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
      // Each cast requires the service to return exactly these types. The keys are lower-case in
      // the result map but camel-case as request attributes.
      request.setAttribute("hasNext", (Boolean) hmResult.get("hasnext"));
      request.setAttribute("userID", (Integer) hmResult.get("userid"));
      request.setAttribute("userName", (String) hmResult.get("username"));
      request.setAttribute("fixPerson", (Boolean) hmResult.get("fixperson"));
      request.setAttribute("successMessage", res.getRetMsg());
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
