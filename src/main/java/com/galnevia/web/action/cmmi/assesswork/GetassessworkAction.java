/*
 * Sends the "getassessworkinfo" command to "assessWorkService" for the request's projectID and
 * copies the returned data onto the request for the "success" view. Before the call, TranUtil is
 * given the numeric project id. After the call, the response passes the same null, fail-flag and
 * exception-flag checks as the other actions, and any failure goes to "error" with a message. The
 * phase data comes from the response's data map: phasename, assessphase, produclistsize and
 * nonumber.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

/**
 * 取得项目的评审工作信息
 */
public class GetassessworkAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		//取得User信息
		UserInfo oUserInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		HashMap oCtx = new HashMap();
		
		
		
		//获得projectID
		String projectID = request.getParameter("projectID");
		
		oCtx.put("projectID",projectID);
		
		String strServiceName = "assessWorkService";
		
		
		CommandResponse res = null;
		
		try
		{
			// A missing or non-numeric projectID throws NumberFormatException here, before
			// doProcess. The catch below handles only CommandException, so that error leaves
			// execute unhandled.
			oTranUtil.setProjectId(new Integer(projectID).intValue());
			res = oTranUtil.doProcess(oCtx,"getassessworkinfo",strServiceName,oUserInfo);
			
			if (res==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}   
	
			// The data map is assumed to be non-null. An absent key simply sets a null attribute.
			HashMap oUpdatedCtx = res.getData();
			
			request.setAttribute("projectID",new String(projectID));
			request.setAttribute("phasename",oUpdatedCtx.get("phasename"));
			// assessphase must be an ArrayList or null, or this cast throws ClassCastException.
			request.setAttribute("assessphase",(ArrayList)oUpdatedCtx.get("assessphase"));
			request.setAttribute("produclistsize",oUpdatedCtx.get("produclistsize"));
			request.setAttribute("nonumber",oUpdatedCtx.get("nonumber"));
			// A successMessage already on the request takes priority; only when none is present
			// does the service's retMsg become the message.
			request.setAttribute("successMessage", (request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):res.getRetMsg()));
			request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
			
		}
		catch (CommandException ex)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
