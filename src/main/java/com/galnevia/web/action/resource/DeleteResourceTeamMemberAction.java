/*
 * Deletes one member from a resource team. It splits the info parameter into a team id and a
 * member id, and wraps the member in a one-element list under teammember. It then sends the
 * delmember command to resteamMgrService through TranUtil. A null response, a fail flag or an
 * exception flag each end on the error forward with a message; otherwise the team id is stored on
 * the request for the success forward.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamMemberVO;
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

public class DeleteResourceTeamMemberAction extends Action {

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
    String attrValue = request.getParameter("info");
    String[] temp = null;
    // info is expected as teamId;memberId, so 12;34 gives teamID "12" and member id 34. This
    // parsing sits before the try, so a missing info, a single field or a non-numeric member id
    // throws out of execute.
    temp = attrValue.split(";");
    data.put("teamID",temp[0]);

    TeamMemberVO member = new TeamMemberVO();
    member.setId( Integer.parseInt(temp[1]) );

    ArrayList tmils = new ArrayList();
    tmils.add(member);
    data.put("teammember",tmils);

    CommandResponse response1 = null;
    try{
      response1 = tranUtil.doProcess(data,"delmember","resteamMgrService",userInfo);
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

      // The team id is kept as the raw string from info. This is the attribute that the
      // member-list and access-control actions read when no teamID parameter is present.
      request.setAttribute("teamID", temp[0]);

      return mapping.findForward("success");

    } catch (Exception e) {
      log.error(e.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
