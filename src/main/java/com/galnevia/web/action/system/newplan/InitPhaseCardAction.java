/*
 * Chooses which phase page to open for a project. execute parses projectID into TranUtil's project
 * id and then calls "initConfigPhase" on "newphaseManageService". It forwards to "phaseCard" when
 * the returned cfgflag is 0 and to "newPhase" when it is 1. Any failure, or any other flag value,
 * ends at the "error" forward with an "errorMessage" attribute built from SystemConfig.getMsg.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.business.configmanager.SystemConfig;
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

/**
 * 根据配置方式跳转到阶段卡片页或新阶段页
 */
public class InitPhaseCardAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    String strProjectId = request.getParameter("projectID");
    String curParameter = request.getParameter("rk");
    HashMap map = new HashMap();
    // The raw parameter goes into the map before the null default, so a missing projectID reaches
    // the service as null while setProjectId gets 0.
    map.put("projectID", strProjectId);
    if (strProjectId == null) {
      strProjectId = "0";
    }
    try {
      // A non-numeric projectID such as "abc" throws NumberFormatException and forwards to "error"
      // before any service call.
      tranUtil.setProjectId(Integer.parseInt(strProjectId));
    } catch (NumberFormatException e) {
      request.setAttribute("errorMessage", SystemConfig
          .getMsg("判断高级是哪种配置方式"));
      return mapping.findForward("error");
    }
    CommandResponse respone = null;
    try {
      respone = tranUtil.doProcess(map, "initConfigPhase",
          "newphaseManageService", userInfo);
      // A null response, a fail flag and an exception flag are checked in that order; the last two
      // append the service's retMsg to the message.
      if (respone == null) {
        request.setAttribute("errorMessage", SystemConfig
            .getMsg("判断高级是哪种配置方式"));
        return mapping.findForward("error");
      } else if (respone.getFailFlag()) {
        request.setAttribute("errorMessage", SystemConfig
            .getMsg("判断高级是哪种配置方式")
            + respone.getRetMsg());
        return mapping.findForward("error");
      } else if (respone.getIsException()) {
        request.setAttribute("errorMessage", SystemConfig
            .getMsg("判断高级是哪种配置方式")
            + respone.getRetMsg());
        return mapping.findForward("error");
      } else {
        HashMap retMap = respone.getData();
        // rk is passed on as a request attribute for whichever page is chosen.
        request.setAttribute("rk", curParameter);
        // cfgflag must come back as an Integer for this cast.
        int flag = ((Integer) retMap.get("cfgflag")).intValue();
        if (flag == 0) {
          return mapping.findForward("phaseCard");//跳转到阶段页面
        } else if (flag == 1) {
          return mapping.findForward("newPhase");//跳转到新阶段页面
        } else {
          // Any other flag, for example 2, sets the message and falls through to the final "error"
          // forward.
          request.setAttribute("errorMessage", SystemConfig
              .getMsg("判断高级是哪种配置方式"));
        }
      }
    } catch (CommandException e) {
      request.setAttribute("errorMessage", SystemConfig
          .getMsg("判断高级是哪种配置方式")
          + e.getMessage());
      return mapping.findForward("error");
    }
    // Reached only when cfgflag is neither 0 nor 1.
    return mapping.findForward("error");
  }
}
