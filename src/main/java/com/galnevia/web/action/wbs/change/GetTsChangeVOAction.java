/*
 * Struts action that loads one change record for display: it reads the change, project, flow and
 * step ids from the request, defaults missing ones, and sends them with the session user's id and
 * name through TranUtil.doProcess as command "getTsChangeVo" on "changeTsService". On a usable
 * response it copies the returned value object, lists and flags into request attributes and
 * forwards to "success". A null response, a set fail flag, a set exception flag or a
 * CommandException each store an errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetTsChangeVOAction extends Action
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    // The session must already hold userInfo, because its getters are called with no null check
    // when the request map is built.
    UserInfo userInfo = (
      UserInfo)request.getSession().getAttribute(
      "userInfo");

    TranUtil util = new TranUtil();

    String changeID = request.getParameter("changeID");
    String fromType = request.getParameter("fromType");
    String objectID = request.getParameter("objectID");

    String budgetType = request.getParameter("budgetType");

    // budgetType is never sent to the service; it is only echoed back as a request attribute.
    if ((budgetType == null) || (budgetType.equals(""))) {
      budgetType = "0";
    }
    // Only a missing fromType gets the default; an empty value stays empty and so never matches
    // "project" later.
    if (fromType == null) {
      fromType = "project";
    }

    if ((changeID == null) || (changeID.equals(""))) {
      changeID = "0";
    }
    String projectID = request.getParameter("projectID");
    if ((projectID == null) || (projectID.equals(""))) {
      projectID = "0";
    }
    String flowid = request.getParameter("flowid");
    if (flowid == null) {
      flowid = "0";
    }
    String componentid = "0";
    String stepid = "0";

    // A nonzero objectID replaces changeID and re-reads flowid and stepid. Both get their "0"
    // default again just below when absent.
    if ((objectID != null) && (!objectID.equals("0"))) {
      request.getParameter("objecttype");
      flowid = request.getParameter("flowid");
      stepid = request.getParameter("stepid");
      changeID = objectID;
    }
    // These defaults run again because the objectID branch can reset flowid and stepid to null.
    if (flowid == null) {
      flowid = "0";
    }
    if (stepid == null) {
      stepid = "0";
    }
    HashMap hm = new HashMap();
    hm.put("changeID", changeID);
    hm.put("projectID", projectID);
    hm.put("flowid", flowid);
    hm.put("stepid", stepid);
    hm.put("userID", userInfo.getUserID());
    hm.put("userName", userInfo.getUserName());
    try {
      CommandResponse rsp = util.doProcess(hm, "getTsChangeVo",
        "changeTsService", userInfo);
      // The fail flag is checked before the exception flag, so a response with both set shows the
      // fail-flag message.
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

      ChangeVO vo = (ChangeVO)map.get("vo");
      // The request projectID overrides the one in the returned value object only when coming from
      // a project and a real id was given. A non-numeric id makes parseInt throw
      // NumberFormatException, which the CommandException handler does not catch.
      if (fromType.equals("project")) {
        if (!projectID.equals("0")) {
          vo.setProjectID(Integer.parseInt(projectID));
        }
      }

      HashMap retMap = new HashMap();
      retMap.put("fileInfoList", (ArrayList)map.get(
        "filelist"));
      request.setAttribute("retMap", retMap);

      request.setAttribute("vo", vo);
      request.setAttribute("changeID", (String)map.get(
        "changeID"));
      request.setAttribute("projectName", (String)map.get(
        "projectName"));
      request.setAttribute("projectType", (String)map.get(
        "projectType"));
      request.setAttribute("changecodeFlag", (String)map.get(
        "changecodeFlag"));

      request.setAttribute("budgetType", String.valueOf(budgetType));
      request.setAttribute("fromType", fromType);
      request.setAttribute("newadd", (String)map.get("newadd"));

      request.setAttribute("convertflag", (String)map.get(
        "convertflag"));

      request.setAttribute("statlist", (ArrayList)map.get(
        "statlist"));
      request.setAttribute("typelist", (ArrayList)map.get(
        "typelist"));

      request.setAttribute("domainHM", (HashMap)map.get("domainHM"));

      request.setAttribute("userID", userInfo.getUserID());
      request.setAttribute("userName", userInfo.getUserName());

      request.setAttribute("componentid", map.get("componentid"));

      // flowid is taken from the service result, while stepid below is the value resolved from the
      // request.
      request.setAttribute("flowid", map.get("flowid"));
      request.setAttribute("steplist", map.get("steplist"));
      request.setAttribute("stepid", stepid);

      // The view always receives a list here; an absent defsteplist becomes an empty ArrayList.
      request.setAttribute("defsteplist", map.get(
        "defsteplist") == null ? 
        new ArrayList() : 
        map.get("defsteplist"));
      // An existing successMessage or a "message" request parameter stops the service's return
      // message from being shown as success text.
      if ((request.getAttribute("successMessage") == null) && 
        (request.getParameter("message") == null)) {
        request.setAttribute("successMessage", 
          rsp.getRetMsg());
      }
      // This is the same getData call as before, read again for traitList.
      HashMap map1 = rsp.getData();
      request.setAttribute("traitList", (ArrayList)map1.get(
        "traitList"));
      return mapping.findForward("success");
    } catch (CommandException ce) {
      request.setAttribute("errorMessage", "未知的错误信息!" + 
        ce.getMessage());

      return mapping.findForward("error");
     
    }
  }
}
