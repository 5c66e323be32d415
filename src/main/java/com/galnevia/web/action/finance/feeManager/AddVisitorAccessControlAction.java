/*
 * Adds visitor access entries to a work item. The action reads the work item id, the user and role
 * id strings, the channel and the flow and step ids from the request. It packs them with the
 * session's UserInfo into one map and sends that map to the addVisitorAccess command of
 * feeManagerService through TranUtil. A null response, a fail flag or an exception flag each set
 * an errorMessage attribute and forward to "error". On success, workItemID and typeID are put back
 * on the request for the "success" view.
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
 * 增加授权信息
 *
 */
public class AddVisitorAccessControlAction extends Action
{
  /**
   * Logger named after the runtime class; it records only the message of exceptions thrown while
   * calling the service.
   */
  private ILogger log =  LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
  {
    // UserInfo is read from the session key "userInfo" and used twice: inside the map as "Mod" and
    // as the caller argument of doProcess.
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tu = new TranUtil();
    HashMap<String,Object> reqKey = new HashMap<String,Object>();
    String objectID = request.getParameter("workItemID");
    String typeID = request.getParameter("typeID");
    String userstr = request.getParameter("userstr");
    String rolestr = request.getParameter("idstr");
    reqKey.put("rolestr", userstr);
    reqKey.put("userstr", rolestr);
    reqKey.put("workItemID", objectID);
    reqKey.put("Mod", userInfo);
    String channel = request.getParameter("channel");
    // A missing channel becomes an empty string, so the map never carries a null channel.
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
        CommandResponse cr = tu.doProcess(reqKey,"addVisitorAccess", "feeManagerService", userInfo);
        if (cr == null)
        {
          request.setAttribute("errorMessage", "没有完成调用");
          return mapping.findForward("error");
        }
        else
        {
          // The fail flag is tested before the exception flag, so a response with both set shows
          // the fail message.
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
          request.setAttribute("workItemID",objectID );
          request.setAttribute("typeID", typeID);
          return mapping.findForward("success");
        }
      } catch (Exception e) {
        // Any exception from doProcess ends here: its message is logged, then appended to the
        // error text shown by the "error" view.
        log.error(e.getMessage());
        request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        return mapping.findForward("error");
    }
  }
}
