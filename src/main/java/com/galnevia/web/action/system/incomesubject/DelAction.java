/*
 * Deletes the income subject whose id arrives as financeTypeId by calling delDetail of
 * incomeSubjectService, then forwards to "sucess" with card set to "2". A null response, fail
 * flag, exception flag or CommandException sets errorMessage and forwards to "error".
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

public class DelAction extends Action {
	public ActionForward execute(ActionMapping mapping, 
								 ActionForm form, 
								 HttpServletRequest request, 
								 HttpServletResponse response) {
	
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		
		TranUtil tranUtil = new TranUtil();		
		HashMap argument = new HashMap();
	
		// The id is sent under the key "typeId" and as the raw string, unlike the other income
		// subject actions. An absent parameter puts null in the map.
		argument.put("typeId", request.getParameter("financeTypeId"));
		
		try
		{
			CommandResponse commandResponse = tranUtil.doProcess(argument,"delDetail","incomeSubjectService",userinfo);
			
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
			
			// card is fixed to "2" here, while the add and update actions echo it from the
			// request.
			request.setAttribute("card","2");
			
            return mapping.findForward("sucess");
		} 
		catch (CommandException commandexception)
		{
			request.setAttribute("errorMessage", new String("未知的错误信息!"+ commandexception.getMessage()));
			return mapping.findForward("error");
		}
	}	


}
