/*
 * Struts action that asks the "sampleService" service for "getMenuBar" through TranUtil, passing
 * the session user. It puts the returned menu JSON on the request and forwards to "success". When
 * the call yields nothing, fails, reports an exception, or throws CommandException, it stores an
 * errorMessage and forwards to "error" instead.
 */
package com.galnevia.vframe.action;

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

public class MenuBarAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session attribute may be absent; whatever is found, null included, is passed on to
		// the service call unchanged.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		// No request parameters are forwarded, so the service call receives an empty map.
		HashMap para = new HashMap();
		try {
			CommandResponse cr = util.doProcess(para,"getMenuBar","sampleService",userInfo);
			// The checks run in this order: null response, then fail flag, then exception flag.
			// Only a response that passes all three reaches the success branch.
			if(null == cr)
			{
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if(cr.getFailFlag())
			{
				request.setAttribute("errorMessage","调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			if(cr.getIsException())
			{
				request.setAttribute("errorMessage","调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");	
			}
			
			request.setAttribute("successMessage",  cr.getRetMsg());
			// The response data must hold a "jsonStr" entry; its toString value is what the
			// success view receives.
			request.setAttribute("jsonStr", cr.getData().get("jsonStr").toString() );
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");	
		}
		
	}


}
