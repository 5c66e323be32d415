/*
 * Creates a folder. It reads the file manager base path from system configuration, then sends that
 * path to the insertFolder command of fileManageService together with the folder name, path, ID,
 * view type and user ID. On success it forwards to "success" with the view type, folder path and
 * base path set on the request. Every failure sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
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

public class InsertFolderAction extends Action
{

	/**
	 * 新增文件夹
	 * 方法调用： fileManageService.insertFolder
	 * 命令调用：insertFolder
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
	{
		//获取用户信息
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		//获取参数
		String viewType = request.getParameter("viewType");
		String folderPath = request.getParameter("folderPath");
		String foldename = request.getParameter("foldename");
		String foldeID = request.getParameter("foldeID");
		
//		获取系统配置文件信息
		String systemPath = ""; //系统路径
		try {
			// If the configuration lookup fails, the request ends here and no command is sent.
			systemPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "系统配置信息错误!" + e.getMessage());
			return mapping.findForward("error");
		}
		HashMap hm = new HashMap();

		//设置参数
		hm.put("viewtype", viewType);
		hm.put("foldename", foldename);
		hm.put("folderPath", folderPath);
		hm.put("systemPath", systemPath);
		hm.put("foldeID", foldeID);
		// The user ID comes from the session's userInfo, not from a request parameter.
		hm.put("userID", userInfo.getUserID());
		
		try
		{
			//调用新增命令
			CommandResponse cr = tran.doProcess(hm,"insertFolder","fileManageService", userInfo);
			
			// The checks run in order (no response, then fail flag, then exception flag), and the
			// first match picks the error message.
			if(cr == null)
			{
				
				request.setAttribute("errorMessage",
						"没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) 
			{
				request.setAttribute("errorMessage",
						"调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			if(cr.getIsException())
			{
				request.setAttribute("errorMessage",
						"调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			// The service message is used only when neither a successMessage attribute nor a
			// message parameter is already present.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) 
			{
				request.setAttribute("successMessage", cr.getRetMsg());
			}
			
//			设置返回参数
			request.setAttribute("viewType", viewType);
			request.setAttribute("folderPath", folderPath);
			request.setAttribute("systemPath", systemPath);
			return mapping.findForward("success");
		} 
		catch (CommandException e) 
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+ e.getMessage());
			return mapping.findForward("error");
		}
	}
}
