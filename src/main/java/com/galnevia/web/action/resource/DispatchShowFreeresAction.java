/*
 * Copies the teamID request parameter into a request attribute and forwards to success, with no
 * service call; the attribute is null when the parameter is absent.
 */
package com.galnevia.web.action.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DispatchShowFreeresAction extends Action {
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    try{
      request.setAttribute("teamID", request.getParameter("teamID"));
      return mapping.findForward("success");
    } catch (Exception e) {
      // Reached only if the request calls themselves throw; the message is kept for the error
      // forward.
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
