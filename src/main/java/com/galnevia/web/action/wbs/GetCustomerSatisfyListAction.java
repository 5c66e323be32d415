/*
 * Serves one page of customer-satisfaction entries for a project. It builds paging and filter
 * values from the request and calls getCustomerSatisfyList on customerSatisfyService through
 * TranUtil. It then copies the list, the page total and the paging inputs onto the request for the
 * success view. A failure reported by the service, or a CommandException, sets errorMessage and
 * forwards to error.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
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

public class GetCustomerSatisfyListAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    HashMap hmResult;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();
    // Defaults fill any gaps. With neither currentPage nor type given, the service receives
    // currentPage "1", pageSize "10" and type "4", along with the supplied projectID.
    String currentPage = request.getParameter("currentPage") == null ? "1" : request
        .getParameter("currentPage");
    String projectID = request.getParameter("projectID");
    String pageSize = "10";
    String type = request.getParameter("type") == null ? "4" : request.getParameter("type");
    hmDoProcess = new HashMap();
    hmDoProcess.put("currentPage", currentPage);
    hmDoProcess.put("pageSize", pageSize);
    hmDoProcess.put("projectID", projectID);
    hmDoProcess.put("type", type);
    // projectID must parse as an int. A missing value throws NumberFormatException here, outside
    // the try.
    tt.setProjectId(Integer.parseInt(projectID));
    CommandResponse res;
    try {
      res = tt
          .doProcess(hmDoProcess, "getCustomerSatisfyList", "customerSatisfyService", ui);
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
      request.setAttribute("list", (ArrayList) hmResult.get("list"));
      // The service must store pageTotal as a String. Any other type fails this cast with a
      // ClassCastException, which the CommandException handler does not catch.
      request.setAttribute("pageTotal", (String) hmResult.get("pageTotal"));
      request.setAttribute("currentPage", currentPage);
      request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
      request.setAttribute("pageSize", pageSize);
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

    return mapping.findForward("success");
  }
}
