/*
 * Loads the income subject tree for display. It calls getIncomeSubjectTree of incomeSubjectService
 * with no arguments and, on success, exposes the returned xmlStr, the response message as
 * successMessage and the display flag, then forwards to "sucess". A null response, fail flag,
 * exception flag or CommandException sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.incomesubject;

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

public class ViewIncomeSubjectTreeAction extends Action {
	public ActionForward execute(ActionMapping mapping, 
								 ActionForm form, 
								 HttpServletRequest request, 
								 HttpServletResponse response) {
	
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		
		TranUtil tranUtil = new TranUtil();		
		// The map stays empty, so the whole tree is requested with no parameter taken from the
		// request.
		HashMap argument = new HashMap();
	
		try
		{
			
			CommandResponse commandResponse = tranUtil.doProcess(argument,"getIncomeSubjectTree","incomeSubjectService",userinfo);
			
			if (commandResponse == null)
			{
				request.setAttribute("errorMessage", new String("没有完成调用"));
				return mapping.findForward("error");
			} 
			else if (commandResponse.getFailFlag())
			{
				request.setAttribute("errorMessage", new String("调用错误信息!" + commandResponse.getRetMsg()));
				return mapping.findForward("error");
			} 
			else if (commandResponse.getIsException())
			{
				request.setAttribute("errorMessage", new String("调用异常信息!" + commandResponse.getRetMsg()));
				return mapping.findForward("error");
			}
			
			// The tree comes back as a string under "xmlStr", and the cast requires that type.
			request.setAttribute("xmlStr",(String)commandResponse.getData().get("xmlStr"));
			// On success, retMsg is passed on as a success message rather than as an error.
			request.setAttribute("successMessage",commandResponse.getRetMsg());
			
			request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
            return mapping.findForward("sucess");
		} 
		catch (CommandException commandexception)
		{
			request.setAttribute("errorMessage", new String("未知的错误信息!"+ commandexception.getMessage()));
			return mapping.findForward("error");
		}
	}

}
