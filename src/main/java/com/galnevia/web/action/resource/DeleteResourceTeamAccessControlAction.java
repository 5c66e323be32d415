/*
 * Removes one user's access to a resource team: the info parameter carries team id, user id and
 * role id separated by semicolons. The user and role go into a TeamAccessVO wrapped in a
 * one-element list, and the list plus the team id are sent to the delaccess operation of
 * resteamMgrService through TranUtil. A null response or a set failure or exception flag gives the
 * error forward with a message; otherwise the team id is set for the success page.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamAccessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteResourceTeamAccessControlAction extends Action {
  private ILogger log = LoggerManager.getInstance().create(this.
      getClass().getName());

  public DeleteResourceTeamAccessControlAction() {}

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
        "userInfo");
    TranUtil pu = new TranUtil();
    HashMap paraMap = new HashMap();
    String info = request.getParameter("info");
    String[] infos = info.split(";");
    // For info "7;15;3" the team id stays the string 7 while user 15 and role 3 are parsed as
    // ints; these parses run before the try, so bad or missing fields throw out of execute.
    String userid = infos[1];
    String userRole = infos[2];
    paraMap.put("teamID", infos[0]);
    TeamAccessVO teamAccessVO = new TeamAccessVO();
    teamAccessVO.setUserID(Integer.parseInt(userid));
    teamAccessVO.setRoleID(Integer.parseInt(userRole));
    // The access entries travel as a list, though this action only ever sends one.
    List teamaccess = new ArrayList();
    teamaccess.add(teamAccessVO);
    paraMap.put("teamaccess", teamaccess);
    try {
      CommandResponse response1 = pu.doProcess(paraMap, "delaccess",
                                               "resteamMgrService", userInfo);
      if (response1 == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      } else if (response1.getFailFlag()) {

        request.setAttribute("errorMessage", "调用错误信息!" +
                             response1.getRetMsg());
        return mapping.findForward("error");
      } else if (response1.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" +
                             response1.getRetMsg());
        return mapping.findForward("error");
      }
      request.setAttribute("teamID", infos[0]);
      return mapping.findForward("success");
    } catch (Exception ex) {
      log.error(ex.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }
  }
}
