/*
 * Fetches a project's configuration-management settings by sending the user's ID and projectID to
 * getScmConfigure on scmManageService. On success it exposes the returned ScmConfigure as vo, the
 * dblist list, the display flag as a String and the projectID to "success". A null response, a
 * fail flag, an exception flag or a CommandException forward to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetScmConfigureAction extends Action
{

	/**
	 * 获取项目的配置管理信息
	 * 调用命令：getScmConfigure
	 * 调用方法：scmManageService.getScmConfigure
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		//获取当前用户信息
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		//获取请求参数
		String projectID = request.getParameter("projectID");
		// The attribute is used only when the parameter is null; an empty parameter is kept.
		// projectID can remain null if neither source holds it.
		if(projectID == null)
		{
			projectID = (String)request.getAttribute("projectID");
		}
		
		//设置请求参数
		HashMap hm = new HashMap();
		hm.put("userID", userInfo.getUserID());
		hm.put("projectID", projectID);
		
		try 
		{
			//调动获取配置管理信息命令
			CommandResponse cr = tran.doProcess(hm,"getScmConfigure","scmManageService", userInfo);
			
			if(cr == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			//异常返回
			if (cr.getFailFlag()) 
			{
				request.setAttribute("errorMessage", "调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			if(cr.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			//获取返回参数
			HashMap data = cr.getData();
			
			//设置返回参数
			request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			// The command must store a ScmConfigure under "vo" and an ArrayList under "dblist", or
			// these casts throw ClassCastException. Null values pass the casts unchanged.
			request.setAttribute("vo", (ScmConfigure)data.get("vo"));
			// The resolved projectID is echoed, including one taken from the attribute.
			request.setAttribute("projectID", projectID);
			request.setAttribute("dblist", (ArrayList)data.get("dblist"));
			request.setAttribute("successMessage", cr.getRetMsg());
			return mapping.findForward("success");
		}
		catch(CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
