/*
 * Struts action that sends the "delassessworkid" parameter to the "deleteproductivity" command of
 * "assessWorkService". On success it writes the returned "deldisplayFlag" string as the whole
 * response body, with a GB2312 content type. A null response writes an empty body and forwards to
 * "error". A set fail flag or exception flag forwards to "error" with nothing written. Any thrown
 * exception writes an empty body and returns the empty-name forward.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除评审工作的生产率记录，并输出删除后的显示标志
 */
 public class DeleteproductivityAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		//取得User信息
		UserInfo oUserInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		String strId = request.getParameter("delassessworkid");
		HashMap oCtx = new HashMap();
		// The request key "delassessworkid" is passed on under the context key "assessworkid". The
		// value is the raw string, null when absent.
		oCtx.put("assessworkid",strId);		
		CommandResponse res = null;
		try
		{
			res = oTranUtil.doProcess(oCtx,"deleteproductivity","assessWorkService",oUserInfo);
			if (res == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().print("");
				return mapping.findForward("error");
			}
			if (res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			
		    // The cast needs a String under "deldisplayFlag". Any other type throws
		    // ClassCastException, which the generic handler turns into an empty body. If the entry
		    // is missing, PrintWriter.print(null) writes the text "null".
		    String deldisplayFlag = (String)res.getData().get("deldisplayFlag");
		    
			response.setContentType("text/html;charset=gb2312");
			response.getWriter().print(deldisplayFlag);
		
			return mapping.findForward("");
		}
		catch (CommandException ex)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			try
			{
				response.getWriter().print("");
			}
			catch (IOException e)
			{
			}
			// Both exception paths end at the empty-name forward rather than "error", so the
			// caller receives only the empty body.
			return mapping.findForward("");
		}
		catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try
			{
				response.getWriter().print("");
			}
			catch (IOException ex)
			{
			}
			return mapping.findForward("");
		}
	}

}
