/*
 * Loads one change record for conversion and prepares the conversion page. The action takes
 * changeID, pageUrl and fromType from request parameters, or from request attributes when no
 * changeID parameter is present. It fills in defaults and calls getTransform on changeService with
 * the change id and the session user. It then copies the change, its lists, access data and plan
 * onto the request. Null responses, flagged failures and CommandExceptions forward to "error" with
 * an errorMessage.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.wbs.change.vo.ChangeVO;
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

public class GetTransformAction extends Action
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    UserInfo userInfo = (
      UserInfo)request.getSession().getAttribute(
      "userInfo");

    TranUtil util = new TranUtil();

    String changeID = request.getParameter("changeID");
    String pageUrl = request.getParameter("pageUrl");
    String fromType = request.getParameter("fromType");

    // The attribute fallback replaces all three values together, so pageUrl and fromType
    // parameters are ignored whenever changeID arrives as an attribute.
    if (changeID == null) {
      changeID = (String)request.getAttribute("changeID");
      pageUrl = (String)request.getAttribute("pageUrl");
      fromType = (String)request.getAttribute("fromType");
    }

    String budgetType = request.getParameter("budgetType");

    if ((budgetType == null) || (budgetType.equals(""))) {
      budgetType = "0";
    }
    // fromType defaults to "project" here, and the view receives this value.
    if (fromType == null) {
      fromType = "project";
    }

    // A missing or empty changeID is sent to the service as "0".
    if ((changeID == null) || (changeID.equals(""))) {
      changeID = "0";
    }
    HashMap hm = new HashMap();
    hm.put("changeID", changeID);
    // A userInfo must be in the session; without it this line throws a NullPointerException before
    // the service call.
    hm.put("userID", userInfo.getUserID());
    hm.put("userName", userInfo.getUserName());

    try {
      CommandResponse rsp = util.doProcess(hm, "getTransform",
        "changeService", userInfo);
      if (rsp == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (rsp.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + 
          
          rsp.getRetMsg());

        return mapping.findForward("error");
      }
      if (rsp.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" + 
          
          rsp.getRetMsg());

        return mapping.findForward("error");
      }

      HashMap map = rsp.getData();
      request.setAttribute("vo", (ChangeVO)map.get("vo"));
      // The view receives the normalized changeID, so it sees "0" rather than null or empty.
      request.setAttribute("changeID", changeID);
      request.setAttribute("projectType", (String)map.get(
        "projectType"));
      request.setAttribute("fromType", fromType);
      request.setAttribute("pageUrl", pageUrl);
      request.setAttribute("demandAccess", (DemandAccess)map.get(
        "demandAccess"));
      request.setAttribute("convertflag", (String)map.get(
        "convertflag"));
      request.setAttribute("originalList", (ArrayList)map.get(
        "originalList"));
      request.setAttribute("statlist", (ArrayList)map.get(
        "statlist"));
      request.setAttribute("typelist", (ArrayList)map.get(
        "typelist"));
      request.setAttribute("plan", (HashMap)map.get("plan"));

      // The service message becomes the success message only if none was set earlier and no
      // message parameter was given.
      if ((request.getAttribute("successMessage") == null) && 
        (request.getParameter("message") == null)) {
        request.setAttribute("successMessage", 
          rsp.getRetMsg());
      }
      return mapping.findForward("success");
    } catch (CommandException ce) {
      request.setAttribute("errorMessage", "未知的错误信息!" + 
        ce.getMessage());

      return mapping.findForward("error");
     
    }
  }
}
