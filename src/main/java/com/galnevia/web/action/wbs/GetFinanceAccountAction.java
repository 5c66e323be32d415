/*
 * Fetches account data as an XML string for a project. It maps the typeID parameter to one of two
 * fixed cost-type labels and calls getRefAccount on projectCostService with the project, the label
 * and the WBS type. The returned xmlStr is stored for the success view. Reported failures or a
 * CommandException route to the error forward.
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

public class GetFinanceAccountAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();
    String projectID = request.getParameter("projectID");
    String typeID = request.getParameter("typeID");
    String method = "",
    sysname = "";
    // typeID must be present, because equals is called on it before the try. The value "0" selects
    // the first label; any other value, such as "1", selects the second.
    if (typeID.equals("0")) {
      sysname = "成本";
    } else {
      sysname = "收益";
    }
    String wbsType = request.getParameter("wbsType");
    hmDoProcess = new HashMap();
    hmDoProcess.put("projectID", projectID);
    hmDoProcess.put("costtype", sysname);
    hmDoProcess.put("wbstype", wbsType);
    CommandResponse res;
    try {
      res = tt.doProcess(hmDoProcess, "getRefAccount", "projectCostService", ui);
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
      // The result map must contain xmlStr. A null value throws NullPointerException here, which
      // the CommandException handler does not catch.
      request.setAttribute("xmlStr", hmResult.get("xmlStr").toString());
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
