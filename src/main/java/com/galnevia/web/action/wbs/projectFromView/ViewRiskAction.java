/*
 * Gathers risk search criteria from the request, tags them with object type 302 and sends them to
 * the problemService's userFilters command through TranUtil. It then forwards to the user-filter
 * page. Multi-select fields are flattened into comma-separated strings by array2String. The filter
 * identity and the isFilter flag go into the input map, and isFilter is also set back on the
 * request. The response is checked for null, failure and exception in turn, and each leads to the
 * error forward. On success the filters, display flag and return message are set as request
 * attributes.
 */
package com.galnevia.web.action.wbs.projectFromView;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class ViewRiskAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    HttpSession session = request.getSession();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    //给商务逻辑Map。
    HashMap inputMap = new HashMap();
    String isFilter = request.getParameter("isFilter");

    // 302 is the object type sent to the service and also given to the page as objecttype.
    inputMap.put("objectType", "302");
    inputMap.put("title", request.getParameter("title"));
    // Each multi-select parameter becomes one string, and a parameter with no selections gives an
    // empty string rather than null.
    inputMap.put("riskType", array2String(
        request.getParameterValues("riskType")));
    inputMap.put("effect", array2String(
        request.getParameterValues("effect")));
    inputMap.put("timeFrameWork", array2String(
        request.getParameterValues("timeFrameWork")));
    inputMap.put("dealstrategy", array2String(
        request.getParameterValues("dealstrategy")));
    inputMap.put("riskstateid", array2String(
        request.getParameterValues("riskstateid")));

    inputMap.put("identifyperson", request.getParameter("identifyperson"));
    inputMap.put("identifyDate", request.getParameter("identifyDate"));
    inputMap.put("modifyPersonName", request.getParameter("modifyPersonName"));
    inputMap.put("modifyDate", request.getParameter("modifyDate"));
    inputMap.put("date1", request.getParameter("date1"));
    inputMap.put("date2", request.getParameter("date2"));
    inputMap.put("date3", request.getParameter("date3"));
    inputMap.put("date4", request.getParameter("date4"));
    inputMap.put("date5", request.getParameter("date5"));
    inputMap.put("date6", request.getParameter("date6"));
    inputMap.put("username", request.getParameter("username"));
     inputMap.put("closedPersonName", request.getParameter("closedPersonName"));
     inputMap.put("closedDate", request.getParameter("closedDate"));
     // An absent isCharac is stored as an empty string, while the other single-value parameters go
     // in as null when absent.
     inputMap.put("isCharac",request.getParameter("isCharac") == null ? "" : request.getParameter("isCharac"));
     inputMap.put("isFilter",isFilter);
     inputMap.put("filtername",request.getParameter("filtername"));
     inputMap.put("filterid",request.getParameter("filterid"));
     inputMap.put("filterdescription",request.getParameter("filterdescription"));
    try {
      CommandResponse commandResponse = tranUtil.doProcess(inputMap,
          "userFilters", "problemService", userInfo);
      if (commandResponse == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (commandResponse.getFailFlag() == true) {
        request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
        return mapping.findForward("error");
      }
      if (commandResponse.getIsException() == true) {
        request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
        return mapping.findForward("error");
      }
      HashMap dataMap=commandResponse.getData();
      request.setAttribute("userFilters", commandResponse.getData().get("userFilters"));
    request.setAttribute("isFilter",isFilter);
    request.setAttribute("objecttype","302");
    // The command's display flag is boxed as an Integer so the page can read it as a request
    // attribute.
    request.setAttribute("displayFlag",new Integer(commandResponse.getDisplayFlag()));
    //把成功的提示给前台。
    request.setAttribute("successMessage", commandResponse.getRetMsg());

      return mapping.findForward("getUserFilters");
    }
    catch (CommandException ex) {
      request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
      return mapping.findForward("error");
    }
  }

  /**
   * Joins the values with commas and returns an empty string for null or empty input, so {"a","b"}
   * gives "a,b". A value counts as first while the buffer so far trims to empty. So {" ", "b"}
   * gives " b" with no comma before b, and {"", "b"} gives "b".
   */
  private String array2String(String string[]) {
    StringBuffer bufs = new StringBuffer();
    if (string != null && string.length > 0) {
      for (int i = 0; i < string.length; i++) {
        if (bufs.toString().trim().equals("")) {
          bufs.append(string[i]);
        }
        else {
          bufs.append(",").append(string[i]);
        }
      }
    }
    return bufs.toString();
  }
}
