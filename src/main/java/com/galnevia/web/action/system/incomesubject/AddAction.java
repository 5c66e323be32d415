/*
 * Creates an income subject under a parent node. It turns the payback and fiscal checkboxes into
 * "0"/"1" flags, builds an IncomeSubjectVO with the parent id and audit fields, and sends it to
 * addDetail of incomeSubjectService. On success it echoes card, exposes the id returned by the
 * service as financeTypeId, and forwards to "sucess". Failures set errorMessage and forward to
 * "error".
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

public class AddAction extends Action {
	public ActionForward execute(ActionMapping mapping, 
								 ActionForm form, 
								 HttpServletRequest request, 
								 HttpServletResponse response) {
	
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
        DateUtil dateUtil=new DateUtil();
        String todayDate=dateUtil.getTimeNow(new Date());
        int userID=Integer.parseInt(userinfo.getUserID());
        TranUtil tranUtil = new TranUtil();
		
		HashMap argument = new HashMap();
	
		String financeTypeId=request.getParameter("financeTypeId");	
		String name=request.getParameter("name");	
		String remark=request.getParameter("remark");	
		String accountCode=request.getParameter("accountCode");	
		String payBack=request.getParameter("payback");	
		String fiscal=request.getParameter("fiscal");
		// A checkbox sends a value only when ticked, so any non-blank value maps to "0" (has) and
		// an absent or blank one maps to "1" (none). For example, payback=on gives "0".
		if((payBack==null)||(payBack.trim().equals(""))){
			payBack="1";
		}else{
			payBack="0";	
		}
		if((fiscal==null)||(fiscal.trim().equals(""))){
			fiscal="1";
		}else{
			fiscal="0";	
		}
		IncomeSubjectVO incomeToAdd = new IncomeSubjectVO();

		//根节点位置的新增操作，financeTypeId参数为"undefined",这里需要重新赋值为“0”
		if (financeTypeId.equals("undefined")){
		    incomeToAdd.setParentFinancetypeId(Integer.parseInt("0"));	
		}else{			
			// Any other id must parse as an integer. A missing financeTypeId fails earlier, in the
			// equals call, with NullPointerException.
			incomeToAdd.setParentFinancetypeId(Integer.parseInt(financeTypeId));	
		}
		//收入科目-冲预收标识 0有/1无 收入科目-发文标识 0有/1无 选择无后冲预收标识必须为无
		if(fiscal.equals("1")){
			payBack="1";
		}
		incomeToAdd.setName(name);
		incomeToAdd.setRemark(remark);
		incomeToAdd.setAccountCode(accountCode);
		incomeToAdd.setPayBack(payBack);
		incomeToAdd.setFiscal(fiscal);
		incomeToAdd.setModifydate(todayDate);
		incomeToAdd.setModifyperson(userID);
		
		argument.put("incomeToAdd", incomeToAdd);
		
		String card=request.getParameter("card");
	
		try
		{
			CommandResponse commandResponse = tranUtil.doProcess(argument,"addDetail","incomeSubjectService",userinfo);
		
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
		
			request.setAttribute("card",card);
			// The request's financeTypeId named the parent; this attribute instead carries the
			// "financetypeid" value from the response data.
			request.setAttribute("financeTypeId", (String) commandResponse.getData().get("financetypeid"));
			
            return mapping.findForward("sucess");
		} 
		catch (CommandException commandexception)
		{
			request.setAttribute("errorMessage", new String("未知的错误信息!"+ commandexception.getMessage()));
			return mapping.findForward("error");
		}
	}	
}
