/*
 * Builds a ProjectKPIVO from the project id, fiscal year, fiscal number and the optional customer
 * and employee values in the request. It passes the VO as vo to the insertPjKPI command of
 * projectKPIService through TranUtil. A null response, a failure flag or an exception flag sends
 * the user to the error forward with a message in errorMessage. Otherwise the action forwards to
 * success without putting response data on the request.
 */
package com.galnevia.web.action.wbs.projectKPI;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectKPI.vo.ProjectKPIVO;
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

public class InsertPjKPIAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    HttpSession session = request.getSession();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    //得到projectID
    String projectID = request.getParameter("projectID");
    String fiscalYear = request.getParameter("fiscalYear");
    String fiscalNumber = request.getParameter("fiscalNumber");
    String customerMod = request.getParameter("customerMod");
    String employeeMod = request.getParameter("employeeMod");
    ProjectKPIVO vo = new ProjectKPIVO();
    // projectID, fiscalNumber and fiscalYear are required integers. Integer.parseInt throws
    // NumberFormatException for missing or non-numeric values, and this happens outside the try
    // block and its CommandException handler.
    vo.setProjectID(Integer.parseInt(projectID));
    vo.setFiscalNumber(Integer.parseInt(fiscalNumber));
    vo.setFiscalYear(Integer.parseInt(fiscalYear));
    // An empty or absent customerMod or employeeMod leaves that VO value untouched. A present one
    // must parse as a float: "2.5" sets 2.5, and "x" throws NumberFormatException.
    if (customerMod != null && customerMod.length() > 0) {
      vo.setCustomerMod(Float.parseFloat(customerMod));
    }
    if (employeeMod != null && employeeMod.length() > 0) {
      vo.setEmployeeMod(Float.parseFloat(employeeMod));
    }

    HashMap inputMap = new HashMap();
    inputMap.put("vo", vo);

    try {
      CommandResponse commandResponse = tranUtil.doProcess(inputMap,
          "insertPjKPI", "projectKPIService", userInfo);
      if (commandResponse == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (commandResponse.getFailFlag() == true) {
        request.setAttribute("errorMessage", "调用错误信息!" +
                             commandResponse.getRetMsg());
        return mapping.findForward("error");
      }
      if (commandResponse.getIsException() == true) {
        request.setAttribute("errorMessage", "调用异常信息!" +
                             commandResponse.getRetMsg());
        return mapping.findForward("error");
      }

      HashMap dataMap = commandResponse.getData();
      return mapping.findForward("success");
    }
    catch (CommandException ex) {
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }

  }
}
