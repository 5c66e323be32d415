/*
 * Sets UTF-8 on both the request and the response, then hands over to DispatchAction, which picks
 * the method to run.
 */
package com.galnevia.web.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction，请求和响应都按UTF-8编码（AJAX请求）
 */
public class UTFDisPatchAction extends DispatchAction {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Must run before super.execute reads the dispatch parameter, because once parameters are
		// read the request encoding no longer takes effect.
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		return super.execute(mapping, form, request, response);
	}
}
