/*
 * Sends the "getcmmiCfgitem" command to "assessWorkService" for the request's projectID and
 * exposes the returned "vo" object to the view. It has the same flow as the other actions in this
 * package: build the context, call TranUtil, check the response, then copy the results or forward
 * to "error".
 */
package com.galnevia.web.action.cmmi.assesswork;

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

/**
 * 取得项目的CMMI配置项信息
 */
public class GetcmmiCfgitemAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		//取得User信息
		UserInfo oUserInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		HashMap oCtx = new HashMap();
		
		String strProjectID = request.getParameter("projectID");
		oCtx.put("projectID",strProjectID);
		// The id is parsed outside the try block, so a missing or non-numeric projectID throws
		// NumberFormatException before any service call is made.
		oTranUtil.setProjectId(new Integer(strProjectID).intValue());
		CommandResponse res = null;
		
		try
		{
			res = oTranUtil.doProcess(oCtx,"getcmmiCfgitem","assessWorkService",oUserInfo);
			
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
	
			HashMap oUpdatedCtx = res.getData();
			
			request.setAttribute("projectID",new String(strProjectID));
			// The "vo" entry is passed through as it is, with no cast, so its type is decided by
			// the service.
			request.setAttribute("vo",oUpdatedCtx.get("vo") );
			request.setAttribute("displayFlag", String.valueOf(res.getDisplayFlag()));
			// An earlier successMessage on the request is kept. Otherwise the response's retMsg is
			// used.
			request.setAttribute("successMessage", (request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):res.getRetMsg()));
			
		}
		catch (CommandException ex)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
