/*
 * Prepares the add form for an income subject. For the root node, whose id arrives as "undefined",
 * it forwards at once. Otherwise it loads that node's detail through getDetail of
 * incomeSubjectService and puts it in the request as incomeSubjectDetail. A null response, fail
 * flag, exception flag or CommandException sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.incomesubject;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.incomesubject.vo.IncomeSubjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPrepareAction extends Action {
	public ActionForward execute(ActionMapping mapping, 
								 ActionForm form, 
								 HttpServletRequest request, 
								 HttpServletResponse response) {
	
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();		
		HashMap argument = new HashMap();
		String financeTypeId=request.getParameter("financeTypeId");
		//根节点位置
		if (financeTypeId.equals("undefined")){
			// The root has no record to load, so the page gets no incomeSubjectDetail attribute. A
			// missing financeTypeId throws NullPointerException at the equals check above.
			return mapping.findForward("sucess");
		}
		// The id goes to the service as the raw string, without parsing.
		argument.put("financeTypeId", financeTypeId);
		try
		{			
			CommandResponse commandResponse = tranUtil.doProcess(argument,"getDetail","incomeSubjectService",userinfo);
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
			
			// The cast requires the service to store an IncomeSubjectVO under this key; any other
			// type throws ClassCastException.
			request.setAttribute("incomeSubjectDetail",(IncomeSubjectVO)commandResponse.getData().get("incomeSubjectDetail"));
			
            return mapping.findForward("sucess");
		} 
		catch (CommandException commandexception)
		{
			request.setAttribute("errorMessage", new String("未知的错误信息!"+ commandexception.getMessage()));
			return mapping.findForward("error");
		}
	}		

}
