/*
 * Prepares the add-KPI page by calling the prepareInsert command of projectKPIService through
 * TranUtil with an empty input map. If the response is null, or its failure or exception flag is
 * set, the message goes into errorMessage and the action forwards to error. Otherwise the year
 * list, number list and display flag from the response are set on the request, and the action
 * forwards to success.
 */
package com.galnevia.web.action.wbs.projectKPI;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 增加项目KPI
 */

public class PrepareInserKPIAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    HttpSession session = request.getSession();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    //得到projectID
    String projectID = request.getParameter("projectID");
    HashMap inputMap = new HashMap();
    try {
      // The map is sent empty, so the year and number lists come only from the service.
      CommandResponse commandResponse = tranUtil.doProcess(inputMap,
          "prepareInsert", "projectKPIService", userInfo);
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
      // The casts need ArrayList values; a missing key gives a null attribute.
      request.setAttribute("listYear", (ArrayList) dataMap.get("listYear"));
      request.setAttribute("listNumber", (ArrayList) dataMap.get("listNumber"));
      request.setAttribute("displayFlag",
                           new Integer(commandResponse.getDisplayFlag()));
      return mapping.findForward("success");
    }
    catch (CommandException ex) {
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }
  }
}
