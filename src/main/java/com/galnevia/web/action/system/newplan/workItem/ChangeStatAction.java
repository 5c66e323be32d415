/*
 * Prepares a status-change page for a work item. The object, work item and status IDs go to
 * "workItemService4phase" as getWorkItemStatData. The reply's status name and configuration table
 * become request attributes for the success forward.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeStatAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		
		UserInfo mod = (UserInfo) session.getAttribute("userInfo");		
		
		String objectID = request.getParameter("objectID"); // 对象的ID		
		String statID= request.getParameter("statID");
		String workItemID = request.getParameter("workItemID");
		
		HashMap ntc = new HashMap();//传递参数
		ntc.put("objectID", objectID);
		ntc.put("workItemID", workItemID);
		ntc.put("statID", statID);
		
		try {
			Hashtable statConfig=null;
			CommandResponse res=null;
			res = tu.doProcess(ntc, "getWorkItemStatData", "workItemService4phase", mod);
			if (res==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException())
			{
				request.setAttribute("errorMessage","调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}			
			HashMap data = res.getData();	
			// A missing statName makes toString throw a NullPointerException. The catch below
			// handles only CommandException, so that exception leaves execute.
			request.setAttribute("statName", data.get("statName").toString());	
			
			// statCfg must be a Hashtable; another type throws ClassCastException out of execute.
			statConfig=(Hashtable)data.get("statCfg");
			
			request.setAttribute("statCfg",statConfig);	
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
         return mapping.findForward("success");	
		
	}
}
