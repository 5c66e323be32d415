/*
 * Starts a workflow for one object. It copies flowid, objectID, projectID, objecttype and the
 * session user's id into a map and calls "startWorkFlow" on phaseWorkFlowService through
 * TranUtil.doProcess. On success it places the returned step list and component id in request
 * attributes, along with the input values, for the "success" view. Null, failed or exceptional
 * responses write their message to the body and forward by an empty name.
 */
package com.galnevia.web.action.phase;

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

public class StartWorkFlowAction extends Action {
    public StartWorkFlowAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {


      HttpSession session = request.getSession();
      UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
      // GBK is set before any error text is written to the response.
      response.setContentType("text/html;charset=gbk");

      TranUtil tu = new TranUtil();
      HashMap requestParameter = new HashMap();

      // The parameters are forwarded as raw strings, including null when absent, because no
      // defaults are applied here.
      String flowid = request.getParameter("flowid");
      String objectID = request.getParameter("objectID");
      String projectID = request.getParameter("projectID");
      String objecttype = request.getParameter("objecttype");

      requestParameter.put("projectID", projectID);
      requestParameter.put("objectID", objectID);
      requestParameter.put("flowid", flowid);
      requestParameter.put("objecttype", objecttype);
      // A "userInfo" session attribute is required, since getUserID is called on it directly.
      requestParameter.put("userID", userInfo.getUserID());

      CommandResponse cr = null;

      try {
         cr = tu.doProcess(requestParameter, "startWorkFlow",
                          "phaseWorkFlowService", userInfo);

         // Each failure case stores a prefixed message in the request and prints the bare message
         // to the body before forwarding.
         if (cr == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            response.getWriter().println("没有完成调用");
            return mapping.findForward("");
         } else if (cr.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
            response.getWriter().println(cr.getRetMsg());
            return mapping.findForward("");
         } else if (cr.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
            response.getWriter().println(cr.getRetMsg());
            return mapping.findForward("");
         }


      } catch (CommandException ce) {
         request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
         return mapping.findForward("");
      } catch (Exception e) {
         request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
         return mapping.findForward("");
      }

      // This line is reached only when cr is non-null and neither flag is set. The service must
      // store a String, or nothing, under "componentid", otherwise the cast throws
      // ClassCastException.
      HashMap result = cr.getData();
      String componentid = (String)result.get("componentid");


      // The step list is passed to the view as returned, without a cast.
      request.setAttribute("steplist", result.get("steplist"));
      request.setAttribute("objecttype", objecttype);
      request.setAttribute("flowid", flowid);
      request.setAttribute("objectID", objectID);
      request.setAttribute("projectID", projectID);
      request.setAttribute("componentid", componentid);


      return mapping.findForward("success");
   }

}
