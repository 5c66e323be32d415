/*
 * Prepares a confirmation page for removing a member from a team. It echoes the teamName parameter
 * and takes the user name from field 4 of the semicolon-delimited info record; no service is
 * called.
 */
package com.galnevia.web.action.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteResAction extends Action {
	public DeleteResAction() {
	}

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
	  String teamName=request.getParameter("teamName");
	  String info=request.getParameter("info");
	  String[] infos=info.split(";");
	  // info must be present and yield at least five fields, or this index throws.
	  String userName=infos[4];

	  request.setAttribute("teamName",teamName);
	  request.setAttribute("userName",userName);

	  return mapping.findForward("success");

  }
}
