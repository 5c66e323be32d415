/*
 * Handles a request to show a project tree or project structure tree: it reads the filter
 * parameters, sends them in one map to the getProjectType command of fileManageService, and turns
 * the result into request attributes for the page behind the "success" forward. A missing, failed
 * or exceptional response, or a CommandException, sets errorMessage and goes to the "error"
 * forward instead.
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

public class GetProjectTypeAction extends Action
{
	/**
	 * 获取项目树、项目结构树，根据项目树的筛选条件进行显示
	 * 
	 * 调用命令：getProjectType
 	 * 调用方法：fileManageService.getProjectType
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		//获取登录用户信息
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		//获取参数
		String projectID = request.getParameter("projectID");
		// displayFlag and flag are never sent to the service; they are only echoed back as request
		// attributes.
		String displayFlag = request.getParameter("displayFlag");
		String object = request.getParameter("object");
		String type = request.getParameter("type");
		String flag = request.getParameter("flag");
		String detailObjectId = request.getParameter("detailobjectid");
		
		// A missing or empty detailobjectid becomes "0", so the service and the page always get a
		// value.
		if( detailObjectId == null || detailObjectId.equals(""))
		{
			detailObjectId = "0";
		}
					
		//设置参数
		HashMap hm = new HashMap();
		String channel = request.getParameter("channel");
		// Only channel gets an empty-string default; flowid and stepid are passed on as read,
		// possibly null.
		if(channel == null)
		{
			channel = "";
		}
		hm.put("channel", channel);
		
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		hm.put("stepid", stepid);
		hm.put("flowid", flowid);
		hm.put("domainID", "70102");
		
		// These three are set before the command runs, so they reach the page on the error path
		// too.
		request.setAttribute("flowid", flowid);
		request.setAttribute("stepid", stepid);
		request.setAttribute("channel", channel);
		
		//设置参数
		hm.put("detailobjectid", detailObjectId);
		hm.put("projectID", projectID);
		hm.put("object", object);
		hm.put("type", type);
		
		try 
		{
			//调用命令
			CommandResponse cr = tran.doProcess(hm, "getProjectType","fileManageService", userInfo);
			
			// The checks run in order (no response, then fail flag, then exception flag), and the
			// first match picks the error message.
			if(cr == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if(cr.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			if(cr.getIsException())
			{
				request.setAttribute("errorMessage","调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			//获取返回参数
			String infoObjectId = (String) cr.getData().get("infoobjectid");
			
			//如果为系统树
			if("1".equals(type))
			{
				// For type "1" the returned id holds two parts joined by an underscore; for
				// example, "123_5" gives infoobjectid "123" and relateobjecttype "5".
				String[] infoObject = infoObjectId.split("_");
				request.setAttribute("infoobjectid", infoObject[0]);
				request.setAttribute("relateobjecttype", infoObject[1]);	
			}
			//如果为项目树
			else if("9".equals(type))
			{
				request.setAttribute("relateobjecttype", "9");
				request.setAttribute("infoobjectid", infoObjectId);
			}
			//如果为项目结构树
			else
			{
				// Any other type, including a missing one, is shown as the structure tree with
				// relateobjecttype "29".
				request.setAttribute("relateobjecttype", "29");
				request.setAttribute("infoobjectid", infoObjectId);
			}
			
			request.setAttribute("displayFlag", displayFlag);
			request.setAttribute("busiobjectid", projectID);
			request.setAttribute("detailobjectid", detailObjectId);
			request.setAttribute("flag", flag);
			
			// The service message is used only when no successMessage attribute and no message
			// parameter exist already.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) 
			{
				request.setAttribute("successMessage", cr.getRetMsg());
			}
			
			// ctlstat is copied only when object is "11".
			if( object != null && object.equals("11"))
				request.setAttribute("ctlstat", cr.getData().get("ctlstat"));
			
			return mapping.findForward("success");
		}
		catch(CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
