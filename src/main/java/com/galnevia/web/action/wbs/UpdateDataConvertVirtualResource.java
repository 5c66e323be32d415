/*
 * Copies the info and projectID request parameters into request attributes of the same names and
 * forwards to "success", so the next view reads them as attributes. Missing parameters become null
 * attributes, and no service is called.
 */
package com.galnevia.web.action.wbs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateDataConvertVirtualResource extends Action {
	public UpdateDataConvertVirtualResource() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String info = request.getParameter("info");
		String projectID = request.getParameter("projectID");
		request.setAttribute("info", info);
		request.setAttribute("projectID", projectID);
		return mapping.findForward("success");
	}
}
