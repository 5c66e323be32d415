/*
 * Splits a "teamID-teamName" parameter, stores both parts in the session as "id;name", and
 * forwards to "success".
 */
package com.galnevia.web.action.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GoToresourceParticularInfoPageAction extends Action{

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response){
  String teamID = request.getParameter("teamID");
  if(teamID==null)
    teamID = (String) request.getAttribute("teamID");
  else{
    // The parameter must contain a hyphen, or str[1] throws. Only the second segment is kept, so
    // "12-A-B" is stored as "12;A".
    String[] str = teamID.split("-");
    String teamName = str[1];
    teamID = str[0];
    request.getSession().setAttribute("teamid_teamname",teamID+";"+teamName);
  }

  return (mapping.findForward("success"));
}


}
