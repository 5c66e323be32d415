/*
 * Fills the form for entering a reason for a resource request. It splits the ";"-separated info
 * parameter and exposes field 1 as userName and field 13 as teamName, so info must hold at least
 * 14 fields or indexing throws.
 */
package com.galnevia.web.action.wbs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 填写申请资源理由的Action
 *
 */
public class ReasonResAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response) {
			
			
		String workFlowID = request.getParameter("info");
		String[] strTemp = workFlowID.split(";");
		String userName = strTemp[1];
		request.setAttribute("teamName", strTemp[13]);
		request.setAttribute("userName", userName);
		return mapping.findForward("success");
	}

}
