/*
 * Passes the workflow ids from a submitted custom form to the "customFormSubmitService" command
 * through TranUtil.doProcess and writes the outcome back to the browser. A null response, a fail
 * flag or an exception flag sets errorMessage, prints a message and returns findForward(""), and a
 * thrown exception also returns that forward. On success, requests from mywork forward to
 * "myworkJump". Any other request gets a script written straight to the output stream, and execute
 * then returns null.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 生成新版本PLM后，当用户点击保存按钮后的调用的Action类
 * 
 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,org.apache.struts.action.ActionForm,javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)
 */
public class CustomFormSubmitAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// GBK matches the charset that enc uses for the URL parameters written into the scripts.
		response.setContentType("text/html;charset=gbk");
		TranUtil tu = new TranUtil();
		HashMap params = new HashMap();

		String objectID = request.getParameter("objectID");
		String objecttype = request.getParameter("objecttype");
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String processType = request.getParameter("processType");// 判断是列表返回还是处理返回
		String fromType = request.getParameter("fromType");//用户标记submit是否由mywork生成的
		String simple = request.getParameter("simple");	
		
		String zxflag = request.getParameter("zxflag");	
		String zxstepid = request.getParameter("zxstepid");	
		// Missing zxflag and zxstepid are passed to the service as empty strings rather than null.
		if(zxflag==null)
			zxflag="";
		if(zxstepid==null)
			zxstepid="";

		String error = "";
		
		params.put("objectID",objectID);
		params.put("objecttype",objecttype);
		params.put("flowid",flowid);
		params.put("stepid",stepid);
		// Runs before the try, so a session without userInfo throws out of execute instead of
		// reaching the catch blocks.
		params.put("userID",userInfo.getUserID());
		params.put("processType",processType);
		params.put("simple",simple);
		params.put("zxflag",zxflag);
		params.put("zxstepid",zxstepid);

		try
		{
			// The command result is checked in order: null first, then the fail flag, then the
			// exception flag, and only after that is the data read.
			CommandResponse lastResponse = tu.doProcess(params, "/flow/customFormSubmitAction", "customFormSubmitService",userInfo);
			if (lastResponse == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				PrintWriter out = response.getWriter();
				out.println("没有完成调用");
				return mapping.findForward("");
			} else
			{
				if (lastResponse.getFailFlag())
				{
					request.setAttribute("errorMessage", "调用错误信息!"
							+ lastResponse.getRetMsg());
					PrintWriter out = response.getWriter();
					out.println(lastResponse.getRetMsg());
					return mapping.findForward("");
				} else
				{
					if (lastResponse.getIsException())
					{
						request.setAttribute("errorMessage", "调用异常信息!"
								+ lastResponse.getRetMsg());
						PrintWriter out = response.getWriter();
						out.println(lastResponse.getRetMsg());
						return mapping.findForward("");
					} else
					{
						// The "error" entry from the command data is shown to the user by the
						// scripts below.
						error = (String) lastResponse.getData().get("error");
					}
				}
			}

			request.setAttribute("error", error);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("stepid", stepid);
			request.setAttribute("flowid", flowid);
			request.setAttribute("displayFlag", "2");

			// mywork.jsp页面的点击进入
			if (fromType != null && fromType.equals("mywork"))
			{
				return mapping.findForward("myworkJump");
			}

			ServletOutputStream out = null;
			try
			{
				out = response.getOutputStream();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			try
			{
				// The action URL passed to parentRef; each value goes through enc so that spaces
				// and non-ASCII text survive in the query string.
				String url = "/project/system/flow/appendWorkFlowAction.do";

				url += "?flowid=" + enc(flowid);
				url += "&stepid=" + enc(stepid);
				url += "&objectID=" + enc(objectID);
				url += "&objecttype=" + enc(objecttype);

				String target = "/project/system/flow/getWorkFlowsListAction.do?"
						+ "objectID=" + enc(objectID);
				target += "&objecttype=" + enc(objecttype);

				// 返回页面的转换跳转
				if (processType.equals("0"))
				{
					// processType "0" means the request came from the list, so the whole window is
					// sent back to the work-flow list.
					out.print("<script>window.location.href='" + target
							+ "';</script>");
				} else
				{ // 操作过程返回
					// Calls parentRef two frame levels up and then one level up, each inside
					// try/catch so that a frame without the function is ignored. The error text is
					// escaped so it can sit inside the JavaScript string.
					out.println("<script>try{parent.parent.parentRef('" + url
							+ "','" + WebUITools.escapeJs(error) + "');}catch(e){}</script>");
					// 这条语句是操作界面刷新
					out.println("<script>try{parent.parentRef('" + url + "','"
							+ WebUITools.escapeJs(error) + "');}catch(e){}</script>");
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				out.close();
			}

		} catch (CommandException e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		} catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
		// A null forward tells Struts that the response has already been written.
		return null;
	}

	private static String enc(String s) throws UnsupportedEncodingException
	{
		// A null value becomes the literal text "null"; any other value is URL-encoded as GBK, so
		// "a b" becomes "a+b".
		return s == null ? "null" : URLEncoder.encode(s, "GBK");
	}
}
