/*
 * Confirms the reserved resources of one project. projectID goes as a Long to the putreserved
 * process of resteamMgrService. On success, teamID and channel "wait" are stored in the request
 * before the success forward. A null, failed or exceptional response, or any exception in the
 * call, yields the error forward with a message.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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
 * <p>Title: GalneVia</p>
 * <p>Description: 现在切换到具体项目，确认保留资源操作映射Action</p>
 */

public class PutReservedAction extends Action
{
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    String errorMessage = "";

    HttpSession httpSession = request.getSession();
    UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    HashMap inPutParams = new HashMap();

    // teamID is not sent to the service. It is only passed on through the request.
    String teamID = request.getParameter("teamID");
    String projectID = request.getParameter("projectID");
    // projectID is converted before the try block, so it must be present and numeric.
    inPutParams.put("projectID",new Long(projectID));
    try
    {
      CommandResponse commandResponse = tranUtil.
          doProcess(inPutParams, "putreserved", "resteamMgrService", userInfo);
      if (commandResponse == null)
      {
        errorMessage = "没有完成调用";
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }

      // The failure flag is checked before the exception flag, and both put the returned message
      // into errorMessage.
      if (commandResponse.getFailFlag())
      {
        errorMessage = "调用错误信息!" + commandResponse.getRetMsg();
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }
      if (commandResponse.getIsException())
      {
        errorMessage = "调用异常信息!" + commandResponse.getRetMsg();
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }
      request.setAttribute("teamID", teamID);

      // "channel" is the attribute GetTeamReqQueueAction reads when it has no channel parameter.
      // There, "wait" selects the wait list rather than the reserved list.
      request.setAttribute("channel", "wait");
      return (mapping.findForward("success"));

      }
      catch(Exception exception)
      {
        log.error(exception.getMessage());
        errorMessage = "未知的错误信息!" + exception.getMessage();
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }
  }

}
