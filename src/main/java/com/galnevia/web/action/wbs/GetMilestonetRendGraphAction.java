/*
 * Serves a milestone trend graph page as a Struts action. It takes the project id and milestone
 * selection from the request and sends them to the flow-management service through TranUtil. A
 * failed call leads to the "error" forward with a message. A successful call puts the returned
 * graph XML and name list on the request for the "success" view.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no per-request state, so one instance can serve concurrent requests; only the logger is
 * kept as a field.
 */
public class GetMilestonetRendGraphAction extends Action {
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();

    hmDoProcess = new HashMap();
    String projectID = request.getParameter("projectID");
    String milestonesselect = request.getParameter("milestonesselect");
    String xmlString = request.getParameter("xmlString");
    String radioBtn1 = request.getParameter("radioBtn1");
    // A missing milestone selection means first entry to the page. The selection, the XML (an
    // empty Milestones root) and radioBtn1 ("0") then get defaults that are echoed back to the
    // view.
    if (milestonesselect == null) {
      milestonesselect = "";
      xmlString = "<?xml version=\"1.0\" encoding=\"gb2312\"?><Milestones></Milestones>";
      radioBtn1 = "0";
    }
    // projectID must be a decimal integer string. Both parses run before the try block, so a bad
    // value throws out of execute instead of reaching the error forward.
    hmDoProcess.put("projectid", new Long(projectID));
    hmDoProcess.put("milestonesselect", milestonesselect);
    tt.setProjectId(Integer.parseInt(projectID));
    try {
      CommandResponse res = tt.doProcess(hmDoProcess, "getmilestonetrendgraph", "flowManageService", ui);
      // The null, fail-flag and exception checks run in that order, and each sets its own message
      // before forwarding to "error".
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
      request.setAttribute("pageDisplayFlag", res.getDisplayFlag() + "");
      hmResult = res.getData();
      // If the result has no "milestonetrendgraph" entry, toString throws, and the catch below
      // turns that into the error forward.
      String xmlStr = hmResult.get("milestonetrendgraph").toString();

      request.setAttribute("milestoneNameList", (ArrayList) res.getData().get("nameList"));
      request.setAttribute("xmlStr", xmlStr);
      // Echoes the request inputs back so the view can redraw its controls in their submitted
      // state.
      request.setAttribute("milestonesselect", milestonesselect);
      request.setAttribute("xmlString", xmlString);
      request.setAttribute("radioBtn1", radioBtn1);
      request.setAttribute("projectID", projectID);
    } catch (Exception e) {
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
