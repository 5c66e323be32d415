/*
 * Grants work item access to a role or a user. The request IDs are put into a map and sent to
 * "workItemAccessservice4phase" with the session user. On a clean reply, the work item and object
 * IDs are handed on to the success page.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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
import org.springframework.web.bind.RequestUtils;

public class AddworkitemAccessAction extends Action
{
	/**
	 * Logger named after the runtime class; only the catch below writes to it.
	 */
	private ILogger log=LoggerManager.getInstance().create(this.getClass().getName());
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		CommandResponse res=null;//返回结果集
		
		UserInfo mod =(UserInfo)(request.getSession().getAttribute("userInfo"));//用户信息		
		TranUtil tu = new TranUtil();
		HashMap ntc = new HashMap();//需要传递的参数
		
		String workItemID=request.getParameter("workItemID"); //工作项的ID		
		String objectID=request.getParameter("objectID");//对象的ID
		
		// obj falls back to "user" when the parameter is absent.
		String obj =   RequestUtils.getStringParameter(request, "obj","user");
		
		ntc.put("obj", obj);//权限对象 role、user
		
		// Role IDs are read from the userstr parameter and user IDs from idstr, so the map keys
		// differ from the request parameter names.
		String rolestr=request.getParameter("userstr");  //角色的ID值
		String userstr=request.getParameter("idstr");  //用户的ID值
		
		ntc.put("rolestr",rolestr);
		ntc.put("userstr", userstr);
		// The UserInfo goes to the service twice: inside the map under "Mod" and as the doProcess
		// argument.
		ntc.put("Mod", mod);
		ntc.put("workItemID",workItemID);
		ntc.put("objectID",objectID);
	
		try {
			res = tu.doProcess(ntc, "addworkitemAccess", "workItemAccessservice4phase", mod);
			// Checks run null, fail flag, then exception flag. Each returns the error forward at
			// once with its own errorMessage.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}

			request.setAttribute("workItemID", workItemID);
			request.setAttribute("objectID", objectID);
			
			return mapping.findForward("success");
			
		} catch (Exception e) {			
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}	

	}
}
