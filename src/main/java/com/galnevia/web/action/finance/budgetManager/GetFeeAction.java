/*
 * Answers AJAX fee lookups using one of three budgetManagerService commands. With method
 * "getResfeerate" it fetches a resource fee rate; otherwise a present projectid fetches project
 * stages; otherwise "getFee" returns a fee and two lists. Each branch writes a JSON-like string
 * straight into the response and returns. An exception instead yields success false, with the
 * message or exception text stripped of line breaks.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFeeAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil te = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		/* 传递JSON字符串JSON提示信息 */
		String strInfoExceptionMsg = "";
		try
		{
			// Set before any parameter is read; otherwise the container keeps its default decoding
			// for the values below.
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String feeID = request.getParameter("feeID");
		String projectid = request.getParameter("projectid");
		String occurdate = request.getParameter ("occurdate");
		String resourcestype = request.getParameter ("resourcestype");
		String method = request.getParameter("method");
		try
		{

			// feeID, occurdate and resourcestype go to every command; projectid is added only in
			// the project-stage branch.
			HashMap hmapParameter = new HashMap();
			hmapParameter.put("feeID", feeID);
			hmapParameter.put("occurdate", occurdate);
			hmapParameter.put("resourcestype", resourcestype);

			HashMap hmapRet = null;
			CommandResponse cmdResp = null;
			// Calling equals on the constant makes a missing method parameter simply fall through
			// to the other branches.
			if("getResfeerate".equals(method))
			{
				cmdResp = te.doProcess(hmapParameter, "getResfeerate","budgetManagerService",userInfo);
				// The rate is inserted unquoted: a value of 12.5 gives root:12.5, and a missing
				// key gives root:null.
				String reefee = String.valueOf(cmdResp.getData().get("reefee"));
				strInfoExceptionMsg = "{'success':true,root:"+reefee+"}";
				try
				{
					response.getWriter().write(strInfoExceptionMsg);
					response.getWriter().close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				return mapping.findForward("");
			}
			else if(projectid!=null){				
				hmapParameter.put("projectid", projectid);
				cmdResp = te.doProcess(hmapParameter, "getProjectStage","budgetManagerService",userInfo);
				// projectStr is wrapped in brackets, so it must already be a comma-separated list
				// of items for the client to read it as an array.
				String projectStr = cmdResp.getData().get("projectStr").toString();
				strInfoExceptionMsg = "{'success':true,root:["+projectStr+"]}";
				try
				{
					response.getWriter().write(strInfoExceptionMsg);
					response.getWriter().close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				return mapping.findForward("");
			}
			else
			{
				cmdResp = te.doProcess(hmapParameter, "getFee","budgetManagerService",userInfo);
				// The null, fail and exception-flag checks are made only in this branch, each
				// raised as an Exception so the shared catch builds the reply.
				if (cmdResp == null)
				{
					throw new Exception("没有完成调用!");
				}
				if (cmdResp.getFailFlag())
				{
					throw new Exception("调用错误!" + cmdResp.getRetMsg());
				}
				if (cmdResp.getIsException())
				{
					throw new Exception("调用错误!" + cmdResp.getRetMsg());
				}
				hmapRet = cmdResp.getData();
				// The fee goes through Double.valueOf, so "100" is written as 100.0.
				double fee = Double.valueOf(hmapRet.get("fee").toString());
				String message = hmapRet.get("str").toString();
				String message2 = hmapRet.get("str2").toString();
				strInfoExceptionMsg = "{'success':true,'fee':"+fee+",root:["+
										message+"],root2:["+message2+"]}";
				try
				{
					response.getWriter().write(strInfoExceptionMsg);
					response.getWriter().close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				return mapping.findForward("");
			}
		}
		catch (Exception e)
		{
			// When getMessage is null the exception's toString is used, e.g.
			// java.lang.NullPointerException; CR and LF are removed to keep the reply on one line.
			strInfoExceptionMsg = "{'success':false," + "'errMessage':'错误信息:" + 
			(e.getMessage() != null ? e.getMessage() : e.toString()).replaceAll("\n","").replaceAll("\r","") + "'}";
		}
		// Reached only after an exception, since every successful branch has already written its
		// reply and returned.
		try
		{
			response.getWriter().write(strInfoExceptionMsg);
			response.getWriter().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
}
