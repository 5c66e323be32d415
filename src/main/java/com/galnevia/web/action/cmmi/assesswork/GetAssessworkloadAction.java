/*
 * Struts action that returns an assessment workload as a bare string in the response body. It
 * passes projectID, assesstype and assessworktype to the "getAssessworkload" command of
 * "assessWorkService". It then prints the returned "assessworkload" entry with a GB2312 content
 * type and returns the empty-name forward. A null response writes an empty body and forwards to
 * "error". Fail or exception flags forward to "error" without output. Thrown exceptions write an
 * empty body and return the empty-name forward.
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

public class GetAssessworkloadAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{//根据评审类型取得评审工作量
		//取得User信息
		UserInfo oUserInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		String strProjectID = request.getParameter("projectID");
		String strAssesstype = request.getParameter("assesstype");
		String strAssessworktype = request.getParameter("assessworktype");
		// A missing or empty assessworktype becomes "-1" before it reaches the service. projectID
		// and assesstype pass through unchanged, possibly null.
		if(strAssessworktype == null || strAssessworktype.equals(""))
			strAssessworktype = "-1";

		HashMap oCtx = new HashMap();
		oCtx.put("projectID",strProjectID);
		oCtx.put("assesstype",strAssesstype);
		oCtx.put("assessworktype",strAssessworktype);

		CommandResponse res = null;
		try
		{
			res = oTranUtil.doProcess(oCtx,"getAssessworkload","assessWorkService",oUserInfo);
			if (res == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				// Only this null-response branch prints an empty body. The fail and exception
				// branches below forward to "error" with nothing printed.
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
			// The cast requires a String under "assessworkload". A missing entry is printed as the
			// text "null", and a non-String value throws ClassCastException, which is handled by
			// the generic catch.
			String workloadstr =(String)res.getData().get("assessworkload");
			response.setContentType("text/html;charset=gb2312");
			response.getWriter().print(workloadstr);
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
			// A failing command yields an empty body and the empty-name forward rather than the
			// "error" page.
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
