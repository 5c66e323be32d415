/*
 * Collects problem search criteria from a Struts request and tags them with object type 301. It
 * sends them to the problemService's userFilters command through TranUtil, then forwards to the
 * user-filter page. Single-value fields are copied straight from request parameters, so an absent
 * one maps to null. Multi-select fields are joined into comma-separated strings, and
 * characteristic criteria are read by ObjectCharac and also kept in the session. The response is
 * checked for null, then the failure flag, then the exception flag, and each of these leads to the
 * error forward with a message. On success the returned userFilters, the isFilter flag and the
 * object type become request attributes.
 */
package com.galnevia.web.action.wbs.projectFromView;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetProblemListAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    HttpSession session = request.getSession();
    // The logged-in user's UserInfo comes from the session and is passed both to ObjectCharac and
    // to the command call as the caller.
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String isFilter = request.getParameter("isFilter");
    //问题类型 ，要数组
    String problemTypes = "";
    //问题状态 ，要数组
    String statues = "";
    //严重程度，要数组
    String seriousranks = "";
    //给商务逻辑Map。
    HashMap inputMap = new HashMap();
    // 301 is the object type this action queries; the same value is set on the request as
    // objecttype, so the page sees the type that was searched.
    inputMap.put("objectType", "301");
    //过滤器条件
    inputMap.put("filterid", request.getParameter("filterid"));
    inputMap.put("filtername", request.getParameter("filtername"));
    inputMap.put("filterdescription",
                 request.getParameter("filterdescription"));
    inputMap.put("problemcode", request.getParameter("problemcode"));
    inputMap.put("description", request.getParameter("description"));
    //把数组转换成,分隔
    String problemType[] = request.getParameterValues("problemType");
    if (problemType != null) {
      for (int i = 0; i < problemType.length; i++) {
        // An empty accumulator marks the first element, so no leading comma is written: values A
        // and B give "A,B". An empty first value leaves the accumulator empty, so the next value
        // is also written without a comma, and "" then "B" gives "B".
        if (problemTypes.equals("")) {
          problemTypes = problemType[i];
        }
        else {
          problemTypes = problemTypes + "," + problemType[i];
        }
      }
    }
    // With no selections, getParameterValues returns null, the loop is skipped and an empty
    // string, not null, is stored.
    inputMap.put("problemType", problemTypes);
    // The problemType array variable is reused for the status selections and again for
    // seriousrank; each is joined into its own accumulator in the same way.
    problemType = request.getParameterValues("status");
    if (problemType != null) {
      for (int i = 0; i < problemType.length; i++) {
        if (statues.equals("")) {
          statues = problemType[i];
        }
        else {
          statues = statues + "," + problemType[i];
        }
      }
    }
    inputMap.put("status", statues);
    problemType = request.getParameterValues("seriousrank");
    if (problemType != null) {
      for (int i = 0; i < problemType.length; i++) {
        if (seriousranks.equals("")) {
          seriousranks = problemType[i];
        }
        else {
          seriousranks = seriousranks + "," + problemType[i];
        }
      }
    }
    inputMap.put("seriousrank", seriousranks);

    inputMap.put("principalName", request.getParameter("principalName"));
    inputMap.put("principalDate", request.getParameter("principalDate"));
    inputMap.put("date1", request.getParameter("date1"));
    inputMap.put("date2", request.getParameter("date2"));
    inputMap.put("date3", request.getParameter("date3"));
    inputMap.put("date4", request.getParameter("date4"));
    inputMap.put("date5", request.getParameter("date5"));
    inputMap.put("date6", request.getParameter("date6"));
    inputMap.put("identifyPersonName",
                 request.getParameter("identifyPersonName"));
    inputMap.put("identifyDate", request.getParameter("identifyDate"));
    inputMap.put("modifyPersonName", request.getParameter("modifyPersonName"));
    inputMap.put("modifyDate", request.getParameter("modifyDate"));
    // isCharac is turned into an empty string when absent, unlike the other single-value fields,
    // which go in as null.
    inputMap.put("isCharac",
                 request.getParameter("isCharac") == null ? "" : request.
                 getParameter("isCharac"));

    // 以下只是查询条件的处理

    List characList = ObjectCharac.getCharacListFromRequest(request,userInfo);
    // The parsed characteristic list is stored in the session under characList_by_searchProject as
    // well as in the input map, so it stays available after this request.
    session.setAttribute("characList_by_searchProject", characList);
    inputMap.put("characList", characList);

    // Spring's RequestUtils returns the given default when the parameter is missing: fileflag
    // falls back to "0", and ownerName and projectName fall back to null.
    inputMap.put("fileflag",RequestUtils.getStringParameter(request,"fileflag","0"));
    inputMap.put("ownerName",RequestUtils.getStringParameter(request,"ownerName",null));
    inputMap.put("projectName",RequestUtils.getStringParameter(request,"projectName",null));

    /// 以上只是查询条件的处理
    try {
      // Runs the userFilters command of problemService with the assembled map; a CommandException
      // thrown here is caught below and shown as an unknown error.
      CommandResponse commandResponse = tranUtil.doProcess(inputMap,
          "userFilters", "problemService", userInfo);
      if (commandResponse == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      // The failure flag is checked before the exception flag, so a response with both set shows
      // the failure message.
      if (commandResponse.getFailFlag() == true) {
        request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
        return mapping.findForward("error");
      }
      if (commandResponse.getIsException() == true) {
        request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
        return mapping.findForward("error");
      }
      HashMap dataMap=commandResponse.getData();
      // Only the userFilters entry of the response data goes to the page.
      request.setAttribute("userFilters", commandResponse.getData().get("userFilters"));
      request.setAttribute("isFilter",isFilter);
      request.setAttribute("objecttype","301");
      return mapping.findForward("getUserFilters");
    }
    catch (CommandException ex) {
      request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
      return mapping.findForward("error");
    }
  }
}
