/*
 * Handles the remarks of a project's weekly summary for a date range. It reads projectID, dates,
 * delay days, week progress, remark and event. The project ID is set on TranUtil, and a map goes
 * to "weekRemarkAction" on "weekRemarkService". On success the page gets the date range, an
 * afterNow value, the summary info and an Integer display flag, all taken from the service
 * response. Failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs.weeksummarize;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 处理项目周总结的备注信息
 */
public class WeekRemarkAction extends Action {
    /**
     * Requires a "userInfo" session attribute and a numeric projectID parameter.
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {
      // 取得用户信息
      UserInfo userInfo =
          (UserInfo) request.getSession().getAttribute("userInfo");

      TranUtil tranUtil = new TranUtil();

      String startDate = null;
      String endDate = null;

      startDate = request.getParameter("startDate");

      endDate = request.getParameter("endDate");

          //构造输入信息
      HashMap hm = new HashMap();
      String projectID = request.getParameter("projectID");
      // Parsing happens before any other parameter is read. A missing or non-numeric projectID
      // throws NumberFormatException here, and no service call is made.
      tranUtil.setProjectId(Integer.parseInt(projectID));

      String delayDays = request.getParameter("delayDays");
      String weekProgress = request.getParameter("weekProgress");
			String remark = request.getParameter("remark");
      String event = request.getParameter("event");

      // Only delayDays gets a default; weekProgress, remark and the dates go to the service as
      // null when absent.
      if(delayDays == null)
        delayDays = "0";

      hm.put("delayDays", delayDays);

      // event is passed through unchanged; the service decides from it whether to save the remark
      // or only read it.
      hm.put("event", event);

      hm.put("weekProgress", weekProgress);

      hm.put("projectID", projectID);

      hm.put("remark", remark);

      hm.put("startDate", startDate);

      hm.put("endDate", endDate);

      //输入userID
      hm.put("userID", userInfo.getUserID());

      //存储返回值
      CommandResponse response_outside = null;
          //执行
      try {
        response_outside =
            tranUtil.doProcess(
                hm,
                "weekRemarkAction",
                "weekRemarkService",
                userInfo);

        HashMap response_inside = null;

              //错误情况1 返回值是否为空
        if (response_outside == null) {
          request.setAttribute("errorMessage", "没有完成调用");
          return mapping.findForward("error");
        }
          //错误情况2 服务端检查时发生错误
        else if (response_outside.getFailFlag()) {
          request.setAttribute(
              "errorMessage",
              "调用错误信息!" + response_outside.getRetMsg());
          return mapping.findForward("error");
        }
          //错误情况3 服务端发生未知的错误
        else if (response_outside.getIsException()) {
          request.setAttribute(
              "errorMessage",
              "调用异常信息!" + response_outside.getRetMsg());
          return mapping.findForward("error");
        }
          //没有错误发生，执行后继处理
        else {
              //读出返回值
          response_inside = response_outside.getData();

          // The dates shown come from the service response, not from the request, so the page
          // shows whatever range the service returns.
          request.setAttribute(
              "startDate",
              response_inside.get("startDate"));

          request.setAttribute(
              "endDate",
              response_inside.get("endDate"));

          // projectID is echoed from the request, unlike the other attributes, which are taken
          // from the response.
          request.setAttribute("projectID",projectID);

          request.setAttribute(
              "afterNow",
              response_inside.get("afterNow"));

          // This action wraps the display flag in an Integer, while the workflow actions store it
          // as a String.
          request.setAttribute(
              "displayFlag",
              new Integer(response_outside.getDisplayFlag()));

          request.setAttribute(
              "weeksumarizeinfo",
              response_inside.get("weeksumarizeinfo"));

          //设置返回信息
          request.setAttribute(
              "successMessage",
              response_outside.getRetMsg());
              //跳转
          return mapping.findForward("success");
        }
      } catch (CommandException e) {
        // The command layer's message is appended so its cause shows on the error page.
        request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        return mapping.findForward("error");
      }
    }
}
