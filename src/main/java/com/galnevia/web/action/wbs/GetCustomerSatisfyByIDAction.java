/*
 * Fetches one customer-satisfaction record by its id parameter from customerSatisfyService through
 * TranUtil, acting as the session user. On success it puts the returned vo and the display flag on
 * the request for the success view. A null response, a fail or exception flag, or a
 * CommandException sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.CustomerSatisfyVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCustomerSatisfyByIDAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();
    hmDoProcess = new HashMap();
    // The id is passed as the raw parameter string, which is null if the parameter is absent. No
    // project id is set on TranUtil before the call.
    hmDoProcess.put("id", request.getParameter("id"));
    CommandResponse res;
    try {
      res = tt
          .doProcess(hmDoProcess, "getCustomerSatisfyByID", "customerSatisfyService", ui);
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

      request.setAttribute("vo", (CustomerSatisfyVO) hmResult.get("vo"));
      // displayFlag is stored as an Integer, so the view must not expect a String here.
      request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
