/*
 * Loads a tree for the logged-in user by sending only the user's ID to the getproTree command on
 * scmManageService. On success it exposes the returned xmlStr, the response's display flag and its
 * message to the "success" view. A null response, a fail flag or an exception flag forward to
 * "error" with an errorMessage.
 */
package com.galnevia.web.action.system.fileManage;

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

public class GetProTreeAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
	{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");	//获取登录用户信息
		TranUtil tran = new TranUtil();
		
		//设置参数
		HashMap hm = new HashMap();
		// userID is the only input, so the session must hold a UserInfo under "userInfo".
		hm.put("userID", userInfo.getUserID());
		
		try
		{
			//调用项目树获取命令
			CommandResponse cr = tran.doProcess(hm, "getproTree","scmManageService", userInfo);
			
			if(cr == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if(cr.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			if(cr.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			//获取项目树信息
			HashMap data = cr.getData();					
			// displayFlag is stored as an Integer here, whereas GetScmConfigureAction stores it as
			// a String.
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
			
			request.setAttribute("xmlStr",(String) data.get("xmlStr"));
			request.setAttribute("successMessage", cr.getRetMsg());
			return mapping.findForward("success");
		}
		catch(CommandException e)
		{
			// A CommandException from doProcess also forwards to "error", with its message
			// appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
