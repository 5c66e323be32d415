/*
 * Deletes budget-manager work items for an AJAX caller. The ids come from the repeated
 * "workItemID[]" parameter, and the entity and relation context is read alongside them. These are
 * sent to the "delWorkItem" command of budgetManagerService. A JSON-like reply is written straight
 * into the response body: {'success':true}, or success false with an errMessage. Any exception in
 * the main block becomes the failure reply, including a null, failed or exception-flagged command
 * response.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelBudgetManagerAction extends Action
{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil te = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try
		{
			// Must run before the first getParameter call; the servlet container ignores the
			// encoding once parameters have been read, so UTF-8 values would decode wrongly.
			request.setCharacterEncoding("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		String objectID = request.getParameter("objectID");
		// If no "workItemID[]" value is sent, getParameterValues returns null and the loop below
		// throws NullPointerException, which the generic catch reports as a failure reply.
		String[] workItemID = request.getParameterValues("workItemID[]");
		String loadmenudata  =request.getParameter("loadmenudata");
		if(loadmenudata == null){
			loadmenudata = "";
		}
		// These short parameters are forwarded under longer keys (eid as entityid, iid as
		// entityinstid); lowercase relationid and camel-case relationID are both sent as separate
		// entries.
		String eid = request.getParameter("eid");
		String iid = request.getParameter("iid");
		String relationid = request.getParameter("relationid");
		String strInfoExceptionMsg = "";
		try
		{
			// The array is copied into a List because the service receives the ids under
			// workItemIDList.
			List<String> listWorkItemID = new ArrayList<String>(0);
			for (int i = 0; i < workItemID.length; i++)
			{
				listWorkItemID.add(workItemID[i]);
			}
			CommandResponse cmdResp = null;
			HashMap hmapParameter = new HashMap();
			hmapParameter.put("objectID", objectID);
			hmapParameter.put("workItemIDList", listWorkItemID);
			hmapParameter.put("loadmenudata", loadmenudata);
			hmapParameter.put("entityid", eid);
			hmapParameter.put("entityinstid", iid);
			hmapParameter.put("relationid", relationid);

			String fromType 		= request.getParameter("fromType");
			String mainEntityID 	= request.getParameter("mainEntityID");
			String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
			String relationID = request.getParameter("relationID");
			String isMainEntity = request.getParameter("isMainEntity");
			
			hmapParameter.put("fromType", fromType);
			hmapParameter.put("mainEntityID", mainEntityID);
			hmapParameter.put("mainEntityInstanseID", mainEntityInstanseID);
			hmapParameter.put("relationID", relationID);
			hmapParameter.put("isMainEntity", isMainEntity);

			
			cmdResp = te.doProcess(hmapParameter, "delWorkItem","budgetManagerService",userInfo);
			// Each bad outcome is raised as an Exception so it goes through the same catch and
			// produces the same failure reply shape.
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
			cmdResp.getData();

			strInfoExceptionMsg = "{'success':true}";

		}
		catch (Exception e)
		{
			// The exception message is inserted as is, so a message containing a quote or line
			// break alters the reply text.
			strInfoExceptionMsg = "{'success':false," + "'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try
		{
			// The reply is written and the writer closed here, so the response is complete before
			// the forward is returned.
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
