/*
 * Builds milestone-link data for a project. It sends projectID, typeID and a radio-button choice
 * to getmilestonelink on phaseManageService through TranUtil. It then puts the returned XML, the
 * min and max values, the access list and the user name on the request, and echoes the inputs
 * back. Any exception thrown by the call or by the result handling is logged and turned into an
 * errorMessage with the error forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class GetMilestonetLinksAction extends Action {
  /**
   * One logger per action class, named after the class; in this class it is used only in the catch
   * below.
   */
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();

    hmDoProcess = new HashMap();
    String projectID = request.getParameter("projectID");
    String rb = request.getParameter("radioBtn");
    hmDoProcess.put("projectID", projectID);
    hmDoProcess.put("typeID", request.getParameter("typeID"));
    // With no radioBtn parameter, "2" is used both for the service call and when radioBtn is
    // echoed back to the view.
    if(rb==null)
      rb = "2";
    hmDoProcess.put("radioBtn", rb);
    // projectID must parse as an int. This runs before the try, so a bad value is neither logged
    // nor routed to error.
    tt.setProjectId(Integer.parseInt(projectID));
    try {
      CommandResponse res = tt.doProcess(hmDoProcess, "getmilestonelink", "phaseManageService", ui);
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
      // pageDisplayFlag is stored as a String, built by concatenation.
      request.setAttribute("pageDisplayFlag", res.getDisplayFlag() + "");
      hmResult = res.getData();
      String xmlStr = hmResult.get("xmlStr").toString();
      String minvalue = (String) hmResult.get("minvalue");
      String maxvalue = (String) hmResult.get("maxvalue");
      request.setAttribute("minvalue", minvalue);
      request.setAttribute("maxvalue", maxvalue);
      request.setAttribute("xmlStr", xmlStr);
      request.setAttribute("radioBtn", rb);
      request.setAttribute("projectID", projectID);
      request.setAttribute("accessList", hmResult.get("accessList"));
      request.setAttribute("userName", hmResult.get("userName"));
    } catch (Exception e) {
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
