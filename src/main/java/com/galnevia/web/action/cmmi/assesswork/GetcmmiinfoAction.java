/*
 * Sends the "getcmmiinfo" command to "assessWorkService" with the project id, user id, type and
 * channel, and exposes the returned "vo" to the view. It also sets a close flag: "1" when some
 * earlier code has already put a "type" attribute on the request, otherwise "0". The view's
 * displayFlag comes from the data map's "newDisplayFlag" entry, not from the response's display
 * flag.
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
 * 取得项目的CMMI信息
 */
public class GetcmmiinfoAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		
		//取得User信息
		UserInfo oUserInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		HashMap oCtx = new HashMap();
		String strProjectID = request.getParameter("projectID");
		String type = request.getParameter("type");
		String closeFlag = "0";
		// This tests the request attribute "type", not the parameter read just above. A request
		// that has only the "type" parameter still gets closeFlag "0".
		if(request.getAttribute("type")!= null)
		{										//是否需要关闭
			closeFlag = "1";
		}
		// Integer.parseInt throws NumberFormatException for a null or non-numeric projectID, and
		// this happens before the try block.
		oTranUtil.setProjectId(Integer.parseInt(strProjectID));
		String channel = request.getParameter("channel");
		// A missing channel becomes the empty string, so the context always holds a non-null
		// channel.
		if(channel == null)
			channel = "";
		oCtx.put("channel",channel);
		oCtx.put("projectID",strProjectID);
		// A session without a userInfo attribute makes this call throw NullPointerException.
		oCtx.put("userID",oUserInfo.getUserID());
		oCtx.put("type",type);
		CommandResponse res = null;
		
		try
		{
			res = oTranUtil.doProcess(oCtx,"getcmmiinfo","assessWorkService",oUserInfo);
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
			request.setAttribute("vo",oUpdatedCtx.get("vo") );
			request.setAttribute("type",type);
			request.setAttribute("close",closeFlag);
			// This value is taken unchanged from the data map, so it is null if the service did
			// not supply "newDisplayFlag".
			request.setAttribute("displayFlag", oUpdatedCtx.get("newDisplayFlag"));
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
