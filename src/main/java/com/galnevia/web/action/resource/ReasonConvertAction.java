/*
 * Copies the two semicolon-separated parts of the "info" parameter and several plain request
 * parameters into request attributes, turns "verified" into a "true"/"false" flag, and always
 * forwards to "success".
 */
package com.galnevia.web.action.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReasonConvertAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// "info" must hold at least one ';': for example "A17;alice" gives assignmentid "A17" and
		// userName "alice", and any text after a second ';' is ignored.
		String[] ch = request.getParameter("info").split(";");
		request.setAttribute("teamID",request.getParameter("teamID"));
		request.setAttribute("userName",ch[1]);
		request.setAttribute("assignmentid",ch[0]);
		if("queren".equals(request.getParameter("verified"))){
			request.setAttribute("verified","true");
		}else{
			request.setAttribute("verified","false");
		}
		request.setAttribute("teamName",request.getParameter("teamName"));
		request.setAttribute("projectName",request.getParameter("projectName"));
		
		return mapping.findForward("success");
	}
}
