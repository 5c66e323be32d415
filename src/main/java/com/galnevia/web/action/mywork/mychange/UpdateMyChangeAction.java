/*
 * Sends the projectID request parameter to the myChangeService updateMyChange command for the
 * session's user. On a normal response it forwards to success with only displayFlag set as a
 * request attribute. A null response, a fail flag, an exception flag or a CommandException each
 * set errorMessage with its own prefix and forward to error.
 */
package com.galnevia.web.action.mywork.mychange;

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
 * 类描述：更新我的变更
 */
public class UpdateMyChangeAction extends Action
{
   
   public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
   {
      UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
      TranUtil tranUtil = new TranUtil();
      HashMap params = new HashMap();
      // The raw string is passed on; when the parameter is absent, null is stored under projectID.
      String projectId = request.getParameter("projectID");
      params.put("projectID", projectId);
      CommandResponse comres = null;
      try
      {
         comres = tranUtil.doProcess(params, "updateMyChange", "myChangeService", userinfo);
         // A null response counts as an incomplete call, separate from a failure the service
         // reports.
         if(comres == null)
         {
            request.setAttribute("errorMessage","没有完成调用");
            return mapping.findForward("error");
         }
         else if (comres.getFailFlag())
         {
            request.setAttribute("errorMessage","调用错误信息!"+ comres.getRetMsg());
            return mapping.findForward("error");
         }
         else if ( comres.getIsException())
         {
            request.setAttribute("errorMessage","调用异常信息!"+ comres.getRetMsg());
            return mapping.findForward("error");
         }
         else
         {
            comres.getData();
            // displayFlag is the only value carried to the view; no update result is exposed.
            Integer displayFlag = new Integer(comres.getDisplayFlag());
            request.setAttribute("displayFlag", displayFlag);
            return mapping.findForward("success");
         }
      }
      catch (CommandException ex)
      {
        request.setAttribute("errorMessage","未知的错误信息!"+ ex.getMessage());
        return mapping.findForward("error");
      }
   }
}
