/*
 * Deletes a resource team by passing the teamID parameter, unconverted, to the delResTeam command
 * of resTeamService through TranUtil. A null response, fail flag or exception flag sets
 * errorMessage and forwards to error; otherwise the flow goes to delResTeam.
 */
package com.galnevia.web.action.resource;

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
 * 删除资源团队
 */
public class DelResTeamAction extends Action {
  public DelResTeamAction() {
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil pu=new TranUtil();
    String teamID=request.getParameter("teamID");
     HashMap parameter=new HashMap();
     // No numeric parse is done here, so the id reaches the command exactly as received, including
     // null when the parameter is absent.
     parameter.put("teamID", teamID);
     try {
    	CommandResponse response1 = pu.doProcess(parameter,"delResTeam","resTeamService", userInfo);
     	if (response1 == null) {
             request.setAttribute("errorMessage", "没有完成调用");
             return mapping.findForward("error");
           }
           else if (response1.getFailFlag()) {
             request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
             return mapping.findForward("error");
           }
           else if (response1.getIsException()) {
             request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
             return mapping.findForward("error");
           }
           response1.getData();
           return mapping.findForward("delResTeam");
     }
    catch (CommandException ex) {
      // Only CommandException is turned into the error page; other exceptions propagate out of
      // execute.
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }

  }
}
