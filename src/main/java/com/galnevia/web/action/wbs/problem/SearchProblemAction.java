/*
 * Handles the problem search request: it builds a parameter map from the project ID and an
 * optional saved user filter, runs the "searchProblem" command of "problemService" through
 * TranUtil, and copies the resulting lists into request attributes. It forwards to "error",
 * "success301" or "success" depending on the outcome and typeID.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchProblemAction extends Action {
  public SearchProblemAction() {
  }

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    HttpSession session = request.getSession();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    
    String pid = request.getParameter("projectID");
    String tid = request.getParameter("typeID");
    HashMap paramMap = new HashMap();
    paramMap.put("projectID", pid);
    // The session filter is applied only when isFilter is present and isUpdate is absent. An
    // update request therefore searches without the stored filter values.
    if (request.getParameter("isFilter") != null) {
      Map map = (Map) session.getAttribute("userFilter");
      if ((map != null) && (request.getParameter("isUpdate") == null)) {
        paramMap.put("userFilter", ((Map) map.get("userfilterMap")).get(
            "userFilterValues"));
      }

    }
    try {
      // The session user is passed along with the parameters, so an absent userInfo attribute
      // reaches the command as null.
      CommandResponse cmdResponse = tranUtil.doProcess(paramMap,
          "searchProblem", "problemService", userInfo);
      // The checks run in order: a null response, then the failure flag, then the exception flag,
      // each sending its own error message to the error page.
      if (cmdResponse == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (cmdResponse.getFailFlag() == true) {
        request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
        return mapping.findForward("error");
      } else if (cmdResponse.getIsException() == true) {
        request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
        return mapping.findForward("error");
      } else {
        request.setAttribute("displayFlag",String.valueOf(cmdResponse.getDisplayFlag()));
        // The command's data is merged into paramMap, which is where statlist and typelist are
        // then read. traitList is taken straight from the response data instead.
        paramMap.putAll(cmdResponse.getData());
        request.setAttribute("traitList", (ArrayList) cmdResponse.getData().
                             get("traitList"));
        request.setAttribute("statlist", (ArrayList) paramMap.get("statlist"));
        request.setAttribute("typelist", (ArrayList) paramMap.get("typelist"));
        request.setAttribute("projectID", pid);
        // typeID为301时转向success301页面，否则转向success页面
        if( tid!=null && tid.equals("301") ){
          return mapping.findForward("success301");
        }
        else{
          return mapping.findForward("success");
        }
      }
    } catch (CommandException e) {
      // A CommandException thrown by the call is also shown on the error page, with its message
      // appended.
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
