/*
 * Fetches the toolbar display flag for one work item through the "getdisplayflag2" command of
 * feeManagerService. The flag is exposed to the "success" page as the "displayFlag" request
 * attribute. A null response, a set fail flag or a set exception flag each go to the "error"
 * forward with a message, checked in that order. A CommandException from the call also goes to
 * "error", with its message after a fixed prefix.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetfeemanageraccesstoolbarAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		//获取页面的传来的参数
		String workItemID = request.getParameter("workItemID");
		//到后台进行交易
		HashMap params = new HashMap();
		params.put("workItemID", workItemID);
		try{
			CommandResponse cr = null;
			cr = tran.doProcess(params,"getdisplayflag2","feeManagerService",userInfo); 
			if(cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} 
			else if(cr.getFailFlag() == true)
			{
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			else if(cr.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			} else {			
				cr.getData();
				// The value is cast to Integer and unboxed, so the command must put an Integer
				// under "displayFlag"; the attribute then holds the autoboxed int.
				request.setAttribute("displayFlag",((Integer)cr.getData().get("displayFlag")).intValue());
				return mapping.findForward("success");
				}
		} catch(CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		} 			
	}
}
