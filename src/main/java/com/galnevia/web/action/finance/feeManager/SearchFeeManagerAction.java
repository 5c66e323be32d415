/*
 * Loads the data a work item search page needs, using the "getSearchWorkItem" command of
 * feeManagerService for the "objectID" parameter. A null response, a fail flag or an exception
 * flag each lead to the "error" forward with a message, checked in that order; a CommandException
 * does the same. Otherwise seven entries of the response data are copied to request attributes of
 * the same names and the "success" page is shown.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchFeeManagerAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String objectID= request.getParameter("objectID");
		HashMap params = new HashMap();
		params.put("objectID", objectID);
		try{
			CommandResponse cr = null;
			cr = tran.doProcess(params, "getSearchWorkItem", "feeManagerService", userInfo);
			if (cr==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if(cr.getFailFlag() == true)
			{
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			else if(cr.getIsException() == true)
			{
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			else {					
				HashMap hp = cr.getData();
				// Each entry is cast to the type the page reads: five lists, the work item form
				// and the field configuration table. A missing key leaves a null attribute.
				request.setAttribute("statlist", (ArrayList)hp.get("statlist"));
				request.setAttribute("typelist", (ArrayList)hp.get("typelist"));
				request.setAttribute("costtype", (ArrayList)hp.get("costtype"));				
				request.setAttribute("workItemData", (WorkitemForm)hp.get("workItemData"));				
				request.setAttribute("fieldConfig", (Hashtable)hp.get("fieldConfig"));	
				request.setAttribute("resourcestype", (ArrayList)hp.get("resourcestype"));
				request.setAttribute("costsubject", (ArrayList)hp.get("costsubject"));
				return mapping.findForward("success");
			}			
		}catch(CommandException  e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
