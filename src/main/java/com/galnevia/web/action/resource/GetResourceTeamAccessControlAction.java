/*
 * Loads the access-control list of one resource team. The team id comes from the teamID parameter
 * or, failing that, the teamID request attribute. It is put in the data map, set on TranUtil and
 * sent under getacl to resteamMgrService. After the null, fail and exception checks, the display
 * flag, the accesslist entry of the response data and the team id go onto the request for the
 * success forward.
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

public class GetResourceTeamAccessControlAction extends Action {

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
    // Besides a real null, the four-letter string "null" also falls back to the request attribute,
    // the form that DeleteResourceTeamMemberAction sets.
    if( teamid == null || teamid.equals("null"))
    {
      teamid = (String)request.getAttribute("teamID");
    }
    data.put("teamID",teamid);

    // parseInt runs before the try. A team id that is still null or is not a number therefore
    // throws out of execute instead of reaching the error forward.
    tranUtil.setResTeamId( Integer.parseInt(teamid) );
    CommandResponse response1 = null;
    try{
      response1 = tranUtil.doProcess(data,"getacl","resteamMgrService",userInfo);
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

      request.setAttribute("pageDisplayFlag", response1.getDisplayFlag() + "");
      ArrayList alist = (ArrayList)response1.getData().get("accesslist");
      request.setAttribute("teamID", teamid);
      request.setAttribute("accesslist",alist);

      return mapping.findForward("success");

    } catch (Exception e) {
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
