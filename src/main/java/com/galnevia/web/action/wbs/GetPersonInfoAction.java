/*
 * Writes person-resource data for a project straight into the HTTP response body, not through a
 * view. It reads the finance category, fiscal year, WBS type and view type, and calls getResource
 * on projectResourceService1 through TranUtil. FinanceXML then turns the returned account and
 * department lists into a string, which is written out. Every failure path writes an empty body,
 * sets errorMessage, and returns the forward found under the empty name.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPersonInfoAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HashMap hmDoProcess;
    UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
    TranUtil tt = new TranUtil();
    String projectID = request.getParameter("projectID");
    String financeTypeID = request.getParameter("financeTypeID");
    // totalFlag stays true only when financeTypeID is not 11, 12 or 13 and viewtype is "2". For
    // example, "5" with "2" gives true, while "12" with "2" or "5" with "1" gives false. Both
    // parameters must be present, because equals is called on them outside the try.
    boolean totalFlag = true;
    if (financeTypeID.equals("11") || financeTypeID.equals("12") || financeTypeID.equals("13"))
      totalFlag = false;
    String curYear = request.getParameter("fiscalYear");
    String wbsType = request.getParameter("wbsType");
    String viewtype = request.getParameter("viewtype");

    hmDoProcess = new HashMap();
    hmDoProcess.put("projectID", projectID);
    hmDoProcess.put("categoryid", financeTypeID);
    hmDoProcess.put("currentyear", curYear);
    hmDoProcess.put("wbstype", wbsType);
    hmDoProcess.put("viewtype", viewtype);
    if (!viewtype.equals("2"))
      totalFlag = false;
    CommandResponse res;
    try {
      res = tt.doProcess(hmDoProcess, "getResource", "projectResourceService1", ui);
      if (res == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        response.getWriter().print("");
        return mapping.findForward("");
      }
      if (res.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
        response.getWriter().print("");
        return mapping.findForward("");
      }
      if (res.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
        response.getWriter().print("");
        return mapping.findForward("");
      }
      List allAccountList = (List) res.getData().get("allAccountList");
      List departmentList = (List) res.getData().get("departmentList");
      FinanceXML fnXML = new FinanceXML();
      String strData = fnXML.getPersonData(allAccountList,
          totalFlag, Integer.parseInt(curYear),
          departmentList, viewtype);
      // Newlines, tabs and carriage returns are removed so the body goes out as one line. The
      // gb2312 content type is set only on this success path.
      strData = strData.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "");
      response.setContentType("text/html;charset=gb2312");
      response.getWriter().print(strData);
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      try {
        response.getWriter().print("");
      } catch (IOException ex) {;
      }
      return mapping.findForward("");
    } catch (Exception e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      try {
        response.getWriter().print("");
      } catch (IOException ex) {;
      }
      return mapping.findForward("");
    }

    return mapping.findForward("");
  }
}
