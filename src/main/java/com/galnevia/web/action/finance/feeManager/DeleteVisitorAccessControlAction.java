/*
 * Removes a visitor access entry from a work item. The user id and role id parameters are joined
 * as "userid;roleid" and sent as a one-element array under "info". The work item id, channel and
 * flow and step ids go with it to the delVisitorAccess command of feeManagerService. A null
 * response, a fail flag or an exception flag forwards to "error" with an errorMessage attribute;
 * otherwise the request goes to "success".
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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
 * 删除授权对象信息
 *
 *
 */
public class DeleteVisitorAccessControlAction extends Action
{
  private ILogger log =  LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
  {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tu = new TranUtil();
    HashMap<String, Object> reqKey = new HashMap<String, Object>();
    String typeID = request.getParameter("typeID");
    String objectID = request.getParameter("workItemID");
    String userid = request.getParameter("userid");
    String roleid = request.getParameter("roleid");
    // A missing parameter is joined as the text "null"; for example, userid 7 with no roleid gives
    // "7;null".
    String info = userid + ";" + roleid;
    // The value stored under info is a String array holding this one entry, not a plain String.
    reqKey.put("info", new String[]{info});
    reqKey.put("workItemID", objectID);
    String channel = request.getParameter("channel");
    if (channel == null)
      channel = "";
    reqKey.put("channel", channel);

    String flowid = request.getParameter("flowid");
    String stepid = request.getParameter("stepid");

    reqKey.put("stepid", stepid);
    reqKey.put("flowid", flowid);
    
    try
    {
      String serviceName = "contractAccessService";
      if ((channel != null) && (channel.equals("mainpage")))
        serviceName = "contractMainPageAccessService";
      CommandResponse cr = tu.doProcess(reqKey,"delVisitorAccess", "feeManagerService", userInfo);
      if (cr == null)
      {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (cr.getFailFlag())
      {
        request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
        return mapping.findForward("error");
      }

      if (cr.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
        return mapping.findForward("error");
      }

      return mapping.findForward("success");
    } catch (Exception e) {
      // After logging, control falls out of the try block to the shared error forward below.
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
    }
    // Reached only after an exception was caught, by which point the errorMessage attribute has
    // been set.
    return mapping.findForward("error");
  }
}
