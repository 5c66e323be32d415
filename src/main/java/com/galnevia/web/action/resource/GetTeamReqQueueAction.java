/*
 * Serves one page of a resource team's queue. The channel value picks either the reserved list
 * with forward "keep" or the wait list with forward "wait". Paging, filter and sort input goes
 * into a parameter map, and TranUtil runs the getteamreqqueue process of resteamMgrService for the
 * team. The page total, page number, user panel, filter id and list are copied from the response
 * into request attributes for the view. A null, failed or exceptional response, or any exception
 * in the call, sends the error forward with a message.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetTeamReqQueueAction extends Action {

  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) {
    String errorMessage = "";
    ArrayList waitList;
    HttpSession httpSession = request.getSession();
    UserInfo userInfo = (UserInfo) httpSession.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();

    String channel = request.getParameter("channel");

    // When there is no channel parameter, the request attribute of that name is used, which is the
    // attribute PutReservedAction sets.
    if (channel == null) {
      channel = (String) request.getAttribute("channel");
    }

    String page = "";

    String teamID = request.getParameter("teamID");
    String pageno = request.getParameter("pageNo");
    String pagerow = request.getParameter("pageSize");

    HashMap inPutParams = new HashMap();

    // Only the exact value "keep" selects the reserved list. Null or any other value falls back to
    // the wait list.
    if ("keep".equals(channel)) {
      page = "keep";
      inPutParams.put("listname", "reserved");
    } else {
      page = "wait";
      inPutParams.put("listname", "wait");
    }

    // The filter id defaults to "0" when the filter parameter is absent.
    inPutParams.put("filterid", RequestUtils.getStringParameter(request, "filter", "0"));
    // pageNo and pageSize are converted here, before the try block, so both must be present and
    // numeric.
    inPutParams.put("pageno", new Integer(pageno));
    inPutParams.put("pagerow", new Integer(pagerow));
    // This runs before doProcess so that anything UserSort adds to inPutParams is sent with the
    // call.
    new UserSort().request4Sort(request, inPutParams, "411");

    // teamID comes only from the parameter, never from an attribute, and must be numeric. The team
    // id is set on this TranUtil before doProcess.
    tranUtil.setResTeamId(Integer.parseInt(teamID));
    try {
      CommandResponse commandResponse = tranUtil.doProcess(inPutParams,
              "getteamreqqueue", "resteamMgrService", userInfo);
      // The checks stop at the first hit, in this order: no response, then the failure flag, then
      // the exception flag. The last two append the returned message.
      if (commandResponse == null) {
        errorMessage = "没有完成调用";
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }

      if (commandResponse.getFailFlag()) {
        errorMessage = "调用错误信息!" + commandResponse.getRetMsg();
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }
      if (commandResponse.getIsException()) {
        errorMessage = "调用异常信息!" + commandResponse.getRetMsg();
        request.setAttribute("errorMessage", errorMessage);
        return (mapping.findForward("error"));
      }

      HashMap hs = commandResponse.getData();

      request.setAttribute("pageDisplayFlag", commandResponse.getDisplayFlag() + "");

      // waitpagenum must be present as an Integer, because intValue is called on it below.
      Integer totaln = (Integer) hs.get("waitpagenum");
      request.setAttribute("pageTotal", totaln);

      // && binds tighter than ||, so the page resets to "1" when pages exist and page 0 was asked
      // for, or when the asked page exceeds the total. A total of 5 with pageNo "0" gives "1", and
      // a total of 3 with "7" gives "1". A total of 0 with "0" stays "0". Only the attribute
      // changes, because the service already received the original number.
      if (totaln.intValue() > 0 && pageno.equals("0") ||
              totaln.intValue() < Integer.parseInt(pageno))
        pageno = "1";
      request.setAttribute("pageNo", pageno);
      request.setAttribute("userpanel", hs.get("userpanel"));
      request.setAttribute("filterid", (String) hs.get("filterid"));

      waitList = (ArrayList) commandResponse.getData().get("waitList");
      request.setAttribute("waitList", waitList);

      request.setAttribute("teamID", teamID);
      request.setAttribute("successMessage", commandResponse.getRetMsg());
      return (mapping.findForward(page));


    } catch (Exception exception) {
      log.error(exception.getMessage());
      errorMessage = "未知的错误信息!" + exception.getMessage();
      request.setAttribute("errorMessage", errorMessage);
      return (mapping.findForward("error"));
    }

  }
}
