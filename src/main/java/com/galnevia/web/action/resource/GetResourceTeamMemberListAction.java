/*
 * Loads the member list of one resource team for display. The team id comes from the teamID
 * parameter, else from the teamID request attribute; it is parsed, set on TranUtil and sent under
 * getmember to resteamMgrService. After the null, fail and exception checks, the display flag,
 * memberlist, team id and type go onto the request for the success forward.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetResourceTeamMemberListAction extends Action {

  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

    // 得到接口名所对应的服务和命令
    TranUtil tranUtil = new TranUtil();

    HashMap data = new HashMap();

    String teamid = request.getParameter("teamID");
    // type is never sent to the service. It defaults to "0" when absent and is only handed back to
    // the page.
    String type = request.getParameter("type");

    if( type == null){
      type = "0";
    }

    // Unlike the access-control action, only a real null falls back to the attribute. The string
    // "null" is kept and then fails in parseInt below, outside the try, so it throws out of
    // execute.
    if (teamid == null)
    {
      teamid = (String)request.getAttribute("teamID");
    }

    data.put("teamID",teamid);

    tranUtil.setResTeamId( Integer.parseInt(teamid) );

    CommandResponse response1 = null;
    try{
      response1 = tranUtil.doProcess(data,"getmember","resteamMgrService",userInfo);
      if (response1 == null) // 服务为空
      {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (response1.getFailFlag() == true) // 返回结果报错
      {
        request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      } else if (response1.getIsException())
      {
        request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      }

      // The flag is stored in its string form, whatever its type.
      request.setAttribute("pageDisplayFlag", response1.getDisplayFlag() + "");

      request.setAttribute("memberlist", (ArrayList)response1.getData().get("memberlist"));
      request.setAttribute("teamID", teamid);
      request.setAttribute("type",type);

      return mapping.findForward("success");

    } catch (Exception e) {
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
