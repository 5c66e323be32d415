/*
 * Prepares the phase tree page for a project. It reads the project, work item, object, flow, step,
 * channel and origin parameters and fills in defaults for missing ones. These go to the
 * "initPhaseTree" command of "newphaseManageService", with the project id also set on TranUtil. An
 * isShow code from 21 to 24 blocks entry with a message naming the feature that is not published.
 * Any other code copies the tree data and displayFlag into request attributes and forwards to
 * "initPhaseTree". Call failures use SystemConfig messages and the "error" forward.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 阶段Action
 */
public class InitPhaseTreeAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {

    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    /*begin to get Parameter*/
    String strProjectId = request.getParameter("projectID");//得到工程ID
    String strProjectName = request.getParameter("projectName");//得到工程名称
    String curParameter = request.getParameter("rk");
    // Missing parameters get defaults, so every value put into the map is a non-null string: rk
    // "1", workItemID and objectID "0", and further down flowid and stepid "0" and fromType "".
    curParameter = curParameter == null ? "1" : curParameter;
    String strWorkItemId = request.getParameter("workItemID");
    strWorkItemId = strWorkItemId == null ? "0" : strWorkItemId;
    String strObjectId = request.getParameter("objectID"); //objectID
    strObjectId = strObjectId == null ? "0" : strObjectId;
    String flowid = request.getParameter("flowid");
    String stepid = request.getParameter("stepid");
    String channel = request.getParameter("channel");    //获取频道标识
    String fromType = request.getParameter("fromType");//来源类型, 从我的行动跳转过来时为mywork
    fromType = fromType == null ? "" : fromType;
    flowid = flowid == null ? "0" : flowid;
    stepid = stepid == null ? "0" : stepid;
    // The "mywork" origin forces the channel to "mainPage", whatever was sent.
    if (fromType != null && fromType.equals("mywork")) {
      channel = "mainPage";
    }
    // A missing channel, or the text "null" in any letter case, becomes an empty string; for
    // example, channel=NULL is sent as "".
    channel = channel == null || channel.equalsIgnoreCase("null") ? ""
        : channel;
    // From here on projectID is never null, and an empty value also becomes "0", so parseInt below
    // receives a number unless the text is non-numeric.
    strProjectId = strProjectId == null ? "0" : strProjectId;
    if ("".equals(strProjectId) || strProjectId == null)
      strProjectId = "0";

    HashMap map = new HashMap();
    /*begin to put Parameter...*/
    map.put("projectID", strProjectId);
    map.put("rk", curParameter);
    map.put("workItemID", strWorkItemId);
    map.put("objectID", strObjectId);
    map.put("flowid", flowid);
    map.put("stepid", stepid);
    map.put("channel", channel);
    map.put("fromType", fromType);

    CommandResponse respone = null;
    /*将得到的projectID放置在tranUtil中*/
    tranUtil.setProjectId(Integer.parseInt(strProjectId));
    try {
      respone = tranUtil.doProcess(map, "initPhaseTree",
          "newphaseManageService", userInfo);
      if (respone == null) {
        request.setAttribute("errorMessage", SystemConfig
            .getMsg("meiyouwanchengdiaoyong"));
        return mapping.findForward("error");
      } else if (respone.getFailFlag()) {
        request.setAttribute("errorMessage", SystemConfig
            .getMsg("diaoyongcuowuxinxi")
            + respone.getRetMsg());
        return mapping.findForward("error");
      } else if (respone.getIsException()) {
        request.setAttribute("errorMessage", SystemConfig
            .getMsg("diaoyongyichangxinxi")
            + respone.getRetMsg());
        return mapping.findForward("error");
      }
      HashMap retMap = respone.getData();

      // isShow is read through toString and parseInt, so the service may store it either as a
      // number or as numeric text; a missing key throws NullPointerException, which the
      // CommandException catch does not handle.
      switch (Integer.parseInt(retMap.get("isShow").toString())) {
      case 21:  //21：阶段新特性没发布,禁止进入
        request.setAttribute("errorMessage", "请确保[阶段]新特性已经发布!");
        return mapping.findForward("error");
      case 22:  //22：特性交付物新特性没发布,禁止进入
        request.setAttribute("errorMessage", "请确保[交付物]新特性已经发布!");
        return mapping.findForward("error");
      case 23:  //23：特性里程碑没发布,禁止进入
        request.setAttribute("errorMessage", "请确保[里程碑]新特性已经发布!");
        return mapping.findForward("error");
      case 24:  //24：特性活动新特性没发布,禁止进入
        request.setAttribute("errorMessage", "请确保[活动]新特性已经发布!");
        return mapping.findForward("error");
      // Every code other than 21 to 24 is allowed; the casts below expect topxq and type to be
      // Strings, namelist a LinkedList and enableEntityList an ArrayList.
      default:

        request.setAttribute("pe", retMap.get("pe"));
        request.setAttribute("flag", retMap.get("flag"));
        request.setAttribute("topxq", (String) retMap.get("topxq"));
        request.setAttribute("rk", curParameter);
        request.setAttribute("type", (String) retMap.get("type"));
        request.setAttribute("namelist", (LinkedList) retMap.get("namelist"));
        request.setAttribute("enableEntityList", (ArrayList) retMap
            .get("enableEntityList"));

        // displayFlag comes from the response itself rather than from its data map, and is boxed
        // as an Integer for the page.
        request.setAttribute("displayFlag",
            new Integer(respone.getDisplayFlag()));
      }
    } catch (CommandException e) {
      request.setAttribute("errorMessage", SystemConfig
          .getMsg("weizhidecuowuxinxi")
          + e.getMessage());
      return mapping.findForward("error");
    }
    // Reached only through the default branch, since every failure path has already returned
    // "error".
    return mapping.findForward("initPhaseTree");
  }
}
