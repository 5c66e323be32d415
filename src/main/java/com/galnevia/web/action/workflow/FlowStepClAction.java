/*
 * Sends a workflow step's identifiers, condcode and five person parameters (lastperson, properson,
 * productpm, firperson, startwfperson) to "/flow/flowStepClAction" on "flowStepClService". On
 * success the view gets the returned prouser vector and componentid, objecttype echoed from the
 * request, a String display flag and status. On a failed response the message is also printed into
 * the GBK response body and findForward("") is returned, so the caller receives the text directly.
 * A CommandException or any other exception only sets errorMessage before the same empty-name
 * forward.
 */
package com.galnevia.web.action.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FlowStepClAction extends Action {
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {
      // 取得用户信息
      UserInfo userInfo =
          (UserInfo) request.getSession().getAttribute("userInfo");
      // The content type is set first so that text printed through getWriter in the failure
      // branches is encoded as GBK.
      response.setContentType("text/html;charset=gbk");
      TranUtil tranUtil = new TranUtil();

          //构造输入信息
      HashMap hm = new HashMap();
      // Every parameter below is copied without defaults, so an absent one reaches the service as
      // null.
      hm.put("userID", userInfo.getUserID());
          //取得编辑区域信息
      hm.put("flowid", request.getParameter("flowid"));
      hm.put("objecttype", request.getParameter("objecttype"));
      hm.put("stepid", request.getParameter("stepid"));
      hm.put("steptype", request.getParameter("steptype"));
      hm.put("condcode", request.getParameter("condcode"));

      // These person parameters are forwarded unchanged; their meaning and validation are left to
      // the service.
      hm.put("lastperson", request.getParameter("lastperson"));
      hm.put("properson", request.getParameter("properson"));
      hm.put("productpm", request.getParameter("productpm"));
      hm.put("firperson", request.getParameter("firperson"));

      hm.put("startwfperson", request.getParameter("startwfperson"));

          //存储返回值
      CommandResponse response_outside = null;

      try {
        HashMap response_inside = null;
	    String selectedStep = null;
        response_outside =
            tranUtil.doProcess(
                hm,
                "/flow/flowStepClAction",
                "flowStepClService",
                userInfo);
            //错误情况1 返回值是否为空
        if (response_outside == null) {
          request.setAttribute("errorMessage", "没有完成调用");
          response.getWriter().println("没有完成调用");
          return mapping.findForward("");
        }
          //错误情况2 服务端检查时发生错误
        else if (response_outside.getFailFlag()) {
          request.setAttribute(
              "errorMessage",
              "调用错误信息!" + response_outside.getRetMsg());
          // Only the raw service message goes into the body; the prefixed form stays in the
          // request attribute.
          response.getWriter().println(response_outside.getRetMsg());
          return mapping.findForward("");
        }
          //错误情况3 服务端发生未知的错误
        else if (response_outside.getIsException()) {
          request.setAttribute(
              "errorMessage",
              "调用异常信息!" + response_outside.getRetMsg());
          response.getWriter().println(response_outside.getRetMsg());
          return mapping.findForward("");
        }
          //没有错误发生，执行后继处理
        else {
              //读出返回值
          response_inside = response_outside.getData();
              //设置编辑区域
          request.setAttribute(
              "prouser",
              (Vector) response_inside.get("prouser"));

          // objecttype is echoed from the request parameter, not taken from the service data.
          request.setAttribute(
              "objecttype",
              request.getParameter("objecttype"));
		  
		  // componentid is copied from the service data as is, with no cast, so any type the
		  // service returns is accepted.
		  request.setAttribute(
								"componentid",
								response_inside.get("componentid"));

              //设置编辑模式
          request.setAttribute(
              "displayFlag",
              String.valueOf(response_outside.getDisplayFlag()));
          // status is echoed from the request for the view.
          request.setAttribute("status", request.getParameter("status"));

          return mapping.findForward("success");
        }
      } catch (CommandException e) {
        request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        return mapping.findForward("");
      } catch (Exception e) {
        // Handles any other exception from the try block, such as an IOException from getWriter or
        // a failed Vector cast, by setting only the request attribute.
        request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        return mapping.findForward("");
      }

    }
}
