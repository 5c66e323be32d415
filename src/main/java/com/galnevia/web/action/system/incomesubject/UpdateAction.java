/*
 * Saves edits to an existing income subject. It copies name, remark, accountCode, the modify date
 * and the user id into an IncomeSubjectVO keyed by the parsed financeTypeId, then sends it to
 * updateDetail of incomeSubjectService. The payBack and fiscal flags are not set here. On success
 * card and financeTypeId are echoed back and the request forwards to "sucess". Failures set
 * errorMessage and forward to "error".
 */
package com.galnevia.web.action.system.incomesubject;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.incomesubject.vo.IncomeSubjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateAction extends Action {
	public ActionForward execute(ActionMapping mapping, 
								 ActionForm form, 
								 HttpServletRequest request, 
								 HttpServletResponse response) {
	
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
        DateUtil dateUtil=new DateUtil();
        String todayDate=dateUtil.getTimeNow(new Date());
        // This requires a UserInfo in the session with a numeric user id. A missing session entry
        // gives NullPointerException.
        int userID=Integer.parseInt(userinfo.getUserID());
        TranUtil tranUtil = new TranUtil();
		
		HashMap argument = new HashMap();
	
		String financeTypeId=request.getParameter("financeTypeId");	
		String name=request.getParameter("name");	
		String remark=request.getParameter("remark");	
		String accountCode=request.getParameter("accountCode");	
		IncomeSubjectVO incomeToUpdate = new IncomeSubjectVO();

		// Unlike AddAction there is no "undefined" case: that value, or a missing id, throws
		// NumberFormatException here, outside the CommandException handler.
		incomeToUpdate.setFinanceTypeId(Integer.parseInt(financeTypeId));
		incomeToUpdate.setName(name);
		incomeToUpdate.setRemark(remark);
		incomeToUpdate.setAccountCode(accountCode);
		incomeToUpdate.setModifydate(todayDate);
		incomeToUpdate.setModifyperson(userID);
		
		argument.put("incomeToUpdate", incomeToUpdate);
		
		String card=request.getParameter("card");
	
		try
		{
			CommandResponse commandResponse = tranUtil.doProcess(argument,"updateDetail","incomeSubjectService",userinfo);
		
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
		
			// Both values come straight from the request, so the forward carries the same card and
			// id that were submitted.
			request.setAttribute("card",card);
			request.setAttribute("financeTypeId", financeTypeId);
			
            return mapping.findForward("sucess");
		} 
		catch (CommandException commandexception)
		{
			request.setAttribute("errorMessage", new String("未知的错误信息!"+ commandexception.getMessage()));
			return mapping.findForward("error");
		}
	}	

}
