/*
 * Struts action that writes the assessment task list, built as an XML string by the
 * "getTasksAssesswork" command of "assessWorkService", directly into the HTTP response. The
 * project id comes from the request, or from the session when the request has none. A request
 * value is also saved to the session for later calls. Phase name, display flag and origin type go
 * into the context. On success the "xmlStr" entry is printed with a GB2312 content type. On a
 * CommandException or any other exception an empty body is written instead.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 输出评审工作任务列表的XML
 */
 public class AssessworklistAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		//取得User信息
		UserInfo oUserInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		
		String strProjectID = request.getParameter("projectID");
		String strFromtype = request.getParameter("fromtype");
		String strDisplayFlag = request.getParameter("displayFlag");
		
	    // A projectID parameter replaces the session value, and without one the stored session
	    // value is used. If neither exists, the parseInt calls below receive null and throw
	    // NumberFormatException before the try block, so it leaves execute.
	    if (strProjectID != null) 
		{
			session.setAttribute("projectID", strProjectID);
		}
		if(strProjectID == null)
		{
		   strProjectID = (String)session.getAttribute("projectID");
		}
		
		// A missing phasename becomes "" in both the request attribute and the context, so the
		// service never receives null for it.
		String strPhasename = request.getParameter("phasename");
		if(strPhasename == null)
		{
			request.setAttribute("phasename","");
			strPhasename = "";
		}
		else
		{
			request.setAttribute("phasename",strPhasename);
		}
		// fromtype is normalised so that anything but "1", including null, becomes "0". When
		// fromtype is "1", displayFlag is forced to "1", whatever the parameter said. Both
		// branches set the project id on TranUtil before doProcess.
		if(strFromtype == null ||!strFromtype.equals("1"))
		{
			strFromtype = "0";
			oTranUtil.setProjectId(Integer.parseInt(strProjectID)); 
		}
		else
		{
			strDisplayFlag="1";
			oTranUtil.setProjectId(Integer.parseInt(strProjectID)); 
		}
		HashMap oCtx = new HashMap();
		
		
		
		oCtx.put("projectID",strProjectID);
		oCtx.put("phasename",strPhasename);
		oCtx.put("displayFlag",strDisplayFlag);
		oCtx.put("fromtype",strFromtype);
		
		CommandResponse res = null;
		try
		{
			res = oTranUtil.doProcess(oCtx,"getTasksAssesswork","assessWorkService",oUserInfo);
			if (res == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				// Only the null-response branch writes an empty body. The fail and exception
				// branches forward to "error" without printing anything.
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
			
			request.setAttribute("projectID", strProjectID);
			// The cast requires the service to return a String under "xmlStr". The "assessphase"
			// list is also stored as a request attribute.
			String xmlStr = (String)res.getData().get("xmlStr");
			request.setAttribute("assessphase",(ArrayList)res.getData().get("assessphase"));
			response.setContentType("text/html;charset=gb2312");
			response.getWriter().print(xmlStr);

			// The forward looked up under the empty name is returned after the XML has already
			// been printed.
			return mapping.findForward("");

		}
		catch (CommandException ex)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			try
			{
				// An IOException while writing the empty body is ignored.
				response.getWriter().print("");
			}
			catch (IOException e)
			{
			}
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
